/*
 * Shows the state of the global alarm control on the dashboard as an image and as two texts. Both
 * handler methods build a StatusHandlerPattern for StatusGlobalAlarmControl, bound to the status
 * service and listener under the identifier parsed from the security model's data object. Each
 * reported state redraws their views. The localized state strings are read once in the constructor
 * and shared by the text handler.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardSecurityGroupHelper extends DashboardHelper {

    /**
     * Kept with its concrete type; its dataObject gives the alarm identifier that both handlers
     * bind to.
     */
    private final DashboardSecurityModel securityModel;

    private final String activate;

    private final String desactivate;

    private final String partial;

    public DashboardSecurityGroupHelper(DashboardSecurityModel model, CommandService commandService, StatusService statusService,
                                        StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(model, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
        securityModel = model;
        // The three labels are resolved once here instead of on every status update.
        activate = resources.getString(R.string.builtin_state_alarm_on);
        desactivate = resources.getString(R.string.builtin_state_alarm_off);
        partial = resources.getString(R.string.builtin_partial);
    }

    public void handleImageStatus(final ImageView imageStatus) {
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {

                // PARTIAL uses the same armed image as ENABLED, so the image alone does not tell
                // partial from full arming; only the text handler makes that distinction.
                switch (status.state) {

                    case DISABLED:
                        smoothLoadImage(DashboardSecurityGroupHelper.this.imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
                        break;

                    case ENABLED:
                        smoothLoadImage(DashboardSecurityGroupHelper.this.imageWorker, R.drawable.builtin_s_alarmon, imageStatus);
                        break;

                    case PARTIAL:
                        smoothLoadImage(DashboardSecurityGroupHelper.this.imageWorker, R.drawable.builtin_s_alarmon, imageStatus);
                        break;

                    // Any other state falls back to the disarmed image, the same as DISABLED.
                    default:
                        smoothLoadImage(DashboardSecurityGroupHelper.this.imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
                }
            }

            @Override
            protected void handleHolderRecycling(final Void holder) {
                // Nothing
            }

            @Override
            protected void handleDefaultStatus(final Void holder) {
                // Without a status, the disarmed image is shown.
                smoothLoadImage(DashboardSecurityGroupHelper.this.imageWorker, R.drawable.builtin_s_alarmoff, imageStatus);
            }
        };
        statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(securityModel.dataObject));
    }

    public void handleTextStatus(final TextView stateSecurityText, final TextView stateIssueText) {
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {

                // Update state text
                switch (status.state) {

                    // Only ENABLED and PARTIAL get their own label. DISABLED and every other state
                    // fall to the disarmed label in the default branch.
                    case ENABLED:
                        stateSecurityText.setText(activate);
                        break;

                    case PARTIAL:
                        stateSecurityText.setText(partial);
                        break;

                    default:
                        stateSecurityText.setText(desactivate);
                }

                // Update issue
                if (status.isDoorOpened) {
                    // An open door makes the issue line visible with the door-opened message.
                    stateIssueText.setVisibility(View.VISIBLE);
                    stateIssueText.setText(R.string.builtin_security_door_opened);
                } else {
                    // GONE rather than INVISIBLE, so the issue line takes no space in the layout
                    // when no door is open.
                    stateIssueText.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleHolderRecycling(final Void holder) {
                // Nothing
            }

            @Override
            protected void handleDefaultStatus(final Void holder) {
                // Update text
                stateSecurityText.setText(desactivate);
                // Without a status, the alarm reads as off and no issue line is shown.
                stateIssueText.setVisibility(View.GONE);
            }
        };

        statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(securityModel.dataObject));
    }

}
