/*
 * Shows the notification service's notifications as a paged list, newest first, optionally
 * narrowed by categories chosen in a filter popup. refresh() drives every update: refreshData
 * filters, the list is sorted by date, generatePaginatedList splits it into pages, then a fresh
 * Pager adapter is set and the navigation buttons and indicator are adjusted. refresh runs once
 * the manager is ready, on restart and after a filter choice, and postRefresh runs it on the UI
 * thread when notification events arrive. objectPaginationList is shared by Pager and
 * handleNavigationButtons, so it is rebuilt before the adapter is set. onManagerReady relies on
 * onPostCreate having already looked up deleteAllButton.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.SelectedViewMode;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.UnderlinePagerIndicator;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationsListActivity extends MenuActivity implements
		NotificationFilterPopupFragment.Listener {

	/**
	 * Filtered, date-sorted notifications from the latest refresh; replaced as a whole on each
	 * refresh.
	 */
	private ArrayList<Notification> objectList;

	/**
	 * Pages of objectList, in order; Pager and handleNavigationButtons both read this field
	 * directly, so its size is the page count.
	 */
	private ArrayList<List<Notification>> objectPaginationList;

	private ArrayList<SubMenuFragment.Model> subMenuModel;

	protected ViewPager viewPager;

	protected UnderlinePagerIndicator viewPagerIndicator;

	private View previousButton;

	private View nextButton;

	private View emptyMessage;

	private View deleteAllButton;

	/**
	 * Null or empty means no filter; set by onCategoriesSelected and handed to the filter popup so
	 * it opens with the current choice.
	 */
	private List<NotificationFilterCategory> selectedCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		previousButton = findViewById(R.id.previous_button);
		nextButton = findViewById(R.id.next_button);
		viewPagerIndicator = (UnderlinePagerIndicator) findViewById(R.id.viewpager_indicator);
		emptyMessage = findViewById(R.id.empty_message);

		DomoTouchListener touchListener = new DomoTouchListener(0.9f);
		previousButton.setOnTouchListener(touchListener);
		nextButton.setOnTouchListener(touchListener);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The layout is inflated into the menu's custom area, and delete_all is looked up there;
		// onManagerReady expects this lookup to have happened.
		LinearLayout customView = getCustomView();
		getLayoutInflater().inflate(
				R.layout.builtin_notification_custom_part, customView);
		deleteAllButton = customView.findViewById(R.id.delete_all);
		customView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		refresh();

		// The delete-all listener is attached only after the first refresh, once the manager and
		// its services are available.
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayDeletePopup();
			}
		});
	}

	private void displayDeletePopup() {
		final AbstractDomoveaDialogPopup popup = new DeleteAllPopup();
		popup.addButton(getResources().getString(R.string.builtin_popup_ok),
				new BackgroundOnClickListener(new Runnable() {

					public void run() {

						NotificationService notificationService = manager
								.getBusinessService(NotificationService.class);
						// Iterates over a copy, so the loop does not depend on whether
						// setValidated changes the service's own list.
						List<Notification> notificationsCopy = new ArrayList<Notification>(
								notificationService.getNotications());
						for (Notification notif : notificationsCopy) {
							notificationService.setValidated(notif);
						}
						popup.dismiss();
					}
				}));
		popup.addButton(getResources().getString(R.string.builtin_popup_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
		popup.show(getSupportFragmentManager(), "popup");

	}

	/**
	 * A public static class, as the support library adds no anonymous fragment.
	 */
	public static class DeleteAllPopup extends AbstractDomoveaDialogPopup {
		@Override
		protected String getMessage() {
			return getResources()
					.getString(R.string.builtin_acknowledge_all_notification);
		}

		@Override
		protected String getTitle() {
			return getResources().getString(
					R.string.builtin_notifications_title);
		}

	}

	/**
	 * Returns a new list, so the sort in refresh never reorders the service's list. With
	 * categories selected, their types and severities are pooled and a notification is kept if
	 * either its type or its severity matches. Example: one category with types [A] and no
	 * severities keeps only type-A notifications; adding a second category with severity S also
	 * keeps any notification of severity S.
	 */
	protected ArrayList<Notification> refreshData() {
		NotificationService notificationService = manager
				.getBusinessService(NotificationService.class);
		ArrayList<Notification> allNotifications = (ArrayList<Notification>) notificationService
				.getNotications();

		ArrayList<Notification> filteredNotifications = new ArrayList<Notification>();
		if (selectedCategories == null || selectedCategories.isEmpty()) {
			filteredNotifications.addAll(allNotifications);
		} else {
			List<NotificationTypeEnum> types = new ArrayList<NotificationTypeEnum>();
			List<NotificationSeverityEnum> severities = new ArrayList<NotificationSeverityEnum>();
			for (NotificationFilterCategory category : selectedCategories) {
				types.addAll(category.getMatchingTypes());
				severities.addAll(category.getMatchingSeverities());
			}
			for (Notification notification : allNotifications) {
				if (types.contains(notification.notificationType)
						|| severities
								.contains(notification.notificationSeverity)) {
					filteredNotifications.add(notification);
				}
			}
		}

		return filteredNotifications;
	}

	/**
	 * Page size comes from an integer resource; 0 puts everything on one page, and a negative
	 * value makes the ArrayList constructor in generatePaginatedList throw.
	 */
	protected int getPaginationSize() {
		return getResources().getInteger(R.integer.listPageSize);
	}

	@Override
	protected void selectMenuItem() {
		// nothing to select here
	}

	@Override
	protected List<SubMenuFragment.Model> getSubMenuModelList() {
		// Built once and cached. The filter runnable reads selectedCategories when it is clicked,
		// not when it is built, so the popup always receives the current selection.
		if (subMenuModel == null) {
			final SubMenuFragment.Model groupModel = new SubMenuFragment.Model(
					R.drawable.builtin_navigate_group_icon_style,
					R.string.builtin_navigate_in_groups, new Runnable() {
						@Override
						public void run() {
							GroupHierarchyFragment dialog = new GroupHierarchyFragment();
							dialog.show(getSupportFragmentManager(), "TestPopup");
						}
					});

			final SubMenuFragment.Model filterModel = new SubMenuFragment.Model(
					R.drawable.builtin_filter_cat, R.string.builtin_filter,
					new Runnable() {
						@Override
						public void run() {
							NotificationFilterPopupFragment dialog = new NotificationFilterPopupFragment(
									NotificationsListActivity.this,
									NotificationsListActivity.this.selectedCategories);
							dialog.show(getSupportFragmentManager(),
									"NotificationFilter");
						}
					});
			subMenuModel = new ArrayList<SubMenuFragment.Model>(2);
			subMenuModel.add(groupModel);
			subMenuModel.add(filterModel);
		}

		return subMenuModel;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent whose reloadConfiguration extra is true triggers the reconnect; others
		// just pass to the superclass.
		if (intent.getBooleanExtra("reloadConfiguration", false)) {
			// Reconnect, then go back to the home screen
			reconnectAsyncTask.execute(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					finish();
					gotoHomeActivity();
				}
			} });
		}
	}

	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		refresh();
	}

	@Override
	public void fireNotificationDone(String notificationId) {
		super.fireNotificationDone(notificationId);
		// These event callbacks go through postRefresh because refresh touches views and must run
		// on the UI thread; fireNotificationNotRinging does not refresh.
		postRefresh();
	}

	@Override
	public void fireNotificationRaised(List<Notification> notifications) {
		super.fireNotificationRaised(notifications);
		postRefresh();
	}

	@Override
	public void fireSecurityNotificationRaised(
			List<Notification> securityNotifications) {
		super.fireSecurityNotificationRaised(securityNotifications);
		postRefresh();
	}

	@Override
	public void fireNotificationNotRinging(String notificationId) {
		super.fireNotificationNotRinging(notificationId);
	}

	/**
	 * runOnUiThread runs the task at once when already on the UI thread, otherwise it posts it to
	 * the UI thread's queue.
	 */
	public void postRefresh() {
		final Runnable refreshRun = new Runnable() {
			public void run() {
				refresh();
			}
		};
		runOnUiThread(refreshRun);
	}

	protected void refresh() {
		objectList = refreshData();

		// Compares rhs to lhs to give descending order: dates of 10:00 and 11:00 sort as 11:00
		// then 10:00.
		Collections.sort(objectList, new Comparator<Notification>() {

			@Override
			public int compare(Notification lhs, Notification rhs) {
				return rhs.date.compareTo(lhs.date);
			}

		});

		generatePaginatedList(objectList);
		// A new adapter on each refresh makes the pager drop its old pages and ask Pager again for
		// the count and fragments of the rebuilt list.
		viewPager.setAdapter(new Pager(getSupportFragmentManager()));
		viewPagerIndicator.setViewPager(viewPager,
				viewPager.getCurrentItem());
		viewPagerIndicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						handleNavigationButtons(position);

					}

				});

		// Listeners are reset on each refresh. ViewPager clamps out-of-range indexes, and the
		// buttons are hidden on the first and last pages anyway.
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		// Button state is set as for page 0, whatever item the pager currently shows.
		handleNavigationButtons(0);
		// An empty result hides the pager and shows the empty message instead.
		if (objectList == null || objectList.isEmpty()) {
			viewPager.setVisibility(View.GONE);
			emptyMessage.setVisibility(View.VISIBLE);
		} else {
			viewPager.setVisibility(View.VISIBLE);
			emptyMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Generate a list of subList from objectList. Each sublist is an element
	 * of the pagination of the list. The number of element for each sublist is
	 * computed from getPaginationSize. The value is registered in
	 * objectPaginationList.
	 * 
	 * @param objectList
	 */
	protected void generatePaginatedList(List<Notification> objectList) {
		// Fills a page until it holds size items, then starts a new one; a partial last page is
		// kept. Example: size 3 and 7 notifications give pages of 3, 3 and 1. An empty input
		// yields no pages.
		int size = getPaginationSize();

		objectPaginationList = new ArrayList<List<Notification>>();
		List<Notification> tempList = new ArrayList<Notification>(size);

		for (Notification obj : objectList) {
			tempList.add(obj);
			if (tempList.size() == size) {
				objectPaginationList.add(tempList);
				tempList = new ArrayList<Notification>(size);
			}
		}

		if (tempList.size() > 0) {
			objectPaginationList.add(tempList);
		}

	}

	/**
	 * Example with 3 pages: position 0 shows only next, position 2 only previous, position 1 both.
	 * Zero or one page hides both buttons and the indicator.
	 */
	protected void handleNavigationButtons(int position) {
		List<List<Notification>> usedPaginationList = objectPaginationList;

		if (usedPaginationList.size() < 2) {
			// No pagination, there's only one page. We hide all buttons.
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			viewPagerIndicator.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			// We are on the first page, we can only go forward.
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			viewPagerIndicator.setVisibility(View.VISIBLE);
		} else if (position == usedPaginationList.size() - 1) {
			// We are on the last page, we can only go backward
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			viewPagerIndicator.setVisibility(View.VISIBLE);
		} else {
			// Otherwise we can do both
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			viewPagerIndicator.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Creates page fragments on demand from objectPaginationList at call time, so it reflects
	 * whichever list was last generated.
	 */
	private class Pager extends FragmentStatePagerAdapter {

		private Pager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.d("TRACING", "Activity generate page " + position);
			return getPageFragment((ArrayList<Notification>) objectPaginationList
					.get(position));
		}

		@Override
		public int getCount() {
			return objectPaginationList.size();
		}
	}

	/**
	 * Each page fragment gets its page's notifications and the view mode selected at the time it
	 * is built.
	 */
	private Fragment getPageFragment(ArrayList<Notification> objects) {
		return NotificationFragmentFactory.build(getApplicationContext(),
				objects, SelectedViewMode.getViewMode());
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.builtin_notifications_notifications_activity;
	}

	@Override
	public void onCategoriesSelected(
			List<NotificationFilterCategory> selectedCategories) {
		// The stored selection is used by the next refreshData; an empty list removes the filter.
		this.selectedCategories = selectedCategories;
		refresh();
	}

}
