/*
 * Defines the six categories a user can filter notifications by, each with an icon, a label
 * resource, and the notification types or severities it matches. LOW, MEDIUM and HIGH match by
 * severity and carry an empty type list. NOTIFICATIONS, DOORPHONE and SECURITY match by type and
 * carry an empty severity list. The getters return these lists.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;

import java.util.Arrays;
import java.util.List;

public enum NotificationFilterCategory {

    /**
     * Each severity category maps to exactly one severity: LOW to INFORMATIONAL, MEDIUM to
     * WARNING, HIGH to ALERT.
     */
    LOW(R.drawable.builtin_stateindication_state_notif_low, R.string.builtin_low_notification_filter,
        new NotificationTypeEnum[0], new NotificationSeverityEnum[]{NotificationSeverityEnum.INFORMATIONAL}),
    MEDIUM(R.drawable.builtin_stateindication_state_notif_alert, R.string.builtin_medium_notification_filter,
        new NotificationTypeEnum[0], new NotificationSeverityEnum[]{NotificationSeverityEnum.WARNING}),
    HIGH(R.drawable.builtin_stateindication_state_notif_alarm, R.string.builtin_high_notification_filter,
        new NotificationTypeEnum[0], new NotificationSeverityEnum[]{NotificationSeverityEnum.ALERT}),

    /**
     * This category is the only one that matches two types, covering both basic and extended
     * notifications.
     */
    NOTIFICATIONS(R.drawable.builtin_stateindication_state_notif_notif, R.string.builtin_simple_notification_filter,
        new NotificationTypeEnum[]{NotificationTypeEnum.BASIC_NOTIFICATION,
        NotificationTypeEnum.EXTENDED_NOTIFICATION}, new NotificationSeverityEnum[0]),
    DOORPHONE(R.drawable.builtin_stateindication_state_notif_bell, R.string.builtin_doorphone_notification_filter,
        new NotificationTypeEnum[]{NotificationTypeEnum.DOORPHONE_NOTIFICATION}, new NotificationSeverityEnum[0]),
    SECURITY(R.drawable.builtin_stateindication_state_notif_secu, R.string.builtin_security_notification_filter,
        new NotificationTypeEnum[]{NotificationTypeEnum.SECURITY_NOTIFICATION}, new NotificationSeverityEnum[0]);

    private int iconResourceId;
    private int nameResourceId;
    private List<NotificationTypeEnum> matchingTypes;
    private List<NotificationSeverityEnum> matchingSeverities;

    private NotificationFilterCategory(final int iconResourceId, final int nameResourceId,
                                       final NotificationTypeEnum[] matchingTypes,
                                       final NotificationSeverityEnum[] matchingSeverities){
        this.iconResourceId = iconResourceId;
        this.nameResourceId = nameResourceId;
        // Arrays.asList gives a fixed-size list backed by the array; the arrays are built inline
        // in the constants, so nothing else holds them.
        this.matchingTypes = Arrays.asList(matchingTypes);
        this.matchingSeverities = Arrays.asList(matchingSeverities);
    }

    public int getIconResourceId(){
        return iconResourceId;
    }

    public int getNameResourceId(){
        return nameResourceId;
    }

    /**
     * The wildcard return type means callers can read the list but cannot add elements through
     * this reference.
     */
    public List<? extends NotificationTypeEnum> getMatchingTypes(){
        return matchingTypes;
    }

    public List<? extends NotificationSeverityEnum> getMatchingSeverities(){
        return matchingSeverities;
    }
}
