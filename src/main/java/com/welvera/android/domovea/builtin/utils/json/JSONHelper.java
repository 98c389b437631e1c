package com.welvera.android.domovea.builtin.utils.json;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of JSON values.
 */
public class JSONHelper {

    /**
     * The elements of the array as strings, in order; null for a null array.
     */
    public static List<String> toList(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }
}
