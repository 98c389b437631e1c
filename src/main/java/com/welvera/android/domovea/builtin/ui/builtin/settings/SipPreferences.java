/*
 * Stores and reads one SIP number and password per server, each server getting its own private
 * preferences file. Every call looks up the current house first, so the values returned depend on
 * which server is selected at that moment.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.ServicesContext;

public class SipPreferences {
    private static final String PREFS = "sip";
    private static final String SIP_NUMBER = "sip_number";
    private static final String PASSWORD = "password";
    /**
     * Builds the file name from the current house id, for example "sip_42" for id 42. With no
     * current house the name is "sip_", so those values are shared by every call made while no
     * house is set.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // SIP configuration is stored separately for each server.
        Server server = ServicesContext.getInstance().currentHouse;
        String serverId = "";
        if (server != null) {
            serverId = Integer.toString(server.id);
        }
        return context.getApplicationContext().getSharedPreferences(PREFS + "_" + serverId, Context.MODE_PRIVATE);
    }

    public static void setAuthentification(Context context, int sipNumber, String password){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(SIP_NUMBER, sipNumber);
        editor.putString(PASSWORD, password);
        // commit writes synchronously, so the values are on disk before this method returns.
        editor.commit();
    }

    public static Integer getSipNumber(Context context){
        // Returns null rather than 0 when no number was ever stored, so a stored 0 stays
        // distinguishable from an absent value.
        return !getSharedPreferences(context).contains(SIP_NUMBER) ? null: getSharedPreferences(context).getInt(SIP_NUMBER, 0);
    }

    public static String getPassword(Context context){
        // Null both when the key is absent and when no password was saved.
        return getSharedPreferences(context).contains(PASSWORD) ? getSharedPreferences(context).getString(PASSWORD, null): null;
    }

}
