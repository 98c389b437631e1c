/*
 * Builds the notifications dashboard tile. The superclass receives the tile's image and title ids,
 * and this class inflates a body with two text lines. Notifications in the model are split into
 * security ones and the rest, and each count decides whether its line is visible and which string
 * it shows. The body must be inflated first, because refreshNotificationCount writes to the view
 * holder stored during that step. refreshNotificationCount can then be called again with a newer
 * model to update the lines.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.notification;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

public class NotificationDashboardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {

    /**
     * Holds the two text views found in the inflated body, so refreshes need no further lookups.
     */
    protected static class StatusPartNotificationViewHolder {
        public TextView notificationCountText;
        public TextView notificationSecurityCountText;
    }

    /**
     * Counts security notifications and all other ones apart; the total is their sum.
     */
    protected static class NotificationCountByType {
    	public int classicNotificationsCount = 0;
    	public int securityNotificationsCount = 0;

    	public int totalCountNotification() {
    	    return classicNotificationsCount + securityNotificationsCount;
    	}
    }


    private DashboardNotificationsModel         notificationsModel;

    /**
     * Null until prepareBodypartForComponentView inflates the body from a ViewStub.
     */
    private StatusPartNotificationViewHolder statusPartNotificationViewHolder;

    public NotificationDashboardComponentViewBuilder(DashboardNotificationsModel model,
            ViewBuilderArgs args) {
        super(model, args);
        this.notificationsModel = model;
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_notification;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.notifications_several_title;
    }

    @Override
    protected void prepareBodypartForComponentView(View view) {
        // The body is only inflated when the given view is still a ViewStub; otherwise nothing is
        // set up and the holder stays as it was.
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_notification_viewmodel);
            View bodyView = ((ViewStub) view).inflate();
            TextView notificationCountText = (TextView) bodyView.findViewById(R.id.notification_count_text);
            TextView notificationSecurityCountText = (TextView) bodyView.findViewById(R.id.notification_security_text);

            StatusPartNotificationViewHolder statusPartNotificationViewHolder = new StatusPartNotificationViewHolder();

            statusPartNotificationViewHolder.notificationCountText = notificationCountText;
            statusPartNotificationViewHolder.notificationSecurityCountText = notificationSecurityCountText;

            this.statusPartNotificationViewHolder = statusPartNotificationViewHolder;

            // Counts are written once right after inflation, from the model passed to the
            // constructor.
            refreshNotificationCount(notificationsModel);
        }
    }

    /**
     * Get the notification number and display it in the widget
     */
    public void refreshNotificationCount(DashboardNotificationsModel dashboardNotificationsModel) {
    	
    	// Counts first, then updates the two lines independently from the same counts.
    	NotificationCountByType notificationCountByType = prepareNotificationCountByCategory(dashboardNotificationsModel);
    	
    	handleNotificationCount(statusPartNotificationViewHolder, notificationCountByType);
    	
    	handleNotificationSecurityCount(statusPartNotificationViewHolder, notificationCountByType);
    	
    }

    private void handleNotificationCount(StatusPartNotificationViewHolder statusPartNotificationViewHolder, NotificationCountByType notificationCountByType) {
    	
        // This line appears only when there is at least one non-security notification, yet its
        // number is the total of both kinds. With 2 classic and 1 security it shows 3 with the
        // plural string; with 1 classic and 0 security it shows 1 with the singular string.
        if (notificationCountByType.classicNotificationsCount > 0) {
        	
            if(notificationCountByType.totalCountNotification() ==1) {
            	
                statusPartNotificationViewHolder.notificationCountText.setText(notificationCountByType.totalCountNotification() + " " + resources.getString(R.string.notification_widget_one_pending));        	                        	
            	
            } else {
            
            	statusPartNotificationViewHolder.notificationCountText.setText(notificationCountByType.totalCountNotification() + " " + resources.getString(R.string.notification_widget_more_pending));        	
            }
            
            statusPartNotificationViewHolder.notificationCountText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            statusPartNotificationViewHolder.notificationCountText.setVisibility(View.INVISIBLE);
        }
    }

    
    private void handleNotificationSecurityCount(StatusPartNotificationViewHolder statusPartNotificationViewHolder, 
    		NotificationCountByType notificationCountByType) {

    	if (notificationCountByType.securityNotificationsCount > 0) {
    		
            // Four strings are chosen by whether non-security notifications are also present and
            // whether the security count is 1; the count is passed as the format argument each
            // time. For example, 0 classic and 3 security picks
            // notifications_number_of_security_iphone.
            if (notificationCountByType.classicNotificationsCount > 0){

                if (notificationCountByType.securityNotificationsCount == 1) {
                	
                	statusPartNotificationViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_one_of_security, 
                			notificationCountByType.securityNotificationsCount));
                	
                } else {
                	
                	statusPartNotificationViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_number_of_security, 
                			notificationCountByType.securityNotificationsCount));
                	
                }
                
            }else{
            	if (notificationCountByType.securityNotificationsCount == 1) {
            		
            		statusPartNotificationViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_one_of_security_iphone,
            				notificationCountByType.securityNotificationsCount));
            		
            	} else {
            		
            		statusPartNotificationViewHolder.notificationSecurityCountText.setText(resources.getString(R.string.notifications_number_of_security_iphone, 
            				notificationCountByType.securityNotificationsCount));
            		
            	}    		
            }
            
            statusPartNotificationViewHolder.notificationSecurityCountText.setVisibility(View.VISIBLE);

        } else {
            statusPartNotificationViewHolder.notificationSecurityCountText.setVisibility(View.INVISIBLE);
        }
    }

    
    private NotificationCountByType prepareNotificationCountByCategory(DashboardNotificationsModel dashboardNotificationsModel) {

        NotificationCountByType notificationCountByType = new NotificationCountByType();
    	
        int currentSecurityNotificationNb = 0;
        
		// Only SECURITY_NOTIFICATION is counted in the loop; every other type falls into the
		// classic count by subtraction. With 5 notifications of which 2 are security, classic is 5
		// - 2 = 3; an empty list gives 0 and 0, which hides both lines.
		for (Notification notif : dashboardNotificationsModel.notifications) {

			  if (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
                currentSecurityNotificationNb++;
			  }
			  
		}
		
		notificationCountByType.securityNotificationsCount = currentSecurityNotificationNb;
		notificationCountByType.classicNotificationsCount = dashboardNotificationsModel.notifications.size() - currentSecurityNotificationNb;

		return notificationCountByType;
    }



}
