/*
 * Holds client and server versions, online state, URL and support mail address.
 */
package com.welvera.android.domovea.builtin.services.settings;

public class AboutInfos {

    public String clientVersion;
    public String serverVersion;
    public boolean online;
    public String domoveaURL;
    public String supportMail;
}
