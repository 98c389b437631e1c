/*
 * Maps numeric platform ids to constants through a SparseArray filled once during class
 * initialization. getById returns null for an id with no constant.
 */
package com.welvera.android.domovea.builtin.connector;

import android.util.SparseArray;

public enum ServerIdentifierEnum
{
    WIN32S(0), WIN32WINDOWS(1), WIN32NT(2), WINCE(3), UNIX(4), XBOX(5), OSX(6);

    public final int                                          id;
    private static SparseArray<ServerIdentifierEnum> byIdSparse = new SparseArray<ServerIdentifierEnum>();

    static
    {
        for (ServerIdentifierEnum elt : ServerIdentifierEnum.values())
        {
            ServerIdentifierEnum.byIdSparse.put(elt.id, elt);
        }
    }

    private ServerIdentifierEnum(int id)
    {
        this.id = id;
    }

    public static ServerIdentifierEnum getById(int id)
    {
        return ServerIdentifierEnum.byIdSparse.get(id);
    }
}
