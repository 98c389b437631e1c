package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Groups the holders for sensor views that show both an image and a text status.
 */
public class ImageAndTextSensorViewBuilderHelper {

    //Class storing views in order to avoid findViewById calls each time a new render is called (performance improvement)
    static public class ImageAndTextStatusPartViewHolder
    {
        /**
         * Both parts exist as soon as the holder is built; only the views inside them start null.
         */
        public ImageStatusPartViewHolder imageStatusPartViewHolder = new ImageStatusPartViewHolder();
        public TextStatusPartViewHolder textStatusPartViewHolder = new TextStatusPartViewHolder();
    }

    static public class ImageStatusPartViewHolder
    {
        public ImageView imageStatus;
    }

    /**
     * A separate type from the text holder in TextSensorViewBuilderHelper; the two are not
     * interchangeable.
     */
    static public class TextStatusPartViewHolder
    {
        public TextView textStatus;
    }


}
