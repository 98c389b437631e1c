/*
 * Lists search scope filters with numeric ids; getById looks an id up in a SparseArray filled at
 * class load, and returns null for any id other than 1, 2 or 3.
 */
package com.welvera.android.domovea.builtin.services.settings;

import android.util.SparseArray;

public enum SearchFilter {

    ALL(1),
    GROUPS(2),
    DEVICES(3);

    public int id;

    SearchFilter(int id){
        this.id = id;
    }

    private static final SparseArray<SearchFilter> byIdMap = new SparseArray<>();
    static {
        for(SearchFilter enumValue : SearchFilter.values()){
            byIdMap.put(enumValue.id, enumValue);
        }
    }

    public static SearchFilter getById(int id) {
        return byIdMap.get(id);
    }
}
