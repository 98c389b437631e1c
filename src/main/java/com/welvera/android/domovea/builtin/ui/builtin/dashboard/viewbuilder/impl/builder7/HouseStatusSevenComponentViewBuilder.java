/*
 * Builds the Domovea 7 house status tile by inflating a small layout into the content stub and
 * letting a DashboardHomeStatusHelper fill in its icon and description. The constructor creates
 * the helper once, from the model and from the services and workers inherited from the parent.
 * prepareComponentView then inflates the layout, looks up the image and text views, and passes
 * each one to the helper.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;

/**
 * Builds a house status Domovea 7 component view.
 */
public class HouseStatusSevenComponentViewBuilder extends StandardDashboardComponentViewBuilder {
    /**
     * Built once per builder and reused for every call to prepareComponentView.
     */
    private DashboardHomeStatusHelper dashboardHomeStatusHelper;


    public HouseStatusSevenComponentViewBuilder(DashboardHomeStatusModel model, ViewBuilderArgs args) {
        super(model, args);

        // The services, workers and resources passed here are inherited fields, so this must run
        // after super(model, args) has set them up.
        dashboardHomeStatusHelper = new DashboardHomeStatusHelper(model,
                commandService,
                statusService,
                statusListener,
                imageWorker,
                resourceWorker,
                resourceIdByNameResolver,
                resources);
    }

    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub contentViewStub) {
        contentViewStub.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_littlehousestatusdashboardcomponent);
        // Once a ViewStub is inflated it is replaced by the layout, so it can be inflated only
        // once; the returned root is the view searched below.
        View result = contentViewStub.inflate();
        ImageView statusImage = (ImageView) result.findViewById(R.id.status_image);
        TextView statusText = (TextView) result.findViewById(R.id.status_text);
        // Both lookups are made on the inflated root, so the helper receives views that belong to
        // this tile.
        dashboardHomeStatusHelper.handleIconStatus(statusImage);
        dashboardHomeStatusHelper.handleDescriptionStatus(statusText);
        return result;
    }
}
