package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.os.Build;

/**
 * Helpers shared by the image loaders.
 */
public class Utils {

    /**
     * Before Froyo, reusing a kept-alive HttpURLConnection could hand back a broken stream, so
     * connection pooling is turned off there.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }
}
