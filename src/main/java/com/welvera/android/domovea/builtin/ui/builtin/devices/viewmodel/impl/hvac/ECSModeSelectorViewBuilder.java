/*
 * Builds the state and command views for an ECS mode selector device within the view framework of
 * BasicDataObjectViewBuilder. Each state part inflates its stub into a layout with two images. It
 * then binds a status handler that maps each status to an on/off state drawable and a mode overlay
 * drawable, picking small or big drawables by a flag. Commands appear as ribbon buttons, with
 * automatic and restart on the first line and switch off on the second, and as three big buttons
 * in the detail view. Each button sends its command through the inherited command service, using
 * the identifier parsed from the device at click time.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandECSModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusECSModeSelector;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

/**
 * ViewBuilder for the ECSModeSelector data object.
 */
public class ECSModeSelectorViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = ECSModeSelectorViewBuilder.class.getSimpleName();

    /**
     * Holds the two images of one inflated state part; the status handler reloads both on every
     * update.
     */
    public static class StatusPartViewHolder {
        public ImageView stateImage;
        public ImageView modeImage;
    }

    /**
     * Create the ECSModeSelector ViewBuilder for the specified device.
     *
     * @param dataObject  The device the builder must build the view for.
     */
    public ECSModeSelectorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    /**
     * The small part ignores baseView and currentlyVisible and always uses the small layout and
     * the small drawable set.
     */
    @Override
    protected void prepareSmallStatePart(View baseView, final ViewStub statePart, boolean currentlyVisible) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_ecs_small_statepart, false);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_ecs_big_statepart, true);
    }

    /**
     * The layout resource must be set before inflate, since a ViewStub inflates whatever resource
     * it holds at that moment and can be inflated only once. The images are then looked up in the
     * inflated view, not in the stub.
     */
    private void prepareStatePart(ViewStub statePart, int layoutResourceId, final boolean bigView) {
        statePart.setLayoutResource(layoutResourceId);

        final View view = statePart.inflate();

        StatusPartViewHolder holder = new StatusPartViewHolder();

        holder.stateImage = (ImageView) view.findViewById(R.id.state_image);
        holder.modeImage = (ImageView) view.findViewById(R.id.mode_image);

        // bigView is captured by the handler, so every update, including the default one, keeps to
        // the same drawable size set.
        StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusECSModeSelector status) {
                smoothLoadImage(imageWorker, getStateImageId(status, bigView), holder.stateImage);
                smoothLoadImage(imageWorker, getModeImageId(status, bigView), holder.modeImage);
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Passing null makes both helpers fall back to the off state image and the stop
                // overlay.
                smoothLoadImage(imageWorker, getStateImageId(null, bigView), holder.stateImage);
                smoothLoadImage(imageWorker, getModeImageId(null, bigView), holder.modeImage);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holderStatusHolder) {
            }
        };

        // statusService, statusListener and imageWorker are inherited from the base class. The
        // inflated view is passed as the bound view together with its holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), view, holder);
    }

    /**
     * Helper method used to get the correct image resource given the status.
     * @param status the status of the ecs
     * @param bigView if the view is for the bigview or not
     * @return the resource Id of the image to use with the status
     */
    private int getStateImageId(StatusECSModeSelector status, boolean bigView) {
        // Default display is ECS Off.
        int stateResource;

        // The Boolean state is null-checked before unboxing, and only an explicit true gives the
        // on image. A null status, a null state or false all show off. For example, state true
        // with bigView false gives the small on drawable.
        if (!bigView) {
            stateResource = status != null && status.state != null && status.state ?
                    R.drawable.builtin_stateindication_ecs_eg_state_ecson :
                    R.drawable.builtin_stateindication_ecs_eg_state_ecsoff;
        } else {
            stateResource = status != null && status.state != null && status.state ?
                    R.drawable.builtin_big_stateindication_ecs_eg_state_ecson :
                    R.drawable.builtin_big_stateindication_ecs_eg_state_ecsoff;
        }

        return stateResource;
    }

    /**
     * Helper method to get the correct image given the ecs mode.
     * @param status the status of the ecs
     * @param bigView if the view is for the big view
     * @return the resource Id of the image to use with the mode
     */
    private int getModeImageId(StatusECSModeSelector status, boolean bigView) {
        // Default is Stop.
        int modeResource;

        // The small and big branches map the modes in the same way and differ only in the size of
        // the drawables they return.
        if (!bigView) {
            if (status != null && status.ecsSystemState != null) {
                // SKIPPED_ON gives the onderog overlay, SKIPPED_OFF gives the stop overlay and
                // AUTOMATIC gives the auto overlay.
                switch (status.ecsSystemState) {
                    case SKIPPED_ON:
                        modeResource = R.drawable.builtin_stateindication_ecs_eg_state_ecsoverlayonderog;
                        break;
                    case SKIPPED_OFF:
                        modeResource = R.drawable.builtin_stateindication_ecs_eg_state_ecsoverlaystop;
                        break;
                    case AUTOMATIC:
                        modeResource = R.drawable.builtin_stateindication_ecs_eg_state_ecsoverlayauto;
                        break;
                    // Any other enum constant throws IllegalStateException. A new ECS system state
                    // therefore needs a case in both branches, or the status handler throws when
                    // it receives that state.
                    default:
                        throw new IllegalStateException("unhandled ECSSystem mode : " + status.ecsSystemState);
                }
            } else {
                // No mode known yet.
                modeResource = R.drawable.builtin_stateindication_ecs_eg_state_ecsoverlaystop;
            }
        } else {
            if (status != null && status.ecsSystemState != null) {
                switch (status.ecsSystemState) {
                    case SKIPPED_ON:
                        modeResource = R.drawable.builtin_big_stateindication_ecs_eg_state_ecsoverlayonderog;
                        break;
                    case SKIPPED_OFF:
                        modeResource = R.drawable.builtin_big_stateindication_ecs_eg_state_ecsoverlaystop;
                        break;
                    case AUTOMATIC:
                        modeResource = R.drawable.builtin_big_stateindication_ecs_eg_state_ecsoverlayauto;
                        break;
                    default:
                        throw new IllegalStateException("unhandled ECSSystem mode : " + status.ecsSystemState);
                }
            } else {
                // No mode known yet.
                modeResource = R.drawable.builtin_big_stateindication_ecs_eg_state_ecsoverlaystop;
            }
        }

        return modeResource;
    }

    /**
     * The first ribbon line holds two buttons, automatic then restart; baseView and
     * currentlyVisible are not used.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {

        RibbonCommandLineViewBuilder builder =
                new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        builder.addButtonCommand(getAutomaticCommandConf());
        builder.addButtonCommand(getRestartCommandConf());
        builder.render(commandPart, commandParentContainer, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        // Nothing to be managed.
    }

    /**
     * The second ribbon line holds only the switch off button, so the three commands are split two
     * and one across the ribbon.
     */
    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        RibbonCommandLineViewBuilder builder =
                new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        builder.addButtonCommand(getSwitchOffCommandConf());
        builder.render(commandPart, commandParentContainer, true);
    }

    /**
     * In the detail view, the three commands appear one per line as big buttons. They are ordered
     * restart, automatic, switch off, which differs from the ribbon order.
     */
    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {

        DetailCommandViewBuilder builder =
            new DetailCommandViewBuilder(context, dataObject);

        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getRestartCommandConf());
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getAutomaticCommandConf());
        builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, getSwitchOffCommandConf());
        builder.render(commandPart, true);
    }

    /**
     * Get the command conf needed to build the automatic command.
     * @return the button command configuration to build the ui button
     */
    private UIButtonCommandConf getAutomaticCommandConf() {
        // A new configuration is built on each call. Its label is resolved from resources right
        // away, while the command is sent only when the button's Runnable runs.
        return new UIClickableButtonCommandConf(
                R.drawable.builtin_auto_mode_icon_style,
                context.getResources().getString(R.string.builtin_auto_mode),
                new Runnable() {
                    @Override
                    public void run() {
                        // The identifier is parsed from dataObject at click time, and
                        // commandService must be set by then.
                        CommandECSModeSelector.switchAutomatic(commandService, BaseIdentifier.parse(dataObject));
                    }
        });
    }

    /**
     * Get the command conf needed to build the restart command.
     * @return the button command configuration to build the ui button
     */
    private UIButtonCommandConf getRestartCommandConf() {
        // Built like the automatic configuration; only the icon, the label resource and the
        // restart command differ.
        return new UIClickableButtonCommandConf(
                R.drawable.builtin_hand_icon_style,
                context.getResources().getString(R.string.builtin_rethrow_mode),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandECSModeSelector.restart(commandService, BaseIdentifier.parse(dataObject));
                    }
        });
    }

    /**
     * Get the command conf needed to build the switch off command.
     * @return the button command configuration to build the ui button
     */
    private UIButtonCommandConf getSwitchOffCommandConf() {
        // Pairs the closed padlock icon with the gms_stop_key string, and its Runnable sends
        // switchOff for this device.
        return new UIClickableButtonCommandConf(
                R.drawable.builtin_padlock_closed_icon_style,
                context.getResources().getString(R.string.gms_stop_key),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandECSModeSelector.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
        });
    }
}
