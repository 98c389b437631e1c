/*
 * Shows the pending notification counts on the dashboard notifications card. Once the content stub
 * is inflated, two text views are cached. One line shows the total pending count, and the other
 * shows how many of them are security notifications. refreshNotificationCount is also the
 * NotificationsListener callback, so the counts can be recomputed from a new model later. It
 * relies on those cached views, which are set only by prepareContentPartView. Each refresh counts
 * security notifications and derives the classic count as the rest. Each line is then shown with
 * the right wording, or hidden.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment.NotificationsListener;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.SimpleDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;

/**
 *        Construit la carte des notifications dans le dashboard
 * 
 */
public class NotificationsComponentViewBuilder extends SimpleDashboardComponentViewBuilder implements NotificationsListener {

    // ***************************************************************************************************
    // ATTRIBUTES
    // ***************************************************************************************************
    protected final DashboardNotificationsModel notificationsModel;

    /**
     * Both text views stay null until prepareContentPartView inflates the layout, so a refresh
     * before that point fails.
     */
    private TextView notificationCountText;
    private TextView notificationSecurityCountText;

    // ***************************************************************************************************
    // CONSTRUCTOR
    // ***************************************************************************************************
    public NotificationsComponentViewBuilder(DashboardNotificationsModel notificationsModel, ViewBuilderArgs viewBuilderArgs) {
        super(notificationsModel, viewBuilderArgs);
        this.notificationsModel = notificationsModel;
    }

    // ***************************************************************************************************
    // OVERRIDE
    // ***************************************************************************************************

    @Override
    protected void prepareContentPartView(final ViewStub commandViewStub) {
        commandViewStub.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_impl_notificationscomponentviewbuilder);
        View view = commandViewStub.inflate();

        notificationCountText = (TextView) view.findViewById(R.id.notification_count_text);
        notificationSecurityCountText = (TextView) view.findViewById(R.id.notification_security_text);

        // Fills the counts right after inflation, so the card is never shown blank.
        refreshNotificationCount(notificationsModel);
    }

    @Override
    protected int getIconId() {
        return R.drawable.builtin_menu_enveloppenotif;
    }

    // ***************************************************************************************************
    // PUBLIC
    // ***************************************************************************************************

    @Override
    public void refreshNotificationCount(DashboardNotificationsModel dashboardNotificationsModel) {
        // get the number of notification
        NotificationCountByType notificationCountByType = prepareNotificationCountByCategory(dashboardNotificationsModel);
        // Both lines read the same counts object, so they always agree with each other.
        handleNotificationCount(notificationCountText, notificationCountByType);
        handleNotificationSecurityCount(notificationSecurityCountText, notificationCountByType);
    }

    // ***************************************************************************************************
    // PRIVATE
    // ***************************************************************************************************
    private NotificationCountByType prepareNotificationCountByCategory(DashboardNotificationsModel dashboardNotificationsModel) {
        // Both counts start at zero, so an empty notification list gives 0 and 0 and hides both
        // lines.
        NotificationCountByType notificationCountByType = new NotificationCountByType();

        int currentSecurityNotificationNb = 0;

        // Counts notifications whose type is exactly SECURITY_NOTIFICATION; every other type
        // counts as classic.
        for (Notification notif : dashboardNotificationsModel.notifications) {
            if (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
                currentSecurityNotificationNb++;
            }
        }
        notificationCountByType.securityNotificationsCount = currentSecurityNotificationNb;
        // Classic is the list size minus security. For example, 5 notifications with 2 security
        // give a classic count of 3.
        notificationCountByType.classicNotificationsCount = dashboardNotificationsModel.notifications.size() - currentSecurityNotificationNb;
        return notificationCountByType;

    }

    private void handleNotificationCount(final TextView statusPartNotificationTextView,
            final NotificationCountByType notificationCountByType) {
        // Shown only when at least one classic notification exists, but the text uses the total
        // count. For example, 2 classic and 1 security give "3 " followed by the "more pending"
        // string. With 0 classic, the line is hidden and only the security line appears.
        if (notificationCountByType.classicNotificationsCount > 0) {
            // The total is 1 only with 1 classic and 0 security, which selects the singular
            // string.
            if (notificationCountByType.totalCountNotification() == 1) {
                statusPartNotificationTextView.setText(notificationCountByType.totalCountNotification() + " " + resources.getString(R.string.notification_widget_one_pending));
            } else {
                statusPartNotificationTextView.setText(notificationCountByType.totalCountNotification() + " " + resources.getString(R.string.notification_widget_more_pending));

            }
            statusPartNotificationTextView.setVisibility(View.VISIBLE);
        } else {
            statusPartNotificationTextView.setVisibility(View.GONE);
        }
    }

    private void handleNotificationSecurityCount(final TextView statusPartNotificationTextView,
            final NotificationCountByType notificationCountByType) {

        if (notificationCountByType.securityNotificationsCount > 0) {
            // With a classic line visible, the security line uses the "of security" wording.
            // Otherwise the _iphone resource variants are used.
            if (notificationCountByType.classicNotificationsCount > 0) {
                // The singular resource is chosen when the security count is exactly 1. The count
                // is still passed as a format argument.
                if (notificationCountByType.securityNotificationsCount == 1) {
                    statusPartNotificationTextView.setText(
                            resources.getString(
                                    R.string.notifications_one_of_security,
                                    notificationCountByType.securityNotificationsCount));
                } else {
                    statusPartNotificationTextView.setText(resources.getString(
                            R.string.notifications_number_of_security,
                            notificationCountByType.securityNotificationsCount));
                }
            } else {
                if (notificationCountByType.securityNotificationsCount == 1) {
                    statusPartNotificationTextView.setText(resources.getString(
                            R.string.notifications_one_of_security_iphone,
                            notificationCountByType.securityNotificationsCount));
                } else {
                    statusPartNotificationTextView.setText(resources.getString(
                            R.string.notifications_number_of_security_iphone,
                            notificationCountByType.securityNotificationsCount));
                }
            }
            // Made visible again here because an earlier refresh may have hidden the view.
            statusPartNotificationTextView.setVisibility(View.VISIBLE);
        } else {
            statusPartNotificationTextView.setVisibility(View.GONE);
        }

    }

    // ***************************************************************************************************
    // NESTED CLASS
    // ***************************************************************************************************
    protected static class NotificationCountByType {
        public int classicNotificationsCount = 0;
        public int securityNotificationsCount = 0;

        /**
         * Sum of both categories, which equals the full size of the notification list.
         */
        public int totalCountNotification() {
            return classicNotificationsCount + securityNotificationsCount;
        }
    }

}
