/*
 * Holds data-object fields; getKey joins dataObjectType and objectId with an underscore, e.g. 3
 * and "12" give "3_12".
 */
package com.welvera.android.domovea.builtin.services.settings;

public class DataObjectLight {

    public int dataObjectType;
    public String objectId;
    public int id;
    public int objectType;
    public String objectName;

    public String getKey() {
        return dataObjectType + "_" + objectId;
    }
}
