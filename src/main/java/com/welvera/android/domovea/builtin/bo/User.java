package com.welvera.android.domovea.builtin.bo;

/**
 * An account: the portal login of remote houses, or the default user that owns local servers.
 * Only one remote user is valid at a time.
 */
public class User {

    public int id;
    public int fkLastConnectedServer;
    public String userName;
    public String userPassword;
    public boolean savePassword;
    public boolean valid;
}
