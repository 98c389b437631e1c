/*
 * Builds the dashboard cell for the security group. The constructor wraps the model's data object
 * in a GlobalAlarmControlViewBuilderHelper and passes it three callbacks; two of them open
 * CodeKeyboardActivity. Preparing the cell part fills the name, description and icon, prepares the
 * nested state part, and then lets the helper fill the open-issue and text status. The expandable
 * part holds an off/on button row, and its render call receives the result of
 * RightsUtils.hasCommandRight. Every part follows the same pattern: inflate a ViewStub once, cache
 * its child views in a holder stored as the view's tag, and refill them from that holder on later
 * calls.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.CodeKeyboardActivity;

public class SecurityGroupCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

    /**
     * Holder for the cell part. statePart first holds the state_part stub and is replaced by the
     * inflated state view after the first state-part preparation.
     */
    public static class CellPartViewHolder {
        public TextView deviceName;
        public ImageView image;
        public View statePart;

        /**
         * Its statusText gets the description first and is then handed to the helper.
         */
        public GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder textStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.TextStatusPartViewHolder();
        public GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder openIssueViewHolder = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();
    }

    public static class StatusPartViewHolder {
        public GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new GlobalAlarmControlViewBuilderHelper.ImageStatusPartViewHolder();
    }

    public static class ExpandablePartViewHolder {
        public View onOffPart;
    }

    /**
     * Same object passed to super, kept with its concrete DashboardSecurityModel type so its data
     * object can be used for the button row and the rights check.
     */
    private final DashboardSecurityModel model;
    private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

    public SecurityGroupCellViewBuilder(DashboardSecurityModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.model = dataObject;


        // The arguments are positional: null in second place, then three Runnables. The first
        // opens the code keyboard with startCommand false, the second with startCommand true, and
        // the third does nothing. Both intents carry the group data object under the key
        // DataObject, and these extra names must match the ones CodeKeyboardActivity reads.
        globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(dataObject.dataObject, null,
                itemsService, commandService, statusService, resourceService, statusListener, imageWorker, resources, notificationsWorker, connectionService,
                resourceIdByNameResolver, resourceWorker, new Runnable() {

            @Override
            public void run() {
                intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {

                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("DataObject", dataObject.dataObject);
                        intent.putExtra("startCommand", false);
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {

                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("DataObject", dataObject.dataObject);
                        intent.putExtra("startCommand", true);
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * On first call the cell-part stub is inflated with the global alarm layout and its views are
     * cached; later calls reuse the holder from the tag. Name, description and icon are rewritten
     * on every call so a reused view shows this model.
     */
    @Override
    protected View prepareCellPartForCellView(View vw) {
        View viewToChange = vw;
        CellPartViewHolder cellPartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_dashboard_viewmodel_impl_global_alarm_control_basic_cellpart);
            viewToChange = stub.inflate();
            cellPartViewHolder = new CellPartViewHolder();
            prepareCellPartViewHolder(cellPartViewHolder, viewToChange);
            viewToChange.setTag(cellPartViewHolder);
        } else {
            cellPartViewHolder = (CellPartViewHolder) viewToChange.getTag();
        }

        cellPartViewHolder.deviceName.setText(dataObject.objectName);

        cellPartViewHolder.textStatusPartViewHolder.statusText.setText(dataObject.objectDescription);

        imageWorker.loadImage(getImageRessource(), cellPartViewHolder.image);

        // The holder's statePart is a stub on the first pass and the inflated view afterwards.
        // Writing the returned view back is needed because a ViewStub can be inflated only once.
        // Once inflated, the stub has no parent, so passing it again would throw
        // IllegalStateException.
        View statePart = prepareStatePartForCellView(cellPartViewHolder.statePart);
        if (statePart != null) {
            cellPartViewHolder.statePart = statePart;
        }

        // These run after the description is written into statusText, so any text the helper sets
        // in that same view replaces it.
        globalAlarmControlViewBuilderHelper.handleOpenIssueStatus(cellPartViewHolder.openIssueViewHolder);
        globalAlarmControlViewBuilderHelper.handleTextStatus(cellPartViewHolder.textStatusPartViewHolder);

        return viewToChange;
    }

    private void prepareCellPartViewHolder(CellPartViewHolder cellPartViewHolder, View cellPart) {
        cellPartViewHolder.deviceName = ((TextView) cellPart.findViewById(R.id.device_name));
        cellPartViewHolder.textStatusPartViewHolder.statusText = ((TextView) cellPart.findViewById(R.id.device_description));
        cellPartViewHolder.image = ((ImageView) cellPart.findViewById(R.id.image));
        cellPartViewHolder.statePart = cellPart.findViewById(R.id.state_part);
        cellPartViewHolder.openIssueViewHolder.openIssue = (TextView) cellPart.findViewById(R.id.open_issue);
    }

    /**
     * Same inflate-once pattern for the status image. prepareCellPartForCellView calls it with the
     * holder's statePart.
     */
    @Override
    protected View prepareStatePartForCellView(View vw) {
        View viewToChange = vw;
        StatusPartViewHolder statusPartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_dashboard_viewmodel_impl_global_alarm_control_statepart);
            viewToChange = stub.inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            prepareStatusPartViewHolder(statusPartViewHolder, viewToChange);
            viewToChange.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) vw.getTag();
        }

        fillStatusPart(statusPartViewHolder);
        return viewToChange;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_SECURITY_VIEWMODEL_TYPE;
    }

    private void prepareStatusPartViewHolder(StatusPartViewHolder statusPartViewHolder, View statePart) {
        statusPartViewHolder.imageStatusPartViewHolder.status = (ImageView) statePart.findViewById(R.id.status);
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardsecurity;
    }

    /**
     * Inflates the alarm expandable layout once and caches the button row. The commands are
     * rebuilt on every call through prepareOnOffPart.
     */
    @Override
    protected View prepareExpandablePartForCellView(View vw) {
        View viewToChange = vw;
        ExpandablePartViewHolder expandablePartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
            viewToChange = stub.inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            prepareExpandablePartViewHolder(expandablePartViewHolder, viewToChange);
            viewToChange.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) vw.getTag();
        }

        prepareOnOffPart(expandablePartViewHolder);

        return viewToChange;
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    private void prepareExpandablePartViewHolder(ExpandablePartViewHolder expandablePartViewHolder, View expandablePart) {
        // The button stub is looked up inside the freshly inflated expandable part, so this runs
        // only on the first-use branch.
        expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.button_part),
                2);
    }

    private void fillStatusPart(final StatusPartViewHolder statusPartViewHolder) {
        this.globalAlarmControlViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }


    /**
     * A new ButtonCommandViewBuilder is created on each call, with the off command added before
     * the on command. render receives the current result of RightsUtils.hasCommandRight for the
     * group data object, recomputed every time the part is prepared.
     */
    private void prepareOnOffPart(ExpandablePartViewHolder expandablePartViewHolder) {
        View onOffPart = expandablePartViewHolder.onOffPart;
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
        buttonsCommandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
        buttonsCommandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());
        buttonsCommandViewBuilder.render(onOffPart, RightsUtils.hasCommandRight(this.model.dataObject));
    }

}
