/*
 * Drives a security group tile on the dashboard: it shows the alarm state as text and icon, flags
 * an opened door, and builds the alarm on and off buttons. Each display method binds an anonymous
 * StatusHandlerPattern for StatusGlobalAlarmControl to the shared status service and listener,
 * keyed by the identifier parsed from the security model's dataObject. The button methods wrap a
 * Runnable in a UIClickableButtonWithStateCommandConf whose state callbacks enable the button only
 * when the user has command rights on the data object and the status is not blocked. Depending on
 * the items service, pressing a button either opens a code keypad fragment or sends the alarm
 * target directly through the command service.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.builtin.security.CodeKeyboardFragment;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Security in Group is a special type of "ON/OFF" group. It can report partial, and will trigger a custom activation dialog if a code is required
 * Also it can report an opened door
 */
public class DashboardGroupSecurityHelper extends DashboardHelper implements DashboardStatusHelper {
    /**
     * Log tag taken from the class name, used when a button command fails because there is no
     * connection.
     */
    private static final String TAG = DashboardGroupSecurityHelper.class.getSimpleName();

    protected final DashboardSecurityModel securityModel;
    /**
     * Asked at each button press whether this data object requires a security code.
     */
    private final ItemsService itemsService;
    /**
     * Hosts the code keypad dialog that is shown when a code is required.
     */
    protected final FragmentManager fragmentManager;
    /**
     * Labels for the three displayed alarm states, resolved once here so that status updates do
     * not read the resources again.
     */
    private final String activate;
    private final String desactivate;
    private final String partial;

    public DashboardGroupSecurityHelper(DashboardSecurityModel dashboardModel, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources, ItemsService itemsService, FragmentManager fragmentManager) {
        super(dashboardModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
        securityModel = dashboardModel;
        this.itemsService = itemsService;
        this.fragmentManager = fragmentManager;
        activate = resources.getString(R.string.builtin_state_alarm_on);
        desactivate = resources.getString(R.string.builtin_state_alarm_off);
        partial = resources.getString(R.string.builtin_partial);
    }


    /**
     * Fills two views from one status: the state label, and a second line that is shown only while
     * a door is reported open.
     */
    public void handleSecurityStatus(final TextView stateSecurityText, final TextView stateIssueText) {
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void , BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final Void holder) {

            }

            @Override
            protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {

                // ENABLED and PARTIAL each get their own label; DISABLED and any other state share
                // the off label.
                switch (status.state) {
                    case ENABLED:
                        stateSecurityText.setText(activate);
                        break;
                    case PARTIAL:
                        stateSecurityText.setText(partial);
                        break;
                    case DISABLED:
                    default:
                        stateSecurityText.setText(desactivate);
                        break;
                }
                // The line is set to GONE rather than INVISIBLE, so it takes no space when no door
                // is open.
                if (status.isDoorOpened) {
                    stateIssueText.setVisibility(View.VISIBLE);
                    stateIssueText.setText(R.string.builtin_security_door_opened);
                } else {
                    stateIssueText.setVisibility(View.GONE);
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // With no status, the tile reads as off and the issue line is collapsed.
                stateSecurityText.setText(desactivate);
                stateIssueText.setVisibility(View.GONE);

            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(securityModel.dataObject));
    }


    /**
     * Writes only the state label and ignores the door flag, unlike handleSecurityStatus.
     */
    @Override
    public void handleDescriptionStatus(final TextView textStatus) {
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void , BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final Void holder) {

            }

            @Override
            protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {

                switch (status.state) {
                    case ENABLED:
                        textStatus.setText(activate);
                        break;
                    case PARTIAL:
                        textStatus.setText(partial);
                        break;
                    case DISABLED:
                    default:
                        textStatus.setText(desactivate);
                        break;
                }


            }

            @Override
            protected void handleDefaultStatus(Void holder) {

            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(securityModel.dataObject));
    }


    @Override
    public void handleIconStatus(ImageView imageStatus) {
        // There are only two icons: partial arming uses the same alarm-on drawable as full arming,
        // and DISABLED or any other state uses alarm-off.
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void , BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final Void holder) {

            }

