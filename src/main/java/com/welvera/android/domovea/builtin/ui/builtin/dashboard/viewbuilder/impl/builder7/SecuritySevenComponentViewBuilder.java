/*
 * Builds the Domovea 7 security tile. It inflates its own layout into the content stub, then hands
 * the status image and two text views to a DashboardSecurityGroupHelper. The constructor builds
 * that helper once, from the security model and the inherited services and workers.
 * prepareComponentView does the inflation, the view lookups and the helper calls, in that order.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardSecurityGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;

/**
 * Builds a security group for Domovea 7.
 */
public class SecuritySevenComponentViewBuilder extends StandardDashboardComponentViewBuilder {
    /**
     * Final and set only in the constructor, so every prepareComponentView call uses the same
     * helper and model.
     */
    private final DashboardSecurityGroupHelper securityGroupHelper;

    public SecuritySevenComponentViewBuilder(DashboardSecurityModel model, ViewBuilderArgs args) {
        super(model, args);

        // Must follow super(model, args), because the services and workers passed here are
        // inherited fields that the parent sets.
        securityGroupHelper = new DashboardSecurityGroupHelper(model,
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
        contentViewStub.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_security_seven_component);
        View result = contentViewStub.inflate();
        // The generic findViewById infers the target type, so no casts are needed, unlike the
        // house status builder.
        ImageView statusImage = result.findViewById(R.id.status_image);
        TextView statusText = result.findViewById(R.id.status_text);
        TextView statusIssueText = result.findViewById(R.id.status_issue_text);
        securityGroupHelper.handleImageStatus(statusImage);
        // The main status text and the separate issue text are updated together by one helper
        // call.
        securityGroupHelper.handleTextStatus(statusText, statusIssueText);
        return result;
    }
}
