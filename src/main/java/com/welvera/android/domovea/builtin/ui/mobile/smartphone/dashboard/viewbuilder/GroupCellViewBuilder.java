package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Base class for group cell view builders : This aim is to be a base class for
 * lights, shutters (sun protection) and thermostat groups. The group of all
 * devices is rendered in status part with an image.
 */
public abstract class GroupCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {
    /**
     * Subclasses must set helper to a DashboardGroupHelper before the state part is prepared,
     * because it is cast to that type unchecked.
     */
    public GroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs pViewBuilderArgs) {
        super(dataObject, pViewBuilderArgs);

    }


    /**
     * Prepare state part for cell view : Here group represented as an image
     */
    @Override
    protected View prepareStatePartForCellView(View pStatePartElementToRender) {

        View statePartElementToRender = pStatePartElementToRender;
        // Holder of views
        DashboardGroupHelper.ImageStatusPartViewHolder statePartHolder;
        // Prepare state part for cell view
        if (statePartElementToRender instanceof ViewStub) {
            ((ViewStub) statePartElementToRender).setLayoutResource(R.layout.mobile_smartphone_dashboard_viewbuilder_statepart_image);
            // The stub is inflated only on first render. Later calls get the inflated view back,
            // and it must carry an ImageStatusPartViewHolder tag.
            statePartElementToRender = ((ViewStub) statePartElementToRender).inflate();
            // Create holder
            statePartHolder = new DashboardGroupHelper.ImageStatusPartViewHolder();
            // Set image status holder
            statePartHolder.imageStatus = (ImageView) statePartElementToRender.findViewById(R.id.status);
            // Bind holder to view
            statePartElementToRender.setTag(statePartHolder);
        }
        else {
            statePartHolder = (DashboardGroupHelper.ImageStatusPartViewHolder) statePartElementToRender.getTag();
        }
        // Handle image status
        ((DashboardGroupHelper) helper).handleImageStatus(statePartHolder);

        // Returning the inflated view lets the caller replace the stub kept in the cell holder.
        return statePartElementToRender;
    }


    /**
     * Prepare expandable part for cell view : Here, no expandable part for this
     * base group device.
     */
    @Override
    protected View prepareExpandablePartForCellView(View pExpandablePartElementToRender) {
        // No expandable part by default
        return null;

    }


    @Override
    protected boolean hasExpandablePart() {
        // Group cells always report an expandable part. Subclasses supply its view by overriding
        // prepareExpandablePartForCellView.
        return true;
    }
}
