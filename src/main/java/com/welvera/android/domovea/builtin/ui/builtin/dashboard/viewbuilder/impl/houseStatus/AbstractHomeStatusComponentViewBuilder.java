/*
 * Builds the state part of a home-status dashboard component. It inflates a shared header layout
 * into the given stub, fills the status text and icon through a DashboardHomeStatusHelper, and
 * then passes the header's inner body stub to a subclass for its own content. The helper is built
 * once in the constructor from the model and from services and workers inherited from the parent.
 * Those inherited fields are read right after the super constructor returns, so they must already
 * be set by then.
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

public abstract class AbstractHomeStatusComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {

    protected final DashboardHomeStatusModel dashboardHomeStatusModel;

    private final DashboardHomeStatusHelper dashboardHomeStatusHelper;

    protected AbstractHomeStatusComponentViewBuilder(DashboardHomeStatusModel dashboardHomeStatusModel,
                                                     ViewBuilderArgs viewBuilderArgs) {
        super(dashboardHomeStatusModel, viewBuilderArgs);
        this.dashboardHomeStatusModel = dashboardHomeStatusModel;

        dashboardHomeStatusHelper = new DashboardHomeStatusHelper(dashboardHomeStatusModel,
                commandService, statusService, statusListener, imageWorker,
                resourceWorker, resourceIdByNameResolver, resources);
    }

    @Override
    protected View prepareStatePartForComponentView(ViewStub stub) {
        stub.setLayoutResource(R.layout.builtin_dashboard_viewbuilderl_impl_abstract_home_status);
        View container = stub.inflate();

        TextView statusText = (TextView) container.findViewById(R.id.status_text);
        ImageView statusIcon = (ImageView) container.findViewById(R.id.status_image);

        dashboardHomeStatusHelper.handleDescriptionStatus(statusText);
        // The true flag and handleHouseStatusIcon differ from the plain home-status builder, which
        // calls handleIconStatus; what each one shows is decided inside the helper.
        dashboardHomeStatusHelper.handleHouseStatusIcon(statusIcon, true);

        // The body stub must exist in the header layout; if it is missing, findViewById returns
        // null and the subclass receives null.
        ViewStub stubChild = (ViewStub) container.findViewById(R.id.body_part);
        // we add our own content
        prepareContentPartView(stubChild);

        return container;
    }

    /**
     * Receives the body stub of a freshly inflated header. A ViewStub can be inflated only once,
     * so each build hands over a new stub.
     */
    protected abstract void prepareContentPartView(ViewStub stubChild);

}
