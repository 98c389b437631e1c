/*
 * Renders the home-status dashboard cell. The constructor builds a DashboardHomeStatusHelper from
 * the model and the inherited services; the base class uses it to adjust the description, and this
 * class uses it to set the state image. The state part is a single status image from its own
 * layout, inflated from a ViewStub on first bind and reused afterwards through a tagged holder.
 * The cell has no expandable part.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

/**
 * Cell view builder for HomeStatus on dashboard cell.
 */
public class HomeStatusCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {
    static final String TAG = HomeStatusCellViewBuilder.class.getSimpleName();


    public HomeStatusCellViewBuilder(DashboardHomeStatusModel dataObject, ViewBuilderArgs pViewBuilderArgs) {
        super(dataObject, pViewBuilderArgs);
        // Setting helper is what makes the base class call handleDescriptionStatus on every bind;
        // without it the cell would show only the raw model description.
        helper = new DashboardHomeStatusHelper(dataObject, commandService, statusService, statusListener,
                                               imageWorker, resourceWorker, resourceIdByNameResolver, resources);
    }


    @Override
    protected View prepareStatePartForCellView(View pStatePartElementToRender) {

        View statePartElementToRender = pStatePartElementToRender;
        // Holder of views
        DashboardHomeStatusHelper.ImageStatusPartViewHolder statePartHolder;
        // Prepare state part for cell view
        if (statePartElementToRender instanceof ViewStub) {
            ((ViewStub) statePartElementToRender).setLayoutResource(R.layout.mobile_smartphone_dashboard_viewbuilder_homestatus_statepart_image);
            // First bind inflates the home-status image layout in place of the stub; the holder is
            // created once and tagged on the result.
            statePartElementToRender = ((ViewStub) statePartElementToRender).inflate();
            // Create holder
            statePartHolder = new DashboardHomeStatusHelper.ImageStatusPartViewHolder();
            // Set image status holder
            statePartHolder.imageStatus = (ImageView) statePartElementToRender.findViewById(R.id.status);
            // Bind holder to view
            statePartElementToRender.setTag(statePartHolder);
        }
        else {
            // Later binds reuse the holder tagged on the inflated view, so findViewById runs only
            // once.
            statePartHolder = (DashboardHomeStatusHelper.ImageStatusPartViewHolder) statePartElementToRender.getTag();
        }
        // Handle image status
        ((DashboardHomeStatusHelper) helper).handleImageStatus(statePartHolder);

        // Returning the inflated view lets the base class replace its stub reference in the cell
        // holder.
        return statePartElementToRender;
    }


    @Override
    public int getViewModelType() {
        // Distinguishes this cell from the other dashboard cell kinds.
        return DataObjectViewBuilderTypeEnum.DASHBOARD_HOMESTATUS_VIEWMODEL_TYPE;
    }


    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardhs;
    }


    @Override
    protected View prepareExpandablePartForCellView(View pExpandablePartElementToRender) {
        // No expandable part by default
        return null;
    }


    @Override
    protected boolean hasExpandablePart() {
        // Consistent with the null expandable part above, so no expand control is offered for this
        // cell.
        return false;
    }

}
