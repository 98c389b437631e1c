/*
 * Immutable holder of a portal login and password: both are fixed by the constructor and only read
 * back through the getters.
 */
package com.welvera.android.domovea.builtin.connector;

/**
 * A portal account, reached with its login and password.
 */
public class RemoteHostSettings extends HostSettings {

    private final String login;
    private final String password;

    public RemoteHostSettings(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
