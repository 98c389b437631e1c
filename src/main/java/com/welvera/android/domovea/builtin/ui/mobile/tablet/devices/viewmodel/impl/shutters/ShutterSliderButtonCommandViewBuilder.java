/*
 * Gives shutters a slider-and-button command builder, plus a static inflate that picks the shutter
 * layout from the number of sliders. The actual inflating, together with a new view holder, is
 * left to the base class's inflate. The constructor only forwards its services and data object to
 * the base class.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.shutters;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.AbstractSliderButtonCommandViewBuilder;

public class ShutterSliderButtonCommandViewBuilder extends AbstractSliderButtonCommandViewBuilder {

    public ShutterSliderButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {

        super(resources, statusService, resourceService, statusListener, dataObject);
    }

    public static View inflate(ViewStub viewStub, int numberOfButton,
                               int numberOfSliders) {

        // A fresh holder is passed to the base inflate on each call, and this method returns only
        // the view.
        AbstractSliderButtonCommandViewBuilder.SliderCommandViewHolder viewHolder = new AbstractSliderButtonCommandViewBuilder.SliderCommandViewHolder();

        View view = null;

        // Only one or two sliders have a layout. For example, inflate(stub, 3, 2) uses the
        // two-slider layout, while a count of 0 or 3 throws IllegalStateException before anything
        // is inflated.
        switch (numberOfSliders) {

            case 1:

                view = AbstractSliderButtonCommandViewBuilder.inflate(viewStub,
                        numberOfButton,
                        numberOfSliders,
                        R.layout.mobile_tablet_devices_viewmodel_impl_shutter_detailpart_1slider_viewmodel,
                        viewHolder);

                break;
            case 2:

                view = AbstractSliderButtonCommandViewBuilder.inflate(viewStub,
                        numberOfButton,
                        numberOfSliders,
                        R.layout.mobile_tablet_devices_viewmodel_impl_shutter_detailpart_2sliders_viewmodel,
                        viewHolder);

                break;
            default:
                throw new IllegalStateException("Unexpected sliderCount (1 or 2) but : "+ numberOfSliders);
        }

        return view;

    }
}
