/*
 * Builds the state indicators and command panels for a light device, in a small and a big variant
 * of the state part, a two-line command ribbon and a detail command panel. Both state sizes go
 * through one helper, which inflates a layout and binds an anonymous status handler. That handler
 * sets an on/off image, a text and an optional timer icon from each light status. Command buttons
 * are built as configurations holding runnables, and each runnable parses the device identifier
 * from dataObject again when clicked. The runnables then send a binary, dimmable,
 * relative-dimming, group or timer command through commandService. The light type in
 * dataObject.objectType picks which status class is read and which dimming controls appear; binary
 * lights get only on/off and timer controls.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.light;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.TimerActivationEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRelativeDimmableLight;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.android.domovea.builtin.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.TimerPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command.UIStoppableDomoButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class LightViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = LightViewBuilder.class.getSimpleName();

    public LightViewBuilder(Device device, ViewBuilderArgs builderArgs) {
        super(device, builderArgs);
    }

    /**
     * Holds the views found in an inflated state layout. timerRunning may be null, because every
     * handler checks it before use, so a state layout need not contain a timer_status view.
     */
    public static class StatusPartViewHolder {
        public ImageView status;
        public TextView statusText;
        public ImageView timerRunning;
    }

    /**
     * The small and big variants differ only in the layout inflated and in the on/off drawables
     * passed to the shared helper.
     */
    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_light_small_statepart,
                R.drawable.builtin_stateindication_s_off, R.drawable.builtin_stateindication_s_on);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_light_big_statepart,
                R.drawable.builtin_stateindication_s_off_big, R.drawable.builtin_stateindication_s_on_big);
    }

    /**
     * Inflates the stub with the given layout, fills a holder from it, then picks a status handler
     * by light type and binds it. A type other than the three light types throws
     * IllegalStateException, so this builder must only be given binary, dimmable or
     * relative-dimmable lights.
     */
    private void prepareStatePart(ViewStub statePart, int layoutResourceId, int lightOffResourceId, int lightOnResourceId) {

        statePart.setLayoutResource(layoutResourceId);
        View view = statePart.inflate();
        StatusPartViewHolder holder = new StatusPartViewHolder();
        holder.status = (ImageView) view.findViewById(R.id.status);
        holder.statusText = (TextView) view.findViewById(R.id.status_text);
        holder.timerRunning = (ImageView) view.findViewById(R.id.timer_status);

        // Final copies so the anonymous handlers below can capture the drawable ids chosen by the
        // caller.
        final int finalLightOffResourceId = lightOffResourceId;
        final int finalLightOnResourceId = lightOnResourceId;

        switch(ItemTypeEnum.getById(dataObject.objectType)) {
            case BINARY_LIGHT:

                 // Binary lights report a StatusLight, which carries only power and timer state,
                 // so the text is always the localized on/off string.
                 StatusHandlerPattern<StatusLight, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, StatusPartViewHolder, BaseIdentifier>() {
                     @Override
                     protected void handleHolderRecycling(StatusPartViewHolder holder) {
                         // nothing to do
                     }

                     @Override
                     protected void handleStatus(StatusPartViewHolder holder, StatusLight status) {
                         // The image and the text are switched together, so a view never shows the
                         // on drawable next to the off text.
                         if (status.powerState)
                         {
                             smoothLoadImage(imageWorker, finalLightOnResourceId, holder.status);
                             holder.statusText.setText(R.string.builtin_state_light_on);
                         }
                         else {
                             smoothLoadImage(imageWorker, finalLightOffResourceId, holder.status);
                             holder.statusText.setText(R.string.builtin_state_light_off);
                         }

                         // The timer icon is hidden with INVISIBLE rather than GONE, which keeps
                         // its space in the layout whether or not the timer runs.
                         if (holder.timerRunning != null)
                         {
                             if (status.timerState == TimerStateEnum.RUNNING) {
                                 holder.timerRunning.setVisibility(View.VISIBLE);
                             } else {
                                 holder.timerRunning.setVisibility(View.INVISIBLE);
                             }
                         }
                     }

                     // Used when no status is at hand; the light is shown as off with no timer
                     // running.
                     @Override
                     protected void handleDefaultStatus(StatusPartViewHolder holder) {
                         smoothLoadImage(imageWorker, finalLightOffResourceId, holder.status);
                         holder.statusText.setText(R.string.builtin_state_light_off);
                         if (holder.timerRunning != null) {
                             holder.timerRunning.setVisibility(View.INVISIBLE);

                         }
                     }
                 };

                // Binds the handler to the status service and listener for this device's
                // identifier, passing the status image view and the holder filled above.
                statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);

                break;

            // Relative-dimmable lights have no case body of their own and fall through, so they
            // are read as StatusDimmableLight exactly like absolute dimmers.
            case RELATIVE_DIMMABLE_LIGHT:

            case DIMMABLE_LIGHT:
                StatusHandlerPattern<StatusDimmableLight, StatusPartViewHolder, BaseIdentifier> statusHandlerDimmable = new StatusHandlerPattern<StatusDimmableLight, StatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(StatusPartViewHolder holder) {
                        // nothing to do
                    }

                    @Override
                    protected void handleStatus(StatusPartViewHolder holder, StatusDimmableLight status) {
                        // Only the image follows the power state here; the on/off text set in this
                        // block is always replaced by the load-level text just below.
                        if (status.powerState)
                        {
                            smoothLoadImage(imageWorker, finalLightOnResourceId, holder.status);
                            holder.statusText.setText(R.string.builtin_state_light_on);
                        }
                        else {
                            smoothLoadImage(imageWorker, finalLightOffResourceId, holder.status);
                            holder.statusText.setText(R.string.builtin_state_light_off);
                        }

                        // The text shows the dimming level instead of on/off: a loadLevel of 40 is
                        // passed as 40.0 with the percentage unit, and a null level shows the
                        // unit's placeholder for a missing value.
                        if (status.loadLevel != null) {
                            holder.statusText.setText(UnitUtils.formatUnit(status.loadLevel.doubleValue(), UnitEnum.PERCENTAGE));
                        }
                        else {
                            holder.statusText.setText(UnitUtils.formatNullValueForUnit(UnitEnum.PERCENTAGE));
                        }

                        if (holder.timerRunning != null)
                        {
                            if (status.timerState == TimerStateEnum.RUNNING) {
                                holder.timerRunning.setVisibility(View.VISIBLE);
                            } else {
                                holder.timerRunning.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Unlike handleStatus, the default case keeps the off text rather than a
                    // percentage placeholder, since no level is known.
                    @Override
                    protected void handleDefaultStatus(StatusPartViewHolder holder) {
                        holder.statusText.setText(R.string.builtin_state_light_off);
                        smoothLoadImage(imageWorker, finalLightOffResourceId, holder.status);
                        if (holder.timerRunning != null) {
                            holder.timerRunning.setVisibility(View.INVISIBLE);
                        }
                    }
                };

                // Same binding as for binary lights, only with the dimmable handler, so a view
                // receives exactly one of the two handlers.
                statusHandlerDimmable.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);



                break;
            default:
                throw new IllegalStateException("Unhandled light type : "+dataObject.objectType);
        }

    }

    /**
     * The first ribbon line is the same for all light types: an off button then an on button, each
     * sending a binary light command to this device.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {

        // The package name is passed along with the resources for the builder's own use.
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());

        viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style,  resources.getString(R.string.builtin_action_light_off), new Runnable() {
            @Override
            public void run() {
                CommandBinaryLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        }));
        viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style,  resources.getString(R.string.builtin_action_light_on), new Runnable() {
            @Override
            public void run() {
                CommandBinaryLight.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        // Nothing reaches the screen until render inflates the stub with the buttons added above,
        // so buttons added after this call would not appear.
        viewBuilder.render(commandPart, commandParentContainer, true);

    }

    /**
     * Only absolute dimmers get a second ribbon line; for binary and relative-dimmable lights the
     * stub is left untouched.
     */
    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {

        if (dataObject.objectType == ItemTypeEnum.DIMMABLE_LIGHT.id) {
            RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());

            // The preset buttons have an empty label and send an absolute level; this one sends
            // 25, and the next three send 50, 75 and 100.
            viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset25,  "", new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 25);
                }
            }));
            viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset50, "", new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 50);
                }
            }));
            viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset75, "", new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 75);
                }
            }));
            viewBuilder.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset100, "", new Runnable() {
                @Override
                public void run() {
                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 100);
                }
            }));


            viewBuilder.render(commandPart, commandParentContainer, true);

        }

    }

    /**
     * Light devices show nothing in the secondary detail command part.
     */
    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        // nothing to do
    }




    /**
     * Builds the detail panel line by line in a fixed order: on/off buttons, then the dimming
     * controls for the device's type, then the timer controls if the metadata enables them, and
     * finally renders it all.
     */
    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {

        DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);

        // The detail on/off buttons send group light commands for this identifier, whereas the
        // ribbon buttons above send binary light commands.
        viewBuilder.addLine(DetailCommandViewBuilder.TWO_BIG_BUTTONS,
                new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style,  resources.getString(R.string.builtin_action_light_off), new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
                    }
                }),
                new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style,  resources.getString(R.string.builtin_action_light_on), new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
                    }
                })
        );

        if (dataObject.objectType == ItemTypeEnum.DIMMABLE_LIGHT.id) {
            // The slider line has less and more buttons around it. Moving it sends the position as
            // an absolute level, so position 60 sends setLevel 60, while the less and more buttons
            // send relative steps down and up. The status service and listener let the slider
            // track the device's level.
            viewBuilder.addLine(DetailCommandViewBuilder.SLIDER,
                    new UISliderCommandConf<>(R.drawable.builtin_buttons_b_less,
                            R.drawable.builtin_buttons_b_more,
                            null,
                            new UISliderCommand() {
                                @Override
                                public void run(int sliderPosition) {
                                    CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), sliderPosition);
                                }
                            },
                            new ProgressFromStatus<StatusDimmableLight>() {
                                @Override
                                public Integer getProgressFromStatus(StatusDimmableLight status) {
                                    // The slider position is taken directly from loadLevel, which
                                    // may be null, as the state handler's null check shows.
                                    return status.loadLevel;
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            statusService,
                            statusListener
                    )
            );

            // The same four presets as the ribbon, here with a null label instead of an empty one.
            viewBuilder.addLine(DetailCommandViewBuilder.FOUR_BUTTONS,
                    new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset25,  null, new Runnable() {
                        @Override
                        public void run() {
                            CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 25);
                        }
                    }),
                    new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset50,  null, new Runnable() {
                        @Override
                        public void run() {
                            CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 50);
                        }
                    }),
                    new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset75,  null, new Runnable() {
                        @Override
                        public void run() {
                            CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 75);
                        }
                    }),
                    new UIClickableButtonCommandConf(R.drawable.builtin_buttons_b_preset100,  null, new Runnable() {
                        @Override
                        public void run() {
                            CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), 100);
                        }
                    })
            );
        } else if (dataObject.objectType == ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT.id)
        {
            // Relative-dimmable lights get two stoppable buttons. Each has a first runnable that
            // starts stepping down or up and a second runnable that sends stop, and 0.9f is passed
            // as the last argument of each.
            viewBuilder.addLine(DetailCommandViewBuilder.TWO_BUTTONS,
                    new UIStoppableDomoButtonCommandConf(R.drawable.builtin_buttons_b_less, null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            0.9f
                    ),
                    new UIStoppableDomoButtonCommandConf(R.drawable.builtin_buttons_b_more, null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
                                }
                            },
                            0.9f
                    )
            );

        }

        // The timer mode is read from the device metadata under the TIMER_ACTIVATION key and
        // mapped by name.
        TimerActivationEnum timeractivation = TimerActivationEnum.getByName(dataObject.metadata.get(MetadataEnum.TIMER_ACTIVATION.id));

        // Timer controls are added for every mode except DISABLED.
        if (timeractivation != TimerActivationEnum.DISABLED)
        {
            // The start button's label is built from the same metadata map that holds the timer
            // settings.
            String timerButtonLabel = LocalizationUtils.getTimerCommandLabel(resources, dataObject.metadata);

            // When device configuration is allowed, the start button gets a small companion button
            // that opens the timer settings popup; otherwise only the start button is shown.
            if (settingsService.isDeviceConfigAllowed()) {
                viewBuilder.addLine(DetailCommandViewBuilder.BIG_BUTTON_WITH_SMALL, new UIClickableButtonCommandConf(R.drawable.builtin_timer_start_style, timerButtonLabel, new Runnable() {
                            @Override
                            public void run() {
                                // The timer is started with the binary light command whatever the
                                // light type.
                                CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
                            }
                        }),

                        new UIClickableButtonCommandConf(R.drawable.builtin_set_timer_style, null, new Runnable() {
                            @Override
                            public void run() {
                                // The popup receives only the device id and is shown on the
                                // inherited fragment manager under the tag LightTimerPopup.
                                TimerPopup.newInstance(dataObject.id).show(fragmentManager, "LightTimerPopup");
                            }
                        }));
            } else {
                viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, new UIClickableButtonCommandConf(R.drawable.builtin_timer_start_style, timerButtonLabel, new Runnable() {
                            @Override
                            public void run() {
                                // Same start command as the button in the configurable branch, so
                                // both branches start the timer the same way.
                                CommandBinaryLight.activateTimer(commandService, BaseIdentifier.parse(dataObject));
                            }
                        })
                );

            }
        }

        // Renders every line added above into the stub.
        viewBuilder.render(commandPart, true);

    }



}
