/*
 * Builds the body of a dashboard tile for an alarm object, made of a status area and a two-button
 * command row. The constructor wraps the model's data object in a
 * GlobalAlarmControlViewBuilderHelper and gives it two callbacks, each opening a
 * CodeKeyboardWrapperFragment. The callbacks differ only in the boolean flag they pass. Each call
 * to prepareBodypartForComponentView inflates the body from its ViewStub the first time and stores
 * a view holder as the view's tag, and later calls reuse that holder. The helper then refreshes
 * the status and open-issue text, and prepareCommandPart rebuilds the off/on buttons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.security;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.CustomViewButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.CodeKeyboardWrapperFragment;

/**
 * Dashboard component builder for Alarm objects
 */
public class SecurityDashboardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {
    /**
     * Kept with its specific DashboardSecurityModel type so that the callbacks and
     * prepareCommandPart can read its dataObject.
     */
    private final DashboardSecurityModel model;
    private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

    public SecurityDashboardComponentViewBuilder(DashboardSecurityModel model, ViewBuilderArgs args) {
        super(model, args);

        this.model = model;

        // The services passed here are inherited fields, so super(model, args) must run before
        // this line to provide them. The first callback passes false to
        // CodeKeyboardWrapperFragment.newInstance and the second passes true.
        globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(model.dataObject, null,
                itemsService, commandService, statusService, resourceService, statusListener, imageWorker,
                resources, notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker, new Runnable() {
            @Override
            public void run() {
                CodeKeyboardWrapperFragment codeKeyboardWrapperFragment
                        = CodeKeyboardWrapperFragment.newInstance(model.dataObject, false, null);
                // Both callbacks show their fragment under the same tag, "CodeKeyboardWrapper".
                codeKeyboardWrapperFragment.show(fragmentManager,"CodeKeyboardWrapper");
            }
        }, new Runnable() {
            @Override
            public void run() {
                CodeKeyboardWrapperFragment codeKeyboardWrapperFragment
                        = CodeKeyboardWrapperFragment.newInstance(model.dataObject, true, null);
                codeKeyboardWrapperFragment.show(fragmentManager,"CodeKeyboardWrapper");
            }
        }, null);
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_security;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.security_key;
    }

    @Override
    protected void prepareBodypartForComponentView(View bodyPartView) {
        StatusPartViewholder holder;
        // A ViewStub means the body has not been inflated yet. inflate() replaces the stub in its
        // parent with the layout set here and returns the new view.
        if (bodyPartView instanceof ViewStub) {
            // very first usage
            ((ViewStub) bodyPartView).setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_securityviewmodel);
            bodyPartView = ((ViewStub) bodyPartView).inflate();
            holder = new StatusPartViewholder();

            // State Part

            holder.stateView = bodyPartView.findViewById(R.id.security_status_view);
            // stateOpenIssueText is already created by the holder's field initializer, so its
            // openIssue field can be assigned directly.
            holder.stateOpenIssueText.openIssue = (TextView) bodyPartView.findViewById(R.id.security_open_issue_status_text);


            // Command Part
            holder.commandView = CustomViewButtonCommandViewBuilder.inflate((ViewStub) bodyPartView.findViewById(R.id.commands_view),
                    2, R.layout.mobile_common_dashboard_viewmodel_impl_security_2buttonscommand);

            // The holder is tagged on the inflated view so that later calls, which receive that
            // view instead of the stub, take the else branch. The cast there relies on this tag.
            bodyPartView.setTag(holder);
        } else {
            holder = (StatusPartViewholder) bodyPartView.getTag();
        }

        // State Part

        globalAlarmControlViewBuilderHelper.prepareStatePartForCellView(holder.stateView);
        globalAlarmControlViewBuilderHelper.handleOpenIssueStatus(holder.stateOpenIssueText);
        // The state view is made clickable on every refresh, not only when the body is first
        // inflated.
        holder.stateView.setClickable(true);

        // Command Part

        prepareCommandPart(holder.commandView);
    }


    /**
     * Creates a new command builder on every refresh. Off is added before on, filling the command
     * layout that was inflated with a button count of 2. The layout is clickable only when
     * RightsUtils grants a command right on the data object.
     */
    private void prepareCommandPart(View commandPartView) {
        CustomViewButtonCommandViewBuilder builder = new CustomViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
        builder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
        builder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());
        builder.renderLayoutClickable(commandPartView, RightsUtils.hasCommandRight(model.dataObject));
    }

    protected static class StatusPartViewholder {
        public View stateView;
        public View commandView;
        /**
         * Created eagerly so that the first inflation can fill it without a null check.
         */
        public GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder stateOpenIssueText = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();

        public StatusPartViewholder() {}
    }
}
