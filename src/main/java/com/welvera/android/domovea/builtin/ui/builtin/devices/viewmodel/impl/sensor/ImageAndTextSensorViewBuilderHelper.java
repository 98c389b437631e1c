/*
 * Groups the view references of a sensor state part (image only, text only, or both), filled in
 * after inflation and read by the status handlers.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageAndTextSensorViewBuilderHelper {

    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }

    public static class TextStatusPartViewHolder {
        public TextView textStatus;
    }

    public static class ImageAndTextStatusPartViewHolder {
        public ImageView imageStatus;
        public TextView textStatus;
    }
}
