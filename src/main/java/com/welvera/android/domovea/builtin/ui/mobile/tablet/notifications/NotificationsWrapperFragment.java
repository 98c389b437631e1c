/*
 * Runs a tablet modal popup that shows a notification list and, once a notification is picked, a
 * detail pane with back, up and down commands. The list fragment is added in prepareContent.
 * gotoDetail hides the list and swaps a new detail fragment into the detail frame, and gotoList
 * removes that detail and shows the list again. The list reports its contents through
 * notificationListLoaded, and up, down and closeDetail step through that stored list by index.
 * While the manager is ready the popup listens to NotificationService, and each raise or done
 * event asks the list fragment to reload; onStop unregisters it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationListener;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationDetailHandler;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

import java.util.List;

public class NotificationsWrapperFragment extends
		DomoveaTabletActionBarModalPopupFragment<DomoveaTabletActionBarModalPopupFragmentController> implements
		NotificationDetailHandler, NotificationListener {

	/**
	 * Tag under which gotoDetail adds the detail fragment, so that gotoList can find it again to
	 * remove it.
	 */
	private static final String DETAIL_FRAGMENT_TAG = "detailFragment";
	/**
	 * Created in onCreate, then replaced in prepareContent by the instance that is actually added
	 * and that has this popup as its detail handler.
	 */
	private NotificationListFragment listFragment;

	/**
	 * Bar holding the detail commands: made visible by gotoDetail and hidden at the end of
	 * gotoList's slide-out.
	 */
	private View detailCommandsView;

	private Button backButton;
	private ImageButton upButton;
	private ImageButton downButton;

	/**
	 * Read from the arguments and passed on to each list fragment created here.
	 */
	private boolean securityFilter;
	/**
	 * Notification in the detail pane, or null while the list is shown; its position is found with
	 * indexOf, so matching follows Notification.equals.
	 */
	private Notification currentNotification;
	/**
	 * Null until notificationListLoaded first runs; up, down and closeDetail read from it.
	 */
	private List<Notification> notificationList;

	/**
	 * The flag goes into the arguments bundle because onCreate reads it from there and throws if
	 * no arguments are set.
	 */
	public static NotificationsWrapperFragment newInstance(boolean securityFilter) {
		NotificationsWrapperFragment fragment = new NotificationsWrapperFragment();
		Bundle args = new Bundle();
		args.putBoolean("securityFilter", securityFilter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			this.securityFilter = args.getBoolean("securityFilter");

		} else {
			throw new IllegalStateException(
					"NotificationsWrapperFragment no arguments found");
		}

		listFragment = NotificationListFragment.newInstance();
		listFragment.setSecurityFilter(securityFilter);
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub stub) {
		stub.setLayoutResource(R.layout.mobile_tablet_notifications_notificationswrapperfragment);
		View inflated = stub.inflate();

		// Built again here so that this popup is registered as the detail handler, which routes
		// list taps to gotoDetail.
		listFragment = NotificationListFragment.newInstance();
		listFragment.setSecurityFilter(securityFilter);
		listFragment.setNotificationDetailHandler(this);

		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.listFrameLayout, listFragment,
						"dashboardNotificationsListDetail")
				.show(listFragment).commit();

		// Each control is looked up on its own, and the null checks below let the layout leave any
		// of them out.
		detailCommandsView = inflated.findViewById(R.id.detail_commands);
		backButton = (Button) inflated.findViewById(R.id.back_button);
		upButton = (ImageButton) inflated.findViewById(R.id.up_button);
		downButton = (ImageButton) inflated.findViewById(R.id.down_button);

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoList();
				}
			});
		}

		if (upButton != null) {
			upButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUpPressed();
				}
			});
		}

		if (downButton != null) {
			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDownPressed();
				}
			});
		}

		return inflated;
	}

	@Override
	protected void onManagerReady() {
		// Registering only once the manager exists, because the service is obtained through it.
		NotificationService notificationService = manager
				.getBusinessService(NotificationService.class);

		notificationService.addNotificationListener(this);
	}

	@Override
	public void onRestartAndManagerReady() {
		NotificationService notificationService = manager
				.getBusinessService(NotificationService.class);

		notificationService.addNotificationListener(this);

		// Events raised while the popup was stopped were not received, so the list is reloaded on
		// restart.
		listFragment.onNotificationEvent();
	}

	@Override
	public void onStop() {
		// The service can only be reached through the manager, so unregistering is skipped if it
		// is not ready.
		if (isManagerReady()) {
			NotificationService notificationService = manager
					.getBusinessService(NotificationService.class);
			notificationService.removeNotificationListener(this);
		}
		super.onStop();
	}

	/**
	 * Disables up on the first item and down on the last. With 3 items, index 0 gives up off and
	 * down on, index 2 gives up on and down off, and a single item disables both. Nothing changes
	 * while the list or the current notification is null.
	 */
	private void refreshButtonsEnabled() {
		if ((notificationList != null) & (currentNotification != null)) {
			if ((notificationList.indexOf(currentNotification) == 0)
					&& (notificationList.indexOf(currentNotification) == (notificationList
							.size() - 1))) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);

			} else if (notificationList.indexOf(currentNotification) == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);

			} else if (notificationList.indexOf(currentNotification) == (notificationList
					.size() - 1)) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);

			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);

			}
		}
	}

	@Override
	public void gotoDetail(final Notification notif) {
		gotoDetail(notif, false);
	}

	/**
	 * noSlide is true when stepping between notifications with up, down or closeDetail, so the
	 * detail changes in place without the slide-in.
	 */
	private void gotoDetail(final Notification notif, final boolean noSlide) {
		currentNotification = notif;

		// Posted to the UI thread because closeDetail, which the service callback
		// fireNotificationDone can reach, also comes through here.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshButtonsEnabled();

				NotificationDetailFragment detailFragment = NotificationDetailFragment
						.newInstance(notif, true);
				detailFragment.setNotificationDetailHandler(NotificationsWrapperFragment.this);

				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				if (!noSlide)
					transaction.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left);
				// The list is hidden rather than removed, so gotoList can show the same instance
				// again.
				transaction.hide(listFragment);

				// replace leaves at most one detail fragment in the frame under the tag.
				transaction.replace(R.id.detailFrameLayout, detailFragment,
						DETAIL_FRAGMENT_TAG);
				transaction.addToBackStack(null);

				transaction.commit();

				if (!noSlide) {
					Animation slideRight = AnimationUtils.loadAnimation(ctx,
							R.anim.slide_in_right);
					detailCommandsView.setAnimation(slideRight);
					slideRight.start();
				}
				detailCommandsView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Clears the current notification first, so refreshButtonsEnabled and fireNotificationDone
	 * treat no detail as open.
	 */
	private void gotoList() {
		currentNotification = null;

		Fragment detailFragment = getChildFragmentManager().findFragmentByTag(
				DETAIL_FRAGMENT_TAG);

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_left,
				R.anim.slide_out_right);
		// The lookup is null when no detail was ever shown.
		if (detailFragment != null)
			transaction.remove(detailFragment);
		transaction.show(listFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		// The bar stays visible during the slide-out and is hidden only in onAnimationEnd.
		Animation slideRight = AnimationUtils.loadAnimation(ctx,
				R.anim.slide_out_right);
		detailCommandsView.setAnimation(slideRight);
		slideRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				detailCommandsView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		slideRight.start();

	}

	/**
	 * Up moves to the lower index; on the first item, or when the current notification is not
	 * found (-1), nothing happens.
	 */
	private void onUpPressed() {
		int nextSelectedIndex = notificationList.indexOf(currentNotification);
		if (nextSelectedIndex > 0) {
			gotoDetail(notificationList.get(nextSelectedIndex - 1), true);
		}
	}

	/**
	 * Down moves to the next index; on the last item nothing happens.
	 */
	private void onDownPressed() {
		int nextSelectedIndex = notificationList.indexOf(currentNotification);
		if (nextSelectedIndex < notificationList.size() - 1) {
			gotoDetail(notificationList.get(nextSelectedIndex + 1), true);
		}
	}

	@Override
	public void notificationListLoaded(List<Notification> notifications) {
		notificationList = notifications;

		// With no notifications left there is nothing to show, so the whole popup closes.
		if (notifications.isEmpty())
			dismiss();
	}

	/**
	 * Moves the detail to a neighbour of the current notification. With 3 items, index 0 moves to
	 * index 1 and index 2 moves to index 1. With one item or none, the popup closes.
	 */
	@Override
	public void closeDetail() {
		if (notificationList.size() > 1) {
			int nextIndex = notificationList.indexOf(currentNotification);

			if (nextIndex == 0) {
				gotoDetail(notificationList.get(nextIndex + 1), true);
			} else {
				gotoDetail(notificationList.get(nextIndex - 1), true);
			}

		} else {
			dismiss();
		}
	}

	@Override
	public void fireNotificationRaised(List<Notification> notifications) {
		// Any raised notification only triggers a reload of the list fragment.
		refreshListFragment();
	}

	@Override
	public void fireSecurityNotificationRaised(
			List<Notification> notifications) {
		refreshListFragment();

	}

	@Override
	public void fireNotificationDone(String notificationId) {
		refreshListFragment();

		// If the finished notification is the one on display, the detail moves to a neighbour or
		// the popup closes.
		if ((currentNotification != null)
				&& (currentNotification.notificationId.equals(notificationId))) {
			closeDetail();
		}
	}

	/**
	 * Ringing changes are ignored by this popup.
	 */
	@Override
	public void fireNotificationNotRinging(String notificationId) {
	}

	private void refreshListFragment() {
		listFragment.onNotificationEvent();
	}
}
