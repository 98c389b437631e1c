package com.welvera.android.domovea.builtin.connector.common;

/**
 * Kind of server the application connects to.
 */
public enum ServerType {

    /**
     * The id is explicit and starts at 1, independent of ordinal().
     */
    WEB(1),
    LOCAL_ICE(2);

    private int id;

    private ServerType(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
