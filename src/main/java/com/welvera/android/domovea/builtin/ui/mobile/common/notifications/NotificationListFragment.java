/*
 * Shows the user's notifications grouped under day and week headings, with a command bar for
 * acknowledging all of them at once. When the manager is ready, a retryable loader task clears and
 * refills the shared notifications list from NotificationService, using security notifications or
 * all notifications depending on securityFilter. refreshList then groups and sorts that list and
 * posts the rows to the NotificationListAdapter. Reloads also run on restart and on notification
 * events while connected. Each row carries a Runnable that forwards to an optional
 * NotificationDetailHandler, which also receives every freshly ordered list.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListFragment extends BindedDomoveaFragment {

	private static final String TAG = NotificationListFragment.class
			.getSimpleName();
	/**
	 * One retryable wrapper is kept for the fragment's lifetime and reused for every reload;
	 * onDestroy calls clean on it.
	 */
	private RetryableLoadNotificationsAsyncTask loadNotificationsAsyncTask = new RetryableLoadNotificationsAsyncTask();
	private ListView notificationListView;
	private NotificationService notificationService;

	private Button closeNotifications;

	private View commandsView;

	private View buttonView;

	private Button cancel;
	private NotificationListAdapter notificationListAdapter;

	private NotificationDetailHandler notificationDetailHandler;
	/**
	 * Read by the loader's background step, so a change only affects the next load; false loads
	 * every notification.
	 */
	private boolean securityFilter = false;
	/**
	 * Shared between the loader, refreshList and the acknowledge-all thread, so every access is
	 * synchronized on this list itself.
	 */
	private final List<Notification> notifications = new ArrayList<Notification>();

	/**
	 * Bound to the looper of the thread that constructs the fragment; refreshList and the row
	 * actions post their view changes through it.
	 */
	private final Handler handler = new Handler();

	public static NotificationListFragment newInstance() {
		return new NotificationListFragment();
	}

	/**
	 * Use this factory when rows must open a detail view; without a handler, row actions only
	 * restore the button bar.
	 */
	public static NotificationListFragment newInstance(
			NotificationDetailHandler notificationDetailHandler) {
		NotificationListFragment fragment = new NotificationListFragment();
		fragment.setNotificationDetailHandler(notificationDetailHandler);
		return fragment;
	}

	public void setNotificationDetailHandler(
			NotificationDetailHandler notificationDetailHandler) {
		this.notificationDetailHandler = notificationDetailHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout is not attached to container here.
		return inflater.inflate(
				R.layout.mobile_common_notification_listfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The command bar and button bar swap visibility: commandButton shows the commands, and
		// cancel or a finished action brings the button bar back.
		commandsView = getView().findViewById(R.id.commands_view);
		buttonView = getView().findViewById(R.id.button_view);

		View commandButton = getView().findViewById(R.id.commands_button);
		commandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonView.setVisibility(View.GONE);
				commandsView.setVisibility(View.VISIBLE);
			}

		});

		cancel = (Button) getView().findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commandsView.setVisibility(View.GONE);
				buttonView.setVisibility(View.VISIBLE);

			}

		});
		closeNotifications = (Button) getView().findViewById(
				R.id.close_all_notifications);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onManagerReady() {
		notificationService = manager
				.getBusinessService(NotificationService.class);

		// The listener is attached here, not in onActivityCreated, because it needs
		// notificationService, which exists only once the manager is ready.
		closeNotifications.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
				dlgAlert.setMessage(R.string.label_notifications_acknowledge_all);

				dlgAlert.setNegativeButton(R.string.cancel_key,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// dismiss the dialog
							}
						});
				dlgAlert.setPositiveButton(R.string.ok_key,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								commandsView.setVisibility(View.GONE);
								buttonView.setVisibility(View.VISIBLE);

								// Each setValidated call runs off the UI thread, one notification
								// after another, on a single new thread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										List<Notification> notificationsCopy;
										// The loop runs on a snapshot taken under the lock, so a
										// reload that clears and refills the list meanwhile cannot
										// disturb the iteration.
										synchronized (notifications) {
											notificationsCopy = new ArrayList<Notification>(
													notifications);
										}
										for (Notification notif : notificationsCopy) {
											notificationService
													.setValidated(notif);
										}
									}
								}).start();
							}
						});
				// The dialog can only be closed with one of its two buttons.
				dlgAlert.setCancelable(false);
				dlgAlert.create().show();
			}
		});

		notificationListView = (ListView) getView().findViewById(
				R.id.notificationListView);
		notificationListAdapter = new NotificationListAdapter(ctx);

		notificationListView.setAdapter(notificationListAdapter);
		notificationListView.setOnItemClickListener(notificationListAdapter);

		// First load; later loads come from onRestartAndManagerReady and onNotificationEvent.
		loadNotificationsAsyncTask.execute();
	}

	@Override
	public void onRestartAndManagerReady() {
		loadNotificationsAsyncTask.execute();
	}

	/**
	 * Skipped while disconnected, so events received offline do not trigger a load.
	 */
	public void onNotificationEvent() {
		if (isConnected()) {
			loadNotificationsAsyncTask.execute();
		}
	}

	/**
	 * Rebuilds the adapter model as a flat list: each category object is followed by its
	 * NotificationModel rows. The whole build runs under the notifications lock.
	 */
	private void refreshList() {
		synchronized (notifications) {

			// Only categories that have at least one notification get a key, so empty headings
			// never appear.
			Map<CategoryEnum, List<Notification>> notifMap = new HashMap<CategoryEnum, List<Notification>>();
			for (Notification notif : notifications) {
				CategoryEnum category = getCategory(notif);
				if (!notifMap.containsKey(category)) {
					notifMap.put(category, new ArrayList<Notification>());
				}
				notifMap.get(category).add(notif);
			}

			List<CategoryEnum> categories = new ArrayList<CategoryEnum>(
					notifMap.keySet());
			// Categories are ordered by ascending priority; a category with priority 1 is listed
			// before one with priority 3.
			Collections.sort(categories, new Comparator<CategoryEnum>() {

				@Override
				public int compare(CategoryEnum lhs, CategoryEnum rhs) {
					return Integer.valueOf(lhs.priority).compareTo(
							Integer.valueOf(rhs.priority));
				}
			});

			List<Object> model = new ArrayList<Object>();
			List<Notification> orderedNotifList = new ArrayList<Notification>();
			
			for (CategoryEnum category : categories) {
				model.add(category);
				List<Notification> notifs = notifMap.get(category);
				// Newest first: a notification from 10:00 comes before one from 09:00 in the same
				// category.
				Collections.sort(notifs, new Comparator<Notification>() {

					@Override
					public int compare(Notification lhs, Notification rhs) {
						return rhs.date.compareTo(lhs.date);
					}
				});
				for (final Notification not : notifs) {
					NotificationModel mod = new NotificationModel();
					mod.notification = not;
					// Opens the detail through the handler when one is set, then returns the bar
					// to its button state 200 ms later.
					mod.goToDetail = new Runnable() {
						@Override
						public void run() {
							if (notificationDetailHandler != null) {
								notificationDetailHandler.gotoDetail(not);
							}
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									commandsView.setVisibility(View.GONE);
									buttonView.setVisibility(View.VISIBLE);
								}
							}, 200);
						}
					};
					model.add(mod);
					orderedNotifList.add(not);
				}
			}
			// send ordered items
			// The adapter and visibility changes are posted to the handler's thread. The button
			// bar is hidden when there is nothing to acknowledge.
			handler.post(new Runnable() {

				@Override
				public void run() {
					notificationListAdapter.setModel(model);	
					buttonView
							.setVisibility(notifications.isEmpty() ? View.GONE
									: View.VISIBLE);
				}
			});
			
			// The handler gets the notifications in the same order as the rows, headings left out,
			// and this call runs before the posted adapter update.
			if (notificationDetailHandler != null) {
				notificationDetailHandler.notificationListLoaded(orderedNotifList);
			}
		}
	}

	@Override
	public void onDestroy() {
		loadNotificationsAsyncTask.clean();

		super.onDestroy();
	}

	/**
	 * Checks run in order, and the first match wins. Today comes first. A date from yesterday that
	 * fell on a Sunday goes to LAST_WEEK. Other dates in the current week map to their weekday.
	 * Then come one, two and three weeks back, and anything older ends in OLD_EVENTS_AGO. For
	 * example, a Wednesday two weeks before today's week lands in TWO_WEEKS_AGO.
	 */
	private CategoryEnum getCategory(Notification notif) {
		Date date = notif.date;
		return isToday(date) ? CategoryEnum.TODAY
				: (isYesterday(date) && Calendar.SUNDAY == getDay(date)) ? CategoryEnum.LAST_WEEK
						: (isCurrentWeek(date) && Calendar.SUNDAY == getDay(date)) ? CategoryEnum.SUNDAY
								: (isCurrentWeek(date) && Calendar.SATURDAY == getDay(date)) ? CategoryEnum.SATURDAY
										: (isCurrentWeek(date) && Calendar.FRIDAY == getDay(date)) ? CategoryEnum.FRIDAY
												: (isCurrentWeek(date) && Calendar.THURSDAY == getDay(date)) ? CategoryEnum.THURSDAY
														: (isCurrentWeek(date) && Calendar.WEDNESDAY == getDay(date)) ? CategoryEnum.WEDNESDAY
																: (isCurrentWeek(date) && Calendar.TUESDAY == getDay(date)) ? CategoryEnum.TUESDAY
																		: (isCurrentWeek(date) && Calendar.MONDAY == getDay(date)) ? CategoryEnum.MONDAY
																				: isLastWeek(date) ? CategoryEnum.LAST_WEEK
																						: isTwoWeeksAgo(date) ? CategoryEnum.TWO_WEEKS_AGO
																								: isThreeWeeksAgo(date) ? CategoryEnum.THREE_WEEKS_AGO
																										: CategoryEnum.OLD_EVENTS_AGO;

	}

	/**
	 * Calendar days match when era, year and day of year are all equal; the time of day is
	 * ignored.
	 */
	private boolean isSameDay(Calendar calendar1, Calendar calendar2) {
		return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
				&& calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2
						.get(Calendar.DAY_OF_YEAR);

	}

	/**
	 * Returns a Calendar.DAY_OF_WEEK value in the default time zone, from SUNDAY (1) to SATURDAY
	 * (7).
	 */
	private int getDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	private boolean isToday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Date today = new Date();

		Calendar calendarToday = Calendar.getInstance();
		calendarToday.setTime(today);
		return isSameDay(calendar, calendarToday);
	}

	private boolean isYesterday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Date today = new Date();

		Calendar calendartoday = Calendar.getInstance();
		calendartoday.setTime(today);
		// Subtracting through Calendar rolls over month and year boundaries, so the first day of a
		// year still finds the last day of the previous year.
		calendartoday.add(Calendar.DATE, -1);
		return isSameDay(calendar, calendartoday);
	}

	private boolean isCurrentWeek(Date date) {
		return checkWeek(date, 0);
	}

	private boolean isLastWeek(Date date) {
		return checkWeek(date, 1);
	}

	private boolean isTwoWeeksAgo(Date date) {
		return checkWeek(date, 2);
	}

	private boolean isThreeWeeksAgo(Date date) {
		return checkWeek(date, 3);
	}

	/**
	 * Shifts the date forward by step weeks, then matches the week's first day against today's.
	 * Example: a date in week 10 with step 1 lands in week 11, so it matches when today is in week
	 * 11 of the same year.
	 */
	private boolean checkWeek(Date date, int step) {
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.WEEK_OF_YEAR, step);

		Calendar calendartoday = Calendar.getInstance();
		calendartoday.setTime(today);
		// Both calendars are moved to the first day of their week, which depends on the default
		// locale, so two dates in the same calendar week become the same day; isSameDay then
		// compares them by era, year and day of year.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		calendartoday.set(Calendar.DAY_OF_WEEK, calendartoday.getFirstDayOfWeek());
		return isSameDay(calendar, calendartoday);
	}

	@SuppressWarnings("unused")
	private boolean isLastMonth(Date date) {
		return checkMonth(date, 1);
	}

	@SuppressWarnings("unused")
	private boolean isTwoMonthesAgo(Date date) {
		return checkMonth(date, 2);
	}

	private boolean checkMonth(Date date, int step) {
		Date today = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, step);
		int monthNum = calendar.get(Calendar.MONTH);

		calendar.setTime(today);
		int todayMonthNum = calendar.get(Calendar.MONTH);
		return todayMonthNum == monthNum;

	}

	/**
	 * Task in charge of loading the list of notifications
	 */
	private class LoadNotificationsAsyncTask extends
			BasicAsyncTask<Void, Void, Void> {

		/**
		 * The clear and the refill happen under one lock, so refreshList and the acknowledge-all
		 * copy never see a half-filled list.
		 */
		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			synchronized (notifications) {
				notifications.clear();
				if (securityFilter) {
					notifications.addAll(manager.getBusinessService(
							NotificationService.class)
							.getSecurityNotifications());
				} else {
					notifications.addAll(manager.getBusinessService(
							NotificationService.class).getNotications());
				}
				return null;
			}
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// The empty view is set before the model is published, so an empty result shows the
			// empty placeholder.
			notificationListView.setEmptyView(getView().findViewById(
					R.id.empty_list_view));
			refreshList();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// On failure the list keeps its previous contents and an error dialog is shown
			// instead.
			showErrorDialog(ctx);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}

	/**
	 * Retryable task fetching the list of notifications
	 */
	private class RetryableLoadNotificationsAsyncTask extends
			RetryableAsyncTask<Void, LoadNotificationsAsyncTask> {

		@Override
		protected LoadNotificationsAsyncTask instanciateTask(Void... params) {
			return new LoadNotificationsAsyncTask();
		}
	}

	/**
	 * Call before the load runs, for example right after newInstance; an already running load
	 * keeps the value it read.
	 */
	public void setSecurityFilter(boolean securityFilter) {
		this.securityFilter = securityFilter;
	}
}
