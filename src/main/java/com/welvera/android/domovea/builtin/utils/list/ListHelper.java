package com.welvera.android.domovea.builtin.utils.list;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between lists and the array and ArrayList forms that Android APIs take.
 */
public class ListHelper {

    /**
     * The list itself when it is an ArrayList, otherwise a copy; null for null.
     */
    public static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null) {
            return null;
        }
        if (list instanceof ArrayList) {
            return (ArrayList<T>) list;
        }
        return new ArrayList<T>(list);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(List<T> list, Class<T> type) {
        T[] result = (T[]) Array.newInstance(type, list.size());
        return list.toArray(result);
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
