/*
 * Plain holder for a SIP name, numeric id and password.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

public class SipAuthModel {
    public String name;
    public Integer sipId;
    public String password;
}
