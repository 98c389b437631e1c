/*
 * Adds a generated inline command to device cells, driven by a configuration object that
 * subclasses supply. The detail view's command-and-state area reuses the cell's state-part hook.
 * The cell's command part is built only when there is no specific detail part and a cell
 * configuration exists. The inflated view is then handed back so that the cell holder keeps it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

/**
 * Abstract viewModel which generates views for Devices
 */
public abstract class AbstractGeneratedDeviceViewBuilder extends DeviceViewBuilder{
    public static final String TAG = AbstractGeneratedDeviceViewBuilder.class
            .getSimpleName();

    public AbstractGeneratedDeviceViewBuilder(Device dataObject,
                                              ViewBuilderArgs args) {
        super(dataObject, args);
    }

    /**
     * With the default hook in BasicDataObjectViewBuilder, this returns null and the detail stub
     * stays uninflated.
     */
    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        // We use the state part component inflation related to cell part.
        return prepareStatePartForCellView(viewStub);
    }
    
    @Override
    protected View prepareCommandPartForCellView(View view) {
        View result = null;
        if(!hasSpecificDetailPart()){
            TabletCellsAndDetailsViewsConfig config = getTabletConfigurationViews(false);
            // A null configuration returns null, so the caller keeps the view it already had in
            // its holder.
            if(config!=null){
                // The view is a ViewStub only on the first bind. A recycled cell passes the view
                // that was inflated earlier, so inflation is skipped.
                if (view instanceof ViewStub) {
                    view = InlineCommandViewBuilder.inflate((ViewStub) view);
                }
                InlineCommandWithStateViewBuilder inlinebuilder = new InlineCommandWithStateViewBuilder(resources,
                        statusService, resourceService, statusListener,
                        dataObject);
                inlinebuilder.loadCellViewFromConfiguation(view, config);
                inlinebuilder.render(view, RightsUtils.hasCommandRight(dataObject));
                // Returning the inflated view lets BasicDataObjectViewBuilder store it as the
                // holder's command part.
                result = view;
            }
        }
        return result;
    }
}
