/*
 * Reports an emulator when Build.MANUFACTURER equals the string "unknown".
 */
package com.welvera.android.domovea.builtin.utils;

import android.os.Build;

public class EmulatorUtils {

    public static boolean runOnEmulator() {
        return (Build.MANUFACTURER.equals("unknown"));
    }

}
