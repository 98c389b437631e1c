/*
 * Builds the view for a binary sensor on top of the image-and-text sensor layout, leaving every
 * command slot empty. It chooses regular or big on/off drawables and hands the status display to
 * BinarySensorViewBuilderHelper.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

/**
 * View builder for binary sensor
 */
public class BinarySensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private BinarySensorViewBuilderHelper binarySensorViewBuilderHelper;

    public BinarySensorViewBuilder(Device dataObject, ViewBuilderArgs context) {
        super(dataObject, context);
        // Built after super(...) returns, because it reads the service, listener, image worker and
        // resources fields that the superclass constructor supplies.
        binarySensorViewBuilderHelper = new BinarySensorViewBuilderHelper(dataObject, statusService,statusListener, imageWorker, resources);
    }

    /**
     * Empty overrides, here and below, leave both ribbon command lines and the extra detail
     * command area without content.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
    }

    @Override
    protected void handleStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig){

        // isBig picks the big drawables, for example the on state uses
        // builtin_stateindication_s_on_big instead of builtin_stateindication_s_on.
        final int onResourceId;
        if ( isBig ){
            onResourceId = R.drawable.builtin_stateindication_s_on_big;
        } else {
            onResourceId = R.drawable.builtin_stateindication_s_on;
        }
        final int offResourceId;
        if ( isBig ){
            offResourceId = R.drawable.builtin_stateindication_s_off_big;
        } else {
            offResourceId = R.drawable.builtin_stateindication_s_off;
        }
        binarySensorViewBuilderHelper.handleStatus(statusPartViewHolder, onResourceId, offResourceId);
    }

}
