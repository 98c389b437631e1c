/*
 * Notification kinds with ids 0 to 4; NotificationServiceImpl keeps one list per kind. getById
 * reads a map filled at class load and returns null for unknown ids.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import android.util.SparseArray;

public enum  NotificationTypeEnum {
    BASIC_NOTIFICATION(0),
    DOORPHONE_NOTIFICATION(1),
    EXTENDED_NOTIFICATION(2),
    SECURITY_NOTIFICATION(3),
    DOORPHONE_SIP_NOTIFICATION(4);

    private int id;

    public static SparseArray<NotificationTypeEnum> byIdMap = new SparseArray<NotificationTypeEnum>();

    static {
        for (NotificationTypeEnum nbe : NotificationTypeEnum.values())
            byIdMap.put(nbe.id, nbe);

    }

    private NotificationTypeEnum(int id){
        this.id = id;
    }

    public static NotificationTypeEnum getById(int id){
        return byIdMap.get(id);
    }
}
