/*
 * Response buttons, each with a numeric id and the string resource for its label. getById looks
 * the id up in a map filled once when the enum class loads, and returns null for any id outside 0
 * to 3.
 */
package com.welvera.android.domovea.builtin.services.notifications;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.R;

public enum NotificationButtonEnum {
    OK(0, R.string.ok_key),
    CANCEL(1, R.string.cancel_key),
    YES(2, R.string.notifications_yes_button),
    NO(3, R.string.notifications_no_button);

    public int id;
    public int buttonLabelId;

    public static SparseArray<NotificationButtonEnum> byIdMap = new SparseArray<NotificationButtonEnum>();

    static {
        for (NotificationButtonEnum nbe : NotificationButtonEnum.values())
            byIdMap.put(nbe.id, nbe);

    }

    private NotificationButtonEnum(int id, int buttonLabelId) {
        this.id = id;
        this.buttonLabelId = buttonLabelId;
    }

    public static NotificationButtonEnum getById(int id) {
        return byIdMap.get(id);
    }
}
