/*
 * Pairs a DataObject with an integer rank, with helpers that wrap one object or a whole list.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankedObject<T extends DataObject> {

    /**
     * The rank is always 1, and the returned list is immutable because it comes from
     * Collections.singletonList.
     */
    public static final <T extends DataObject> List<RankedObject<T>> singletonList(T object) {
        return Collections.singletonList(new RankedObject<T>(object, 1));
    }

    /**
     * Gives every object the same rank, keeps the input order, and returns a new mutable list.
     */
    public static final <T extends DataObject> List<RankedObject<T>> rankList(List<T> objectList, int rank) {
        List<RankedObject<T>> resultList = new ArrayList<RankedObject<T>>();
        for(T object: objectList) {
            resultList.add(new RankedObject<T>(object, rank));
        }
        return resultList;
    }


    public T object;
    public int rank;

    public RankedObject(T object, int rank) {
        this.object = object;
        this.rank = rank;
    }
}
