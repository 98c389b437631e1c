/*
 * Displays notifications, each built into a numbered cell of a layout chosen by the caller, and
 * opens a detail dialog for the one tapped. newInstance stores the list and the layout id in the
 * arguments, onCreate reads them back, and onCreateView inflates that layout. Once the manager is
 * ready, onManagerReady registers the security notification worker, builds one
 * NotificationViewBuilder per notification and inflates each into the ViewStub with id cell_1,
 * cell_2 and so on. A click picks the dialog from the notification type and, when the host is a
 * NotificationActivity, records it there as the current notification.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.notifications.NotificationDialogFragmentFactory;
import com.welvera.android.domovea.builtin.ui.common.support.activity.NotificationActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public class AbstractNotificationFragment extends SecurityNotificationListenerDomoveaFragment {

	// Constants
	protected final static String BUNDLE_OBJECT_LIST = "ObjectList";
	protected final static String BUNDLE_LAYOUT_ID = "LayoutId";

	// Fields params
	private List<Notification> notifications;
	/**
	 * Both are set in onCreate; if the arguments lack the list key they keep null and 0.
	 */
	private int layoutResourceId;

	/**
	 * Storing the data in the arguments bundle lets the system hand it back when it re-creates the
	 * fragment.
	 */
	public static AbstractNotificationFragment newInstance(ArrayList<Notification> dataObjectList, int layoutResourceId) {

		AbstractNotificationFragment fragment = new AbstractNotificationFragment();

		Bundle args = new Bundle();

		args.putParcelableArrayList(BUNDLE_OBJECT_LIST, dataObjectList);
		args.putInt(BUNDLE_LAYOUT_ID, layoutResourceId);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		// The layout id is read only along with the list, so an argument bundle without the list
		// leaves both fields at their defaults.
		if (b.containsKey(BUNDLE_OBJECT_LIST)) {

			notifications = b.getParcelableArrayList(BUNDLE_OBJECT_LIST);
			layoutResourceId = b.getInt(BUNDLE_LAYOUT_ID);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(getLayoutResourceId(), null);
	}

	@Override
	protected void onManagerReady() {

		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);

		// Unregistering before registering makes each run of onManagerReady start a fresh
		// registration with the current service.
		unregisterSecurityNotificationWorker();
		registerSecurityNotificationWorker(notificationService);

		final List<NotificationViewBuilder> notificationViewBuilders = new ArrayList<NotificationViewBuilder>(
				notifications.size());

		for (final Notification notification : notifications) {
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogDomoveaFragment notifFragment;
					// BASIC and EXTENDED both open the simple dialog, and the doorphone types pass
					// false flags. An unlisted type throws IllegalStateException when tapped, not
					// while the cells are built.
					switch (notification.notificationType) {
					case BASIC_NOTIFICATION:
						notifFragment = NotificationDialogFragmentFactory
								.newSimpleNotificationDialogFragment(ctx,
										notification);
						break;
					case EXTENDED_NOTIFICATION:
						notifFragment = NotificationDialogFragmentFactory
								.newSimpleNotificationDialogFragment(ctx,
										notification);
						break;
					case DOORPHONE_NOTIFICATION:
						notifFragment = NotificationDialogFragmentFactory
								.newDoorphoneNotificationDialogFragment(ctx,
										notification, false, false);
						break;
					case DOORPHONE_SIP_NOTIFICATION:
						notifFragment = NotificationDialogFragmentFactory
								.newSipDoorphoneNotificationDialogFragment(
										ctx, notification, false);
						break;
					case SECURITY_NOTIFICATION:
						notifFragment = SecurityNotificationDetailFragment
								.newInstance(notification);
						break;
					default:
						throw new IllegalStateException(
								"Unhandled notificationType : "
										+ notification.notificationType);
					}

					// A null from the factory shows nothing and records nothing in the activity.
					if (notifFragment != null) {
						notifFragment.show(getActivity()
										.getSupportFragmentManager(),
								"notifFragment");

						Activity a = getActivity();
						if (a instanceof NotificationActivity) {
							((NotificationActivity) a)
									.setCurrentNotification(notification,
											notifFragment);
						}
					}
				}
			};

			Camera camera = null;
			// A camera is looked up only for a non-empty URN; otherwise the builder gets null.
			if (notification.cameraUrn != null
					&& notification.cameraUrn.length() != 0) {
				camera = itemsService.getCameraByUrn(notification.cameraUrn);
			}
			notificationViewBuilders.add(new NotificationViewBuilder(
					notification, ctx.getApplicationContext().getResources(),
					clickListener, camera, resourceService, archivesWorker));
		}

		// Cells are matched by position: builder i goes into the stub with id cell_(i+1), so the
		// third notification fills cell_3. The layout needs a cell_N stub for each notification.
		for (int i = 0; i < notificationViewBuilders.size(); ++i) {
			int cell_id = getResources().getIdentifier("cell_" + (i + 1), "id", getActivity().getPackageName());

			ViewStub stub = (ViewStub) getView().findViewById(cell_id);
			buildCell(getLayoutInflater(savedInstanceState), stub, notificationViewBuilders.get(i));
		}
	}

	/**
	 * Public and overridable; by default it returns the id from the arguments, or 0 when none was
	 * given.
	 */
	public int getLayoutResourceId() {

		return layoutResourceId;
	}

	public void buildCell(LayoutInflater inflater, ViewStub viewStub, NotificationViewBuilder viewBuilder) {

		// A null builder is skipped and its stub stays uninflated; otherwise the builder fills its
		// cell through the stub.
		if (viewBuilder != null) {
			viewBuilder.prepareCellListView(inflater, viewStub);
		}
	}

}
