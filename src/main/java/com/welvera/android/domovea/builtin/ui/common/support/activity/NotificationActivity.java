/*
 * Shows notification dialogs for an activity by listening to the notification service and keeping
 * at most one tracked regular dialog plus one security dialog. The activity registers as a
 * listener once the manager is ready or after a restart, and unregisters in onStop. Raised, done
 * and not-ringing events decide whether to build, replace, refresh or dismiss the dialog held in
 * notifFragment. Security notifications are chosen by weight and date, skipping silenced ones.
 * Subclasses supply the security button action and may override the hooks that allow popups, allow
 * security dialogs or react after each event.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SecurityNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.notifications.AbstractSecurityNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.common.notifications.NotificationDialogFragmentFactory;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.List;

public abstract class NotificationActivity extends BindedAndConnectedDomoveaActivity implements NotificationListener {

	private static final String TAG = NotificationActivity.class.getSimpleName();
	
	/**
	 * Notification shown in notifFragment; null while a multiple-notification dialog is tracked,
	 * which fireNotificationDone relies on to tell that dialog apart.
	 */
	private Notification currentNotification;	
	private DialogDomoveaFragment notifFragment;
	/**
	 * Created with the activity, so runnables posted here run on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler();
	/**
	 * Guards currentNotification, notifFragment and currentSecurityNotificationId across the
	 * listener callbacks.
	 */
	private final Object lock = new Object();
	private String currentSecurityNotificationId = null;
	/**
	 * Handed to a security dialog restored after recreation in onCreate.
	 */
	protected Runnable securityButtonOnClickAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored dialog fragment does not keep runtime fields such as a Runnable, so the
		// restored security dialog gets its click action again.
		if(savedInstanceState != null) {
			AbstractSecurityNotificationDialogFragment fragment = AbstractSecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
			if(fragment != null) {
				fragment.setSecurityButtonClickAction(securityButtonOnClickAction);
			}
		}
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		//register object to be notified
		this.manager.getBusinessService(NotificationService.class).addNotificationListener(this);
	}
	
	@Override
	protected void afterOnManagerReady() {
		super.afterOnManagerReady();
		// Runs only once the manager is ready, because the security list is read from its
		// notification service.
		checkSecurityNotification();
	}
	
	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		// The listener was removed in onStop, so a restart must register again and re-check
		// security notifications missed while stopped.
		this.manager.getBusinessService(NotificationService.class).addNotificationListener(this);
		checkSecurityNotification();
	}
	
	@Override
	public void onStop() {
		// Guarded so that stopping before the manager is ready does not use it.
		if(this.isManagerReady()) 
			this.manager.getBusinessService(NotificationService.class).removeNotificationListener(this);
		super.onStop();
	}
	
	/**
	 * Dismisses any tracked dialog before tracking the new pair; the new fragment is not shown
	 * here.
	 */
	public void setCurrentNotification(Notification notification,DialogDomoveaFragment notifFragment) {
		synchronized(lock) {
			if(this.notifFragment != null) {
				this.notifFragment.dismiss();
			}
			this.currentNotification = notification;
			this.notifFragment = notifFragment;
		}
	}
	
	/**
	 * this method checks the type (BASIC,EXTENDED,DOORPHONE,and particular case SIP doorphone) of
	 * notifications and show the upper severity notification
	 */
	@Override
	public void fireNotificationRaised(List<Notification> notifications) {
		if (isNotificationPopupAuthorized()) {
			synchronized (lock) {
				// True unless a dialog is already visible; used later to show a single dialog for
				// a batch when nothing is on screen yet.
				boolean isFirstDisplayedDialog = true;
				boolean hasUpdatedMultiFragment = false;
				if (notifFragment != null && notifFragment.isVisible()){
					isFirstDisplayedDialog = false;
				}
				// Only a visible multiple-notification dialog survives; any other dialog, or one
				// not visible, is dismissed and forgotten, so later branches that test a visible
				// notifFragment only see that multiple dialog.
				if(notifFragment != null && (!(notifFragment instanceof MultipleNotificationDialogFragment) || !notifFragment.isVisible())) {
					if(notifFragment.isVisible())
						notifFragment.dismiss();
					notifFragment = null;
					currentNotification = null;
				}
				// A SIP doorphone entry wins at once; otherwise the newest date wins. For [A at
				// 10:00, B at 10:05] B is picked; for [A, SIP, C newer] the SIP entry is picked.
				Notification lastNotification = null;
				//trouver la dernière notification dans la liste reçue en paramètre
				for (Notification notification : notifications) {
					//test si c'est la notif sip
					if ( notification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION ) {
						lastNotification = notification;
						break;
					}
					if (lastNotification==null || notification.date.after(lastNotification.date))
						lastNotification = notification;
				}
				if(notifFragment != null && notifFragment.isVisible() && lastNotification != null && lastNotification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION
						&& lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL) {
					// A non-informational doorphone notification replaces the visible multiple
					// dialog with its own doorphone dialog.
					currentNotification = lastNotification;
					notifFragment.dismiss();
					notifFragment =NotificationDialogFragmentFactory.newDoorphoneNotificationDialogFragment(this, currentNotification, this.isTablet(), true);
				}
				//Si dialog door phone sip visible et que l'on recevoir une autre notif de type sip
				else if (notifFragment != null && notifFragment.isVisible() && PlatformInfo.isBuiltIn(this)&& lastNotification != null&& lastNotification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION && lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL) {
					// Built-in platform only; the old dialog is dismissed only when it was showing
					// a SIP notification.
					if (currentNotification != null && currentNotification.notificationType == NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION && notifFragment != null)
						notifFragment.dismiss();
					currentNotification = lastNotification;
					notifFragment = NotificationDialogFragmentFactory.newSipDoorphoneNotificationDialogFragment(this,currentNotification, this.isTablet());
				} else if(notifications.size() == 1) {//only one not acknowledged so show it in dialog
					//Do not display dialog box if notification severity is informationnal
					if(notifications.get(0).notificationSeverity != NotificationSeverityEnum.INFORMATIONAL){
						// With one entry, get(size-1) is the same as get(0); an informational
						// entry builds nothing.
						currentNotification = notifications.get(notifications.size()-1);
						notifFragment = getNotifFragment(currentNotification.notificationType, notifFragment);
					}
				} else if(notifications.size() > 1 && isFirstDisplayedDialog && PlatformInfo.isBuiltIn(this)){//no dialog displayed yet so show the last one
					//Do not display dialog box if notification severity is informationnal
					if(lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL){
						// Several entries with nothing visible on a built-in platform: only the
						// picked entry is shown, in its own dialog.
						currentNotification = lastNotification;
						notifFragment = getNotifFragment(currentNotification.notificationType, notifFragment);					
					}
				} else if (notifications.size() > 1) {
					// True when a picked entry exists and is not informational.
					boolean isDoorphoneType = lastNotification != null ? (lastNotification.notificationSeverity != NotificationSeverityEnum.INFORMATIONAL) : false;
					NotificationService notificationService = this.manager.getBusinessService(NotificationService.class);
					if(isDoorphoneType) {
						// Clearing the current notification marks the tracked dialog as the
						// multiple-notification one.
						currentNotification=null;
						if(PlatformInfo.isBuiltIn(this)) {
							if(notifFragment != null) {
								// The surviving visible multiple dialog only gets its counter
								// updated, and hasUpdatedMultiFragment keeps it from being shown
								// again below.
								refreshDialog(notificationService);
								hasUpdatedMultiFragment = true;
							} else {
								// On a built-in platform the counter is the service's full count;
								// otherwise it is the size of the received list.
								notifFragment = NotificationDialogFragmentFactory.newMultipleNotificationDialogFragment(this,notificationService.getNotications().size());
							}
						} else {
							notifFragment = NotificationDialogFragmentFactory.newMultipleNotificationDialogFragment(this,notifications.size());
						}
					} else if (notifFragment != null) {
						// An informational entry builds no dialog but still refreshes the counter
						// of a surviving one.
						refreshDialog(notificationService);
					}
				} else {//notifications est vide !
					// Returns inside the lock, so afterNotificationEvent is not called for an
					// empty list.
					Log.e(TAG, "fireNotificationRaised with no notification ");
					return;
				}
				// Shows only a newly built fragment that is not yet visible.
				if (notifFragment != null && !notifFragment.isVisible() && !hasUpdatedMultiFragment) {
					// A doorphone notification whose camera the SIP client service reports as a
					// SIP camera stays tracked but is not shown.
					if(currentNotification == null || currentNotification.notificationType != NotificationTypeEnum.DOORPHONE_NOTIFICATION ||
							!manager.getBusinessService(DoorphoneSIPClientService.class).isSipCamera(currentNotification.cameraUrn))
					notifFragment.show(getSupportFragmentManager(), "notifFragment");
				}
			}
		}
		// Runs even when popups are not authorized.
		afterNotificationEvent();
	}
   
   private void refreshDialog(final NotificationService notificationService) {
	   // The cast and counter update run later on the handler thread, and read notifFragment as it
	   // is then, not as it was when posted.
	   handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					MultipleNotificationDialogFragment castFragment = (MultipleNotificationDialogFragment) notifFragment;
					// The counter is the total from the service, not the size of any received
					// list.
					castFragment.setCounter(notificationService.getNotications().size());
				} catch( ClassCastException e) {
					Log.e(TAG, "fireNotificationDone if for MultipleNotificationDialogFragment with no MultipleNotificationDialogFragment fragment must not happen");
				}
			}
		});
   }

   /**
	* returns the correct instance of  DialogDomoveaFragment (BASIC,EXTENDED,DOORPHONE,and particular case SIP doorphone)
	* @param inNotificationType 
	* @param inOldNotifFragment 
	* @return myNotifFragment
	*/
	private DialogDomoveaFragment getNotifFragment(final NotificationTypeEnum inNotificationType, DialogDomoveaFragment inOldNotifFragment) {
		DialogDomoveaFragment myNotifFragment = null;
		// BASIC and EXTENDED both get the simple dialog; the fragment is built from
		// currentNotification, so callers set that field before calling.
		switch (inNotificationType) {
		   case BASIC_NOTIFICATION:
			   myNotifFragment = NotificationDialogFragmentFactory.newSimpleNotificationDialogFragment(this, currentNotification);
			   break;
		   case EXTENDED_NOTIFICATION:
			   myNotifFragment =  NotificationDialogFragmentFactory.newSimpleNotificationDialogFragment(this,currentNotification);
			   break;
		   case DOORPHONE_NOTIFICATION :
			   myNotifFragment =  NotificationDialogFragmentFactory.newDoorphoneNotificationDialogFragment(this, currentNotification, this.isTablet(), true);
			   break;
		   case DOORPHONE_SIP_NOTIFICATION :
			   myNotifFragment =  NotificationDialogFragmentFactory.newSipDoorphoneNotificationDialogFragment(this, currentNotification, this.isTablet());
			   break;
		   default :
			   // Any other type is refused rather than showing nothing.
			   throw new IllegalStateException("Unhandled notificationType : " + currentNotification.notificationType);
		}
		return myNotifFragment;
	}
   
	@Override
	public void fireSecurityNotificationRaised(List<Notification> securityNotifications) {		
		synchronized (lock) {
			
			// Null when every entry is silenced or the list is empty; then nothing is shown or
			// hidden here.
			currentSecurityNotificationId = getLastNotSilencedNotificationId(securityNotifications);
			if(currentSecurityNotificationId != null) {
				showSecurityNotification(getLastNotSilencedNotification(securityNotifications));
			}
		}
		afterNotificationEvent();
	}

	@Override
	public void fireNotificationDone(String notificationId) {
		synchronized (lock) {			
			// No current notification with a tracked dialog means the multiple dialog is up, so
			// its counter is refreshed from the service.
			if(currentNotification == null && notifFragment != null) {
				//On reçoit un fireNotificationDone pour une notification pas cette activité
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							MultipleNotificationDialogFragment castFragment = (MultipleNotificationDialogFragment) notifFragment;
							NotificationService notificationService = manager.getBusinessService(NotificationService.class);
							castFragment.setCounter(notificationService.getNotications().size());							
						} catch( ClassCastException e) {
							Log.e(TAG, "fireNotificationDone if for MultipleNotificationDialogFragment with no MultipleNotificationDialogFragment fragment must not happen");							
						}
					}
				});
			} else if(notifFragment != null && currentNotification.notificationId.equals(notificationId)) {
				if(notifFragment.isVisible())
					notifFragment.dismiss();
				notifFragment = null;
				currentNotification = null;
			}
			
			// When the shown security notification is done, the list is re-checked to show the
			// next one or hide the dialog; the nested lock is fine because Java monitors are
			// reentrant.
			if(notificationId.equals(currentSecurityNotificationId)) {
				this.currentSecurityNotificationId = null;
				checkSecurityNotification();
			}
		}
		afterNotificationEvent();
	}
	
	@Override
	public void fireNotificationNotRinging(String notificationId) {
		// Acts only when the notification that stopped ringing is the one currently tracked.
		if(notifFragment != null && currentNotification != null && currentNotification.notificationId.equals(notificationId)) {
			if(notifFragment.isVisible())
				notifFragment.dismiss();
			notifFragment = null;
			currentNotification = null;
		}		
	}
	
	/**
	 * Hook run after each raised, security-raised and done event; empty by default.
	 */
	protected void afterNotificationEvent() {}
	
	/**
	 * redefine this method in subClass if need other behaviour
	 * @return <code>true</code>
	 */
	protected boolean isNotificationPopupAuthorized() {
		return true;
	}
	/**
	 * redefine this method in subClass if need other behaviour
	 * @return <code>true</code>
	 */
	protected boolean doShowSecurityNotification() {
		return true;
	}
	
	/**
	 * fire notification when resuming
	 */
	protected void checkSecurityNotification() {
		synchronized (lock) {
			List<Notification> securityNotifications = manager.getBusinessService(NotificationService.class).getSecurityNotifications();
			// Unlike the raised event, an empty or all-silenced list hides any security dialog.
			currentSecurityNotificationId  = getLastNotSilencedNotificationId(securityNotifications);
			if(currentSecurityNotificationId != null) {
				showSecurityNotification(getLastNotSilencedNotification(securityNotifications));
			} else {
				hideSecurityNotification();
			}
			// Whatever security dialog the fragment manager finds gets the subclass click action
			// again.
			AbstractSecurityNotificationDialogFragment abstractSecurityNotificationDialogFragment = AbstractSecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
			if(abstractSecurityNotificationDialogFragment != null) {
				abstractSecurityNotificationDialogFragment.setSecurityButtonClickAction(notificationCLickAction());
			}
		}
	}
	
	private void showSecurityNotification(Notification notification) {
		// On a built-in platform the door-opened message goes to the regular dialog slot instead
		// of a security dialog.
		if(notification.getSecurityMessageLabelId() == R.string.notification_security_IsDoorOpened && PlatformInfo.isBuiltIn(this)) {
			currentNotification = notification;
			notifFragment = NotificationDialogFragmentFactory.newSimpleNotificationDialogFragment(this, currentNotification);
			notifFragment.show(getSupportFragmentManager(), "notifFragment");
		} else {
			AbstractSecurityNotificationDialogFragment oldFragment = AbstractSecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
			// A new security dialog is built only when allowed and none exists; otherwise an
			// existing SecurityNotificationDialogFragment is refreshed with the new notification,
			// even when security dialogs are not allowed.
			if( doShowSecurityNotification() && oldFragment == null) {
				AbstractSecurityNotificationDialogFragment fragment = NotificationDialogFragmentFactory.newSecurityNotificationDialogFragment(this,notification);
				fragment.setSecurityButtonClickAction(notificationCLickAction());
				fragment.show(getSupportFragmentManager());
			} else {
				if(oldFragment != null && oldFragment instanceof SecurityNotificationDialogFragment) {
					((SecurityNotificationDialogFragment) oldFragment).refreshDisplay(notification);
				}
			}
		}
	}
	
	private void hideSecurityNotification() {
		// Removal happens only when security dialogs are allowed, matching the creation rule in
		// showSecurityNotification.
		if( doShowSecurityNotification()) {
			AbstractSecurityNotificationDialogFragment abstractSecurityNotificationDialogFragment = AbstractSecurityNotificationDialogFragment.findFragment(getSupportFragmentManager());
			if(abstractSecurityNotificationDialogFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(abstractSecurityNotificationDialogFragment).commit();
			}
		}
	}

	/**
	 * search the id of last and more important notification in current list
	 * @param notificationList
	 * @return
	 */
	private String getLastNotSilencedNotificationId(List<Notification> notificationList) {
		Notification lastNotification = getLastNotSilencedNotification(notificationList);
		// Null when no non-silenced notification exists.
		return lastNotification != null ? lastNotification.notificationId : null;
	}
	
	/**
	 * Picks the notification to show. Silenced entries are skipped; the first other entry is taken, and a later
	 * non-silenced entry replaces it only with a higher weight, or with an equal weight and a
	 * later date. For example, [A silenced weight 1, B weight 3, C weight 3 newer] gives C. An
	 * empty list gives null.
	 */
	private Notification getLastNotSilencedNotification(List<Notification> notificationList) {
		Notification lastNotification = null;
		for (Notification notification : notificationList) {
			if(notification.isSilence()) {
				continue;
			}
			if(lastNotification == null) {
				lastNotification = notification;
			} else if(notification.weight() > lastNotification.weight()) {
				lastNotification = notification;
			} else if(notification.weight() == lastNotification.weight() && notification.date.after(lastNotification.date)) {
				lastNotification = notification;
			}
		}
		return lastNotification;
	}
	
	/**
	 * Runnable given to the button of each security dialog built or found here.
	 */
	protected abstract Runnable notificationCLickAction();  

}
