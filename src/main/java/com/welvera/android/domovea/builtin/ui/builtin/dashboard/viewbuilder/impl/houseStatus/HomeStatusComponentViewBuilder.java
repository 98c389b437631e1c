/*
 * Builds the state part of the simple home-status dashboard component. The stub inflates a status
 * layout whose text and icon a DashboardHomeStatusHelper fills, and no body part is left for
 * subclasses. The helper is created in the constructor from the model and from the services and
 * workers the parent has already set up.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.StatusListenerDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;

public class HomeStatusComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {

    protected final DashboardHomeStatusModel dashboardHomeStatusModel;

    private final DashboardHomeStatusHelper dashboardHomeStatusHelper;

    public HomeStatusComponentViewBuilder(DashboardHomeStatusModel dashboardHomeStatusModel,
                                          ViewBuilderArgs viewBuilderArgs) {
        super(dashboardHomeStatusModel, viewBuilderArgs);
        this.dashboardHomeStatusModel = dashboardHomeStatusModel;

        dashboardHomeStatusHelper = new DashboardHomeStatusHelper(dashboardHomeStatusModel,
                commandService, statusService, statusListener, imageWorker,
                resourceWorker, resourceIdByNameResolver, resources);
    }

    @Override
    protected View prepareStatePartForComponentView(ViewStub stub) {
        stub.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_statuscomponentviewbuilder);
        // ViewStub.inflate replaces the stub in its parent and can run only once, so this method
        // serves a single call per stub.
        View container = stub.inflate();

        TextView statusText = (TextView) container.findViewById(R.id.status_text);
        ImageView statusIcon = (ImageView) container.findViewById(R.id.status_image);

        dashboardHomeStatusHelper.handleDescriptionStatus(statusText);
        // Unlike the abstract variant, which calls handleHouseStatusIcon with a flag, this uses
        // handleIconStatus; the helper decides what each one shows.
        dashboardHomeStatusHelper.handleIconStatus(statusIcon);

        return container;
    }

}
