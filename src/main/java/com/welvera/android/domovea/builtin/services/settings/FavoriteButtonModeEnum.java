/*
 * Lists favorite button modes by the code stored in the profile; getByName resolves a code and
 * returns null for null or unknown codes such as "3".
 */
package com.welvera.android.domovea.builtin.services.settings;

import java.util.HashMap;
import java.util.Map;

public enum FavoriteButtonModeEnum {

    NOTHING("0"),
    ONLY_FAVORITES_MENU("1"),
    SHOW_ALL("2");

    /**
     * This is the stored code, distinct from name(): SHOW_ALL.name is "2".
     */
    public final String name;

    FavoriteButtonModeEnum(String name){
        this.name = name;
    }

    private static final Map<String,FavoriteButtonModeEnum> byNameMap = new HashMap<String,FavoriteButtonModeEnum>();
    static {
        for(FavoriteButtonModeEnum elt : FavoriteButtonModeEnum.values()){
            byNameMap.put(elt.name, elt);
        }
    }

    public static FavoriteButtonModeEnum getByName(String name) {
        return byNameMap.get(name);
    }
}
