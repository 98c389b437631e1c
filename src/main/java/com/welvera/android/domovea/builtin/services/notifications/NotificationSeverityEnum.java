/*
 * Severity levels with ids 1 to 4. getById reads a map built when the class loads and returns null
 * for any other id, 0 included.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import android.util.SparseArray;

public enum NotificationSeverityEnum {
    INFORMATIONAL(1),
    WARNING(2),
    ALERT(3),
    RING(4);

    private int id;

    public static SparseArray<NotificationSeverityEnum> byIdMap = new SparseArray<NotificationSeverityEnum>();

    static {
        for (NotificationSeverityEnum nbe : NotificationSeverityEnum.values())
            byIdMap.put(nbe.id, nbe);

    }

    private NotificationSeverityEnum(int id){
        this.id = id;
    }

    public static NotificationSeverityEnum getById(int id){
        return byIdMap.get(id);
    }
}
