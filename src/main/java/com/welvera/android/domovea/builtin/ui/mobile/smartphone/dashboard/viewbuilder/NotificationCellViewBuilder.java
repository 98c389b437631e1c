/*
 * Builds the dashboard cell for notifications, with no expandable part. The constructor sets the
 * inherited helper to a DashboardNotificationHelper. The inherited cell code then asks this class
 * for the state part, the icon and the view type. The state part is inflated from a ViewStub on
 * first use, and its status image and notification count views are cached in a holder stored as
 * the view's tag. Each later call reuses that holder and refills both views through the helper.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardNotificationHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class NotificationCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

    /**
     * Holder stored as the state part's tag. This class assigns views only to the image status and
     * notification number holders; the description holder is created but never given views here.
     */
    public static class StatusPartViewHolder {
        public DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
        public DashboardNotificationHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardNotificationHelper.ImageStatusPartViewHolder();
        public DashboardNotificationHelper.NotificationViewHolder notificationViewHolder = new DashboardNotificationHelper.NotificationViewHolder();
    }

    public NotificationCellViewBuilder(DashboardNotificationModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Built after super() has set the inherited services it receives. fillStatusPart casts
        // helper back to DashboardNotificationHelper, so assigning a different helper type would
        // make that cast fail.
        this.helper = new DashboardNotificationHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected View prepareExpandablePartForCellView(View view) {
        return null;
    }

    @Override
    protected boolean hasExpandablePart() {
        return false;
    }

    /**
     * A ViewStub argument means first use: the stub is inflated and a new holder is attached as
     * the view's tag. Any other view must already carry the StatusPartViewHolder tag from that
     * first call, or the cast fails. In both branches the views are refilled, so a reused view
     * shows this builder's data.
     */
    @Override
    protected View prepareStatePartForCellView(View vw) {
        View viewToChange = vw;
        StatusPartViewHolder statusPartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_dashboard_viewmodel_impl_notification_statepart);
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
        return DataObjectViewBuilderTypeEnum.DASHBOARD_NOTIFICATION_VIEWMODEL_TYPE;
    }

    private void prepareStatusPartViewHolder(StatusPartViewHolder statusPartViewHolder, View statePart) {
        statusPartViewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) statePart.findViewById(R.id.status);
        statusPartViewHolder.notificationViewHolder.notificationNumber = (TextView) statePart.findViewById(R.id.notification_number);
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardnotif;
    }

    /**
     * Both updates go through the helper created in the constructor. Each one is handed only the
     * sub-holder whose views it needs.
     */
    private void fillStatusPart(final StatusPartViewHolder statusPartViewHolder) {
        ((DashboardNotificationHelper) this.helper).handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
        ((DashboardNotificationHelper) this.helper).handleNotificationNumber(statusPartViewHolder.notificationViewHolder);
    }

}
