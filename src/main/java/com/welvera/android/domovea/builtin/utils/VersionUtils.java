/*
 * Orders two dotted version strings by removing the dots and comparing what remains as integers.
 */
package com.welvera.android.domovea.builtin.utils;

public class VersionUtils {

    public static int compare(String version1, String version2) {
        // Non-digit text throws NumberFormatException; "1.2.3" becomes 123.
        Integer v1 = Integer.parseInt(version1.replace(".", ""));
        Integer v2 = Integer.parseInt(version2.replace(".", ""));

        return v1.compareTo(v2);
    }
}
