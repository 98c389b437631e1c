/*
 * Carries one autostart flag as a Boolean, so it can also be null.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

public class LocalSettings {

    public Boolean autostart;
}