            @Override
            protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {

                switch (status.state) {
                    case ENABLED:
                        smoothLoadImage(imageWorker, R.drawable.builtin_s_alarmon, imageStatus);
                        break;
                    case PARTIAL:
                        smoothLoadImage(imageWorker, R.drawable.builtin_s_alarmon, imageStatus);
                        break;
                    case DISABLED:
                        smoothLoadImage(imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
                        break;
                    default:
                        smoothLoadImage(imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
                        break;
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // With no status, the icon shows the alarm-off drawable.
                smoothLoadImage(imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(securityModel.dataObject));
    }


    /**
     * Builds the disarm button; getAlarmOnCommand mirrors it, passing true instead of false to
     * both the keypad and the direct command.
     */
    public UIButtonCommandConf getAlarmOffCommand() {

        final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    // The check runs inside run, so the code requirement is read fresh at each
                    // press rather than once when the button is built.
                    boolean useCode = itemsService.useSecurityCode(securityModel.dataObject);
                    if (useCode) {
                        // The false flag marks this as the disarm request, matching the direct
                        // path below.
                        final CodeKeyboardFragment frag = CodeKeyboardFragment.newInstance(securityModel.dataObject, false, null);
                        frag.show(fragmentManager, "CodeKeyboard");
                    } else {
                        // When no code is needed, the target is set directly with false, which is
                        // the off value for this button.
                        CommandGlobalAlarmControl.setTarget(commandService, BaseIdentifier.parse(securityModel.dataObject), "", false);
                    }
                } catch (NotConnectedException e) {
                    // Without a connection, a press only logs a warning: nothing reaches the user
                    // and nothing is retried.
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };
        // The initial drawable and label are fixed, and the callbacks below return those same
        // values for every status, so only the enabled state and the command change with status.
        return new UIClickableButtonWithStateCommandConf<>(
                R.drawable.builtin_dashboard_bt_command_alarmoff,
                resources.getString(R.string.builtin_old_alarm_action_off),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(final StatusGlobalAlarmControl status) {
                        return resources.getString( R.string.builtin_old_alarm_action_off);
                    }

                    @Override
                    public int getImageResourceFromStatus(final StatusGlobalAlarmControl status) {
                        return R.drawable.builtin_dashboard_bt_command_alarmoff;
                    }

                    @Override
                    public boolean isEnableFromStatus(final StatusGlobalAlarmControl status) {
                        // Example: with command rights but status.isBlocked true, this returns
                        // false and the button is disabled.
                        return RightsUtils.hasCommandRight( securityModel.dataObject) && !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(final StatusGlobalAlarmControl status) {
                        // Uses the same condition as isEnableFromStatus, so a disabled button also
                        // gets a null command instead of the runnable.
                        return (RightsUtils.hasCommandRight( securityModel.dataObject) && !status.isBlocked) ? command : null;
                    }
                },
                statusService,
                statusListener
                );
    }


    /**
     * Arming counterpart of getAlarmOffCommand, with the same rights and blocked checks.
     */
    public UIButtonCommandConf getAlarmOnCommand() {

        final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean useCode = itemsService.useSecurityCode(securityModel.dataObject);
                    if (useCode) {
                        // The true flag marks this as the arming request, matching the direct
                        // command below.
                        final CodeKeyboardFragment frag = CodeKeyboardFragment.newInstance(securityModel.dataObject, true, null);
                        frag.show(fragmentManager, "CodeKeyboard");
                    } else {
                        CommandGlobalAlarmControl.setTarget(commandService, BaseIdentifier.parse(securityModel.dataObject), "", true);
                    }
                } catch (NotConnectedException e) {
                    // As with disarm, a lost connection is only logged.
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };
        return new UIClickableButtonWithStateCommandConf<>(
                R.drawable.builtin_dashboard_bt_command_alarmon,
                resources.getString(R.string.builtin_old_alarm_action_on),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(final StatusGlobalAlarmControl status) {
                        return resources.getString( R.string.builtin_old_alarm_action_on);
                    }

                    @Override
                    public int getImageResourceFromStatus(final StatusGlobalAlarmControl status) {
                        return R.drawable.builtin_dashboard_bt_command_alarmon;
                    }

                    @Override
                    public boolean isEnableFromStatus(final StatusGlobalAlarmControl status) {
                        // Partial arming does not disable this button; only the rights and
                        // isBlocked are checked.
                        return RightsUtils.hasCommandRight( securityModel.dataObject) && !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(final StatusGlobalAlarmControl status) {
                        return (RightsUtils.hasCommandRight( securityModel.dataObject) && !status.isBlocked) ? command : null;
                    }
                },
                statusService,
                statusListener
        );
    }

}
