package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * HTTP helpers for the cameras.
 */
public class HttpHelper {

    /**
     * Value of a Basic "Authorization" header for the given login and password.
     */
    public static String buildAuthorizationProp(String login, String password) {
        String credentials = login + ":" + (password != null ? password : "");
        return "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
