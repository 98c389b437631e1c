/*
 * Base for dashboard cell builders. On first bind it inflates the basic device-cell layout from a
 * ViewStub and caches its child views in a CellPartViewHolder stored as the view's tag. On every
 * bind it fills the name, description and icon from the model, optionally lets the subclass fill
 * the state part, and lastly lets the helper adjust the description. Subclasses supply the icon
 * and may set helper and a state part; by default there is no state part and no detail part.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.StandardModelViewBuilder;

/**
 * Base super class for Dashboard cell view builders. All dashboard cell views
 * follow the same model : - a cell part - an optional expandable part.
 */
public abstract class DashboardCellViewBuilder<T extends DashboardModel> extends StandardModelViewBuilder<DashboardModel> {

    /**
     * Set by subclass constructors; when it stays null, the description remains the model's
     * objectDescription and no helper runs on bind.
     */
    protected DashboardHelper helper;


    public DashboardCellViewBuilder(DashboardModel dataObject, ViewBuilderArgs pViewBuilderArgs) {
        super(dataObject, pViewBuilderArgs);
    }


    /**
     * Prepare cell part for cell view
     */
    @Override
    protected View prepareCellPartForCellView(View pCellPartElementToRender) {
        // The default path always prepares the state part; subclasses that must skip it call the
        // two-argument form with false.
        return prepareCellPartForCellView(pCellPartElementToRender, true);
    }


    /**
     * Prepare cell part for cell view
     */
    protected final View prepareCellPartForCellView(View pCellPartElementToRender, boolean prepareStatePart) {
        View cellPartElementToRender = pCellPartElementToRender;
        CellPartViewHolder cellHolder;
        // Check cell part
        if (cellPartElementToRender instanceof ViewStub) {
            ((ViewStub) cellPartElementToRender).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_basicdataobjectviewmodel);
            // A ViewStub means first bind: inflating replaces the stub in the hierarchy, and the
            // holder is built once and tagged on the inflated view.
            cellPartElementToRender = ((ViewStub) cellPartElementToRender).inflate();
            cellHolder = new CellPartViewHolder();
            cellHolder.deviceName = (TextView) cellPartElementToRender.findViewById(R.id.device_name);
            cellHolder.descriptionStatusViewHolder.textStatus = (TextView) cellPartElementToRender.findViewById(R.id.device_description);
            cellHolder.image = (ImageView) cellPartElementToRender.findViewById(R.id.image);
            cellHolder.statePart = cellPartElementToRender.findViewById(R.id.state_part);
            cellPartElementToRender.setTag(cellHolder);
        }
        else {
            // Later binds receive the already inflated view and reuse its tag; a view not produced
            // by this method would fail this cast.
            cellHolder = (CellPartViewHolder) cellPartElementToRender.getTag();
        }
        // Set name
        cellHolder.deviceName.setText(dataObject.objectName);
        // Prepare description status part
        cellHolder.descriptionStatusViewHolder.textStatus.setText(dataObject.objectDescription);
        // Init image
        this.imageWorker.loadImage(getImageRessource(), cellHolder.image);
        // The state part is only prepared when requested
        if (prepareStatePart) {
            // Prepare state
            View prepareStatePartForCellViewResult = prepareStatePartForCellView(cellHolder.statePart);
            // A subclass returns the inflated view when its state part was still a stub; storing
            // it keeps later binds from working on the discarded stub. The default returns null,
            // which leaves the holder unchanged.
            if (prepareStatePartForCellViewResult != null) {
                cellHolder.statePart = prepareStatePartForCellViewResult;
            }
        }
        if (helper != null) {
            // Runs after the model's description is set, so the helper can replace or style that
            // text.
            helper.handleDescriptionStatus(cellHolder.descriptionStatusViewHolder);
        }
        return cellPartElementToRender;
    }


    /**
     * State part isn't mandatory
     */
    @Override
    protected View prepareStatePartForCellView(View pExpandablePartElementToRender) {
        return null;
    }


    /**
     * @return the ressource for the image.
     */
    protected abstract int getImageRessource();


    /**
     * Prepare details part for detail view. No detail part by default.
     */
    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater viewInflater, ViewStub detailPartElementToRender) {
        return null;
    }


    public static class CellPartViewHolder {

        public TextView deviceName;
        /**
         * Created with the holder because the first bind writes textStatus into it directly
         * instead of creating it.
         */
        public DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
        public ImageView image;
        public View statePart;
    }
}
