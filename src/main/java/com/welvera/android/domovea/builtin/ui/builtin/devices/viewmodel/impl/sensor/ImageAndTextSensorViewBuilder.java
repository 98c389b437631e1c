/*
 * Base builder for sensors whose state part is an image beside a text. Both small and big state
 * parts go through prepareStatePart, differing only in layout and in the size flag handed to the
 * subclass's handleStatus.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public abstract class ImageAndTextSensorViewBuilder extends SensorViewBuilder {

    public ImageAndTextSensorViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    protected void prepareSmallStatePart(View commandsContainer, ViewStub statePart, boolean insideStatePartContainer) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_basic_small_statepart, false);
    }

    @Override
    protected void prepareBigStatePart(View commandsContainer, ViewStub statePart) {
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_basic_big_statepart, true);
    }

    /**
     * Order matters: the layout resource must be set before inflate, and the holder's views must
     * be looked up before handleStatus, since the status callbacks write to them. A ViewStub can
     * be inflated only once, so each stub supports one call.
     */
    protected void prepareStatePart(ViewStub statePart, int layoutID, boolean isBigDisplay) {
        ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder = new ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder();
        statePart.setLayoutResource(layoutID);
        View statePartView = statePart.inflate();
        statusPartViewHolder.textStatus = (TextView) statePartView.findViewById(R.id.status_text);
        statusPartViewHolder.imageStatus = (ImageView) statePartView.findViewById(R.id.status);
        // isBigDisplay is passed through as isBig, e.g. true from prepareBigStatePart.
        handleStatus(statusPartViewHolder, isBigDisplay);
    }

    /**
     * Handle status in only ribbon/detail
     * @param statusPartViewHolder holder of the status image and text views
     * @param isBig true if big display, false otherwise
     */
    protected abstract void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, boolean isBig);
}
