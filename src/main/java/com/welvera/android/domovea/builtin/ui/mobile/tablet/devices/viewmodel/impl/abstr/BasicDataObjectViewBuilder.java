package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.DetailViewGeneratedCommandBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

/**
 * Base builder for a data object shown as a list cell and a detail view. The cell shows name,
 * description and icon, plus optional command and state parts. The detail view holds a
 * command/state part and either a generated or a specific detail part.
 */
public abstract class BasicDataObjectViewBuilder<T extends DataObject> extends
        StandardModelViewBuilder<T> {

    // Cache for description
    private String descriptionCache = null;

    public BasicDataObjectViewBuilder(T dataObject, ViewBuilderArgs args) {
        // IconUtils must be created after super() has assigned imageWorker, resourceWorker and
        // resourceIdByNameResolver.
        super(dataObject, args);
        iconUtils = new IconUtils(imageWorker, resourceWorker,
                resourceIdByNameResolver);
    }
    
    private IconUtils iconUtils;
    /** Load icon */
    protected void loadDataObjectIcon(final ImageView image) {
        iconUtils.asyncloadDataObjectIcon(dataObject, image);
    }

    /** compute description with direct parents information */
    protected String getDescription() {
        // directParents is final, so the description is computed once per builder. A null result
        // is not cached and is recomputed on every call.
        if (descriptionCache == null)
            descriptionCache = dataObject.getDescription(directParents);
        return descriptionCache;
    }

    /**
     * Holds the cell-part children so reused views skip findViewById. It is stored as the tag of
     * the inflated cell part.
     */
    public static class CellPartViewHolder {
        public TextView deviceName;
        public TextView deviceDescription;
        public ImageView image;
        /**
         * View in charge of displaying the command
         */
        public View commandPart;
        /**
         * View in charge of displaying the state
         */
        public View statePart;
    }

    /**
     * Configure Cell part view for the abstract cell part information
     * 
     * @param view
     *            if it is not yet inflated it will inflate the R.layout.
     *            mobile_tablet_devices_viewmodel_impl_basicdataobjectviewmodel
     *            instead
     */
    @Override
    protected View prepareCellPartForCellView(View view) {
        CellPartViewHolder cellPartViewHolder;

        // A stub means a fresh cell. A reused cell passes the inflated view, and its tag must be a
        // CellPartViewHolder set below.
        if (view instanceof ViewStub) {
            ((ViewStub) view)
                    .setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_basicdataobjectviewmodel);
            view = ((ViewStub) view).inflate();
            cellPartViewHolder = new CellPartViewHolder();
            cellPartViewHolder.deviceName = (TextView) view
                    .findViewById(R.id.device_name);
            cellPartViewHolder.deviceDescription = (TextView) view
                    .findViewById(R.id.device_description);
            cellPartViewHolder.image = (ImageView) view
                    .findViewById(R.id.image);
            cellPartViewHolder.statePart = view.findViewById(R.id.state_part);
            cellPartViewHolder.commandPart = view
                    .findViewById(R.id.command_part);
            view.setTag(cellPartViewHolder);
        } else {
            cellPartViewHolder = (CellPartViewHolder) view.getTag();
        }
        cellPartViewHolder.deviceName.setText(dataObject.objectName);
        cellPartViewHolder.deviceDescription.setText(getDescription());
        loadDataObjectIcon(cellPartViewHolder.image);
        // State or command
        final View commandPartView = prepareCommandPartForCellView(cellPartViewHolder.commandPart);
        if (commandPartView != null) {
            cellPartViewHolder.commandPart = commandPartView;
        }
        // The same replace-if-non-null rule applies to the state part.
        final View statePartView = prepareStatePartForCellView(cellPartViewHolder.statePart);
        if (statePartView != null) {
            cellPartViewHolder.statePart = statePartView;
        }
        return view;
    }

    /**
     * Configure command part of the cellPart
     */
    protected View prepareCommandPartForCellView(View commandPartView) {
        return null;
    }

    /**
     * Configure State part of the cellPart
     */
    protected View prepareStatePartForCellView(View stateViewStub) {
        return null;
    }

    /**
     * If you want a component in charge of command and state display, override
     * this function.
     */
    protected View prepareCommandAndStatePartForDetailView(ViewStub stateViewStub) {
        return null;
    }

    /**
     * Generate detail part. Either based on a model view or on
     * prepareGeneratedDetailPartForDetailView
     */
    protected View prepareDetailPartForDetailView(LayoutInflater inflater,
                                                  ViewStub detailViewStub) {
        return null;
    }

    /**
     * A ViewStub can be inflated only once, so each call needs a fresh stub.
     */
    @Override
    public View prepareDetailView(final LayoutInflater inflater, ViewStub stub,
                                  final Runnable action) {
        // Call super first so closeDetail() has the runnable before any part builder runs.
        super.prepareDetailView(inflater, stub, action);
        stub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_basicdetailview);
        View detailView = stub.inflate();

        // Find different widget (its look for corresponding id
        // inside detailView)
        ImageView image = (ImageView) detailView
                .findViewById(R.id.deviceDetailIcon);
        TextView deviceName = (TextView) detailView
                .findViewById(R.id.deviceDetailName);
        TextView deviceDescription = (TextView) detailView
                .findViewById(R.id.deviceDetailDescription);
        ViewStub cTnSViewStub = (ViewStub) detailView
                .findViewById(R.id.deviceDetailCommandAndStatePart);
        ViewStub deviceDetailViewStub = (ViewStub) detailView
                .findViewById(R.id.deviceDetailPart);

        //---
        // Set content
        // in charge of icon loading
        deviceName.setText(dataObject.objectName);
        deviceDescription.setText(getDescription());
        loadDataObjectIcon(image);

        //---
        // Set command and status part
        prepareCommandAndStatePartForDetailView(cTnSViewStub);
        // Exactly one of the two detail builders runs, chosen by hasSpecificDetailPart().
        if (!hasSpecificDetailPart()) {
            // Generated detail part
            prepareGeneratedDetailPartForDetailView(inflater, deviceDetailViewStub);
        } else {
            prepareDetailPartForDetailView(inflater, deviceDetailViewStub);
        }

        return detailView;
    }

    /**
     * Whether the detail view uses a specific detail part instead of the
     * generated one.
     */
    protected boolean hasSpecificDetailPart(){
        return false;
    }
    
    /**
     * This function generate the detail part of view.
     */
    private View prepareGeneratedDetailPartForDetailView(LayoutInflater inflater,
                                                         ViewStub deviceDetailViewStub) {
        View result = null;
        deviceDetailViewStub
                .setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_abstractgenerateddevices_detailpart_viewmodel);
        View view = deviceDetailViewStub.inflate();

        ViewStub generatedPromoteCommandStub = (ViewStub) view
                .findViewById(R.id.generatedPart);
        ViewStub specificPartViewStub = (ViewStub) view
                .findViewById(R.id.specificPart);
        ViewStub generatedBottomViewSTUB = ((ViewStub) view
                .findViewById(R.id.bottomGeneratedPart));

        DetailViewGeneratedCommandBuilder detailViewBuilder = new DetailViewGeneratedCommandBuilder(
                resources, statusService, resourceService, statusListener,
                dataObject);

        result = detailViewBuilder.inflateDetailView(generatedPromoteCommandStub);
        // Get XML information configuration
        TabletCellsAndDetailsViewsConfig config = getTabletConfigurationViews(true);
        // Without configuration the whole generated part is hidden but keeps its layout space, and
        // the specific and bottom stubs stay uninflated.
        if (config == null) { // Unexpected
            view.setVisibility(View.INVISIBLE);
            result = null;
        } else {
            detailViewBuilder.loadDetailViewFromConfiguration(result, config);
            prepareSpecificDetailPartForDetailView(specificPartViewStub);
            detailViewBuilder.loadBottomGenericViewFromConfig(
                    generatedBottomViewSTUB, config);
        }
        return result;
    }

    /**
     * Extract configuration for the cell view or the detail view
     */
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        return null;
    }

    /**
     * Here we can add details views in device the details part.
     */
    protected View prepareSpecificDetailPartForDetailView(
            ViewStub deviceDetailViewStub) {
        return null;
    }
}
