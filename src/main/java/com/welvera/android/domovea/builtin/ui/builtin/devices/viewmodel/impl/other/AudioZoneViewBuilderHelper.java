/*
 * Creates the command configurations and the state indicator for an audio zone device, all tied to
 * one Device and a fixed set of services passed in once. Each getter returns a new configuration
 * whose action parses the device identifier and sends one CommandAudioZone call through the
 * command service when it runs. The slider and mute configurations also receive the status service
 * and listener, together with mappings from StatusAudioZone to progress or button state. The state
 * indicator inflates a layout into a stub and binds a status handler that redraws the icon and the
 * volume text.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class AudioZoneViewBuilderHelper {

    private final Device dataObject;
    private final CommandService commandService;
    /**
     * Read only by the mute button's label logic, to check whether the device can be muted.
     */
    private ItemsService itemsService;
    private final Resources resources;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public AudioZoneViewBuilderHelper(Device dataObject,
                                      CommandService commandService,
                                      StatusService statusService,
                                      ItemsService itemsService,
                                      StatusSubsetListenerImpl statusListener,
                                      InAppBitmapWorker imageWorker,
                                      Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.itemsService = itemsService;
        this.resources = resources;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    /**
     * Every button getter has the same shape: a drawable, a localised label and a Runnable.
     * BaseIdentifier.parse(dataObject) is evaluated when the Runnable runs, not when the
     * configuration is built.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style,
                resources.getString(R.string.builtin_action_audio_zone_off),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.switchOff(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style,
                resources.getString(R.string.builtin_action_audio_zone_on),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.switchOn(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Source switching only steps down or up; no absolute source is ever selected here.
     */
    public UIButtonCommandConf getLessSourceCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_source_minus,
                resources.getString(R.string.builtin_action_audio_zone_source_down),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.sourceDown(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getMoreSourceCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_source_plus,
                resources.getString(R.string.builtin_action_audio_zone_source_up),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.sourceUp(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getVolumePlusCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_vol_plus,
                resources.getString(R.string.builtin_action_audio_zone_volume_up),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.volumeUp(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getVolumeMinusCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_vol_minus,
                resources.getString(R.string.builtin_action_audio_zone_volume_down),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.volumeDown(commandService,
                                BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Combines an absolute setter with step buttons. Dragging sends setVolumeTarget with the
     * slider progress, while the minus and plus ends send one volumeDown or volumeUp each. Those
     * are the same calls the ribbon volume buttons make.
     */
    public UICommandConf getSetVolumeCommand() {
        // progress is passed on unchanged as the volume target, e.g. a slider left at 35 sends 35.
        UISliderCommand command = new UISliderCommand() {
            @Override
            public void run(int progress) {
                CommandAudioZone.setVolumeTarget(commandService,
                        BaseIdentifier.parse(dataObject),
                        progress);
            }
        };
        Runnable leftCommand = new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeDown(commandService,
                        BaseIdentifier.parse(dataObject));
            }
        };
        Runnable rightCommand = new Runnable() {
            @Override
            public void run() {
                CommandAudioZone.volumeUp(commandService,
                        BaseIdentifier.parse(dataObject));
            }
        };
        // The slider position comes from this mapping, which returns the raw volume field of the
        // status.
        ProgressFromStatus<StatusAudioZone> progressFromStatus = new ProgressFromStatus<StatusAudioZone>() {
            @Override
            public Integer getProgressFromStatus(StatusAudioZone status) {
                return status.volume;
            }
        };
        // The minus and plus drawables pair with the left and right step commands. The status
        // service and listener are handed on together with the progress mapping.
        return new UISliderCommandConf<>(R.drawable.builtin_command_vol_minus,
                R.drawable.builtin_command_vol_plus,
                null,
                command,
                progressFromStatus,
                leftCommand,
                rightCommand,
                statusService,
                statusListener);
    }

    /**
     * The Runnable given here always sends mute. The ButtonStateFromStatus below maps each status
     * to text, icon, enablement and action, and it chooses the action by the mute flag.
     */
    public UIButtonCommandConf getActivateCommand() {
        return new UIClickableButtonWithStateCommandConf<StatusAudioZone>(R.drawable.builtin_muted_icon_style,
                resources.getString(R.string.builtin_action_audio_zone_muted),
                new Runnable() {
                    public void run() {
                        CommandAudioZone.mute(commandService,
                                BaseIdentifier.parse(dataObject)
                        );
                    }
                },
                new ButtonStateFromStatus<StatusAudioZone>() {
                    @Override
                    public String getTextFromStatus(StatusAudioZone status) {
                        String text;
                        // The unmute label appears only when the device is mutable and currently
                        // muted. A device that isItemsService says is not mutable always shows the
                        // mute label, even if status.mute is true.
                        if (itemsService.isMutable(dataObject) && status.mute) {
                            text = resources.getString(R.string.label_audioZone_label_unmute);
                        } else {
                            text = resources.getString(R.string.label_audioZone_label_mute);
                        }
                        return text;
                    }

                    @Override
                    public int getImageResourceFromStatus(StatusAudioZone status) {
                        // The icon shows the action on offer: a muted zone gets the unmuted icon,
                        // because clicking it sends unmute.
                        return status.mute ? R.drawable.builtin_unmuted_icon_style : R.drawable.builtin_muted_icon_style;
                    }

                    @Override
                    public boolean isEnableFromStatus(StatusAudioZone status) {
                        // The button stays enabled for every status, whether muted or not and
                        // whether mutable or not.
                        return true;
                    }

                    @Override
                    public Runnable getCommandFromStatus(StatusAudioZone status) {
                        Runnable result;
                        // Toggle rule: muted leads to unmute, not muted leads to mute. A new
                        // Runnable is built on each call, and the identifier is parsed when it
                        // runs.
                        if (status.mute) {
                            result = new Runnable() {
                                @Override
                                public void run() {
                                    CommandAudioZone.unmute(commandService,
                                            BaseIdentifier.parse(dataObject)
                                    );
                                }
                            };
                        } else {
                            result = new Runnable() {
                                @Override
                                public void run() {
                                    CommandAudioZone.mute(commandService,
                                            BaseIdentifier.parse(dataObject)
                                    );
                                }
                            };
                        }
                        return result;
                    }
                },
                statusService,
                statusListener);
    }

    /**
     * Fills a state stub for the cell view and returns the inflated view. Drawables and layout are
     * picked by isBigStatePart. A holder with the status image and text is then attached as the
     * view tag, and a status handler is bound to the device's identifier.
     */
    public View prepareStatePartForCellView(ViewStub viewStub, boolean isBigStatePart) {
        // Big parts use the muted/unmuted pictures and small parts use the generic off/on
        // indicators. In both cases the choice between the two follows powerState, not the mute
        // flag.
        int resourceIdOff, resourceIdOn;
        if (isBigStatePart) {
            resourceIdOff = R.drawable.builtin_stateindication_audio_muted;
        } else {
            resourceIdOff = R.drawable.builtin_stateindication_s_off;
        }
        if (isBigStatePart) {
            resourceIdOn = R.drawable.builtin_stateindication_audio_unmuted;
        } else {
            resourceIdOn = R.drawable.builtin_stateindication_s_on;
        }

        // prepare state inflate
        if (isBigStatePart) {
            // The layout must be set before inflate(). A ViewStub is replaced by its layout when
            // inflated, so each stub passed here can be filled only once.
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_basic_big_statepart);
        } else {
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_basic_small_statepart);
        }
        View view = viewStub.inflate();
        StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
        statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
        statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
        // Storing the holder as the tag keeps the looked-up child views together with the inflated
        // view.
        view.setTag(statusPartViewHolder);

        StatusHandlerPattern<StatusAudioZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAudioZone, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusAudioZone status) {
                // powerState picks the icon. The text always shows the volume as a percentage,
                // even when the zone is off; for example, a volume of 40 is formatted from 40.0
                // with UnitEnum.PERCENTAGE.
                if (status.powerState) {
                    smoothLoadImage(imageWorker, resourceIdOn, holder.status);
                } else {
                    smoothLoadImage(imageWorker, resourceIdOff, holder.status);
                }
                holder.statusText.setText(UnitUtils.formatUnit(new Double(status.volume), UnitEnum.PERCENTAGE));
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Default state: the off icon plus UnitUtils' null-value text for a percentage, so
                // the zone looks switched off with no volume shown.
                smoothLoadImage(imageWorker, resourceIdOff, holder.status);
                holder.statusText.setText(UnitUtils.formatNullValueForUnit(UnitEnum.PERCENTAGE));
            }
        };

        // Bound only after the holder is filled, because the handlers write into holder.status and
        // holder.statusText. The status image view is also passed to the binding.
        statusHandler.bind(statusService,
                statusListener,
                BaseIdentifier.parse(dataObject),
                statusPartViewHolder.status,
                statusPartViewHolder);

        return view;
    }

    /**
     * Plain holder for the two child views of the state layout. Its fields are package-private and
     * are set right after inflation.
     */
    public static class StatusPartViewHolder {
        ImageView status;
        TextView statusText;
    }
}
