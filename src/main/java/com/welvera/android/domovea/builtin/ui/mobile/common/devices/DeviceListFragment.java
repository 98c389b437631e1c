/*
 * Shows a list of data objects, taken either from a group (its direct children of four types, or
 * all children filtered by category) or from a list passed in directly. It builds one row model
 * per item and binds the rows to a list that has an empty view. Creation arguments are checked in
 * onCreate. The list itself is built in refresh, which runs once the manager is ready and again
 * after each wrapped swipe action. Refresh also wires the optional command and others buttons,
 * replaces the status, resource and security-notification listeners, and restores the state saved
 * by onSaveInstanceState.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeActionBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.CommandButtons;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.others.OthersMenuFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.ViewBuilderFactoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class DeviceListFragment extends SecurityNotificationListenerDomoveaFragment {

	private static final String TAG = DeviceListFragment.class.getSimpleName();

	/**
	 * Bundle keys under which onSaveInstanceState stores the list scroll state and the adapter's
	 * selected and swiped row positions. Refresh reads them back with the same keys.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String SELECTED_ITEM_POSITION = "selectedItemPosition";
	private static final String DELETED_ITEM_POSITION = "deletedItemPosition";

	private ListView dataObjectListView;
	private View emptyView;
	private DevicesAdapter adapter;
	private Handler handler;
	/**
	 * Copied from the ShowCommandButtons argument in onCreate. When it is false, the command bar
	 * is hidden and refresh sets none of its actions.
	 */
	private boolean showCommandButtons;
	private CommandButtons commandButtons;

	/**
	 * Read from a boolean resource in onCreate. In refresh it picks either the tablet or the
	 * smartphone row factory.
	 */
	private boolean tabletDevicesActivated;

	/**
	 * Group-based factory. The category filter may be null, which refresh treats as no filter. The
	 * order type is stored as its enum ordinal, so refresh decodes it through values() and needs
	 * the same declaration order; orderType must not be null because ordinal() is called on it.
	 */
	public static DeviceListFragment newInstance(Group group, ArrayList<Integer> categoriesFilter, boolean showCommandButtons, DeviceOrderType orderType) {
		DeviceListFragment f = new DeviceListFragment();

		Bundle args = new Bundle();
		args.putParcelable("Group", group);
		args.putBoolean("ShowCommandButtons", showCommandButtons);
		args.putIntegerArrayList("categoriesFilter", categoriesFilter);
		args.putInt("OrderType", orderType.ordinal());
		f.setArguments(args);

		return f;
	}

	/**
	 * List-based variant. It sets no Group key, so refresh takes the DataObjectList branch.
	 * CommandGroup is stored only when one is given, and it then becomes the command button's
	 * target.
	 */
	private static DeviceListFragment newInstance(ArrayList<DataObject> dataObjectList, boolean showCommandButtons,
			Group commandGroup) {
		DeviceListFragment f = new DeviceListFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList("DataObjectList", dataObjectList);
		args.putBoolean("ShowCommandButtons", showCommandButtons);
		if (commandGroup != null) {
			args.putParcelable("CommandGroup", commandGroup);
		}
		f.setArguments(args);

		return f;
	}

	/**
	 * Copies the list into an ArrayList because Bundle.putParcelableArrayList accepts only that
	 * type.
	 */
	public static DeviceListFragment newInstance(List<DataObject> dataObjectList, boolean showCommandButtons, Group commandGroup) {
		return newInstance(new ArrayList<DataObject>(dataObjectList), showCommandButtons, commandGroup);
	}
	
	/**
	 * Starts as EMPTY, which the adapter reads as swipe disabled. The field is read each time
	 * refresh builds the rows, so setSwipeActionBuilder must run before the refresh that should
	 * use it.
	 */
	private SwipeActionBuilder swipeActionBuilder = SwipeActionBuilder.EMPTY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here so that it is bound to the thread running onCreate. createRefreshRunnable
		// uses it to post refresh back to that thread.
		handler = new Handler();

		Bundle b = getArguments();
		if (b != null) {
			if (!b.containsKey("ShowCommandButtons")) {
				throw new IllegalStateException("DeviceListFragment need an Intent with ShowCommandButtons argument");
			}
			showCommandButtons = b.getBoolean("ShowCommandButtons");
		} else {
			throw new IllegalStateException("DeviceListFragment no arguments found");
		}

		tabletDevicesActivated = getResources().getBoolean(R.bool.tabletDevicesActivated);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_devices_devicelistfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		commandButtons = (CommandButtons) view.findViewById(R.id.command_buttons);
		dataObjectListView = (ListView) view.findViewById(R.id.dataobject_list);
		emptyView = view.findViewById(R.id.empty_list_view);
		if (!showCommandButtons) {
			commandButtons.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onManagerReady() {
		refresh();
	}

	@Override
	protected void onRestartAndManagerReady() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds everything shown: it picks the items from the arguments, configures the command
	 * buttons, swaps the listeners, builds one row model per item and sets a new adapter. It can
	 * run several times for the same fragment, so each registration below is preceded by its
	 * unregistration.
	 */
	private void refresh() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		CommandService commandService = manager.getBusinessService(CommandService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		HistoryService historyService = manager.getBusinessService(HistoryService.class);
		DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);

		List<DataObject> dataObjectList;
		final Bundle b = getArguments();
		// A filter counts only when the key exists and holds a non-null list, since the group
		// factory may store null.
		boolean hasCategoryFilter = b.containsKey("categoriesFilter") && b.getIntegerArrayList("categoriesFilter") != null;
		if (b.containsKey("Group")) {
			Group group = b.getParcelable("Group");
			DeviceOrderType orderType = DeviceOrderType.NONE;
			if (b.containsKey("OrderType")) {
				// Decodes the ordinal written by newInstance. NONE is kept when no order type was
				// stored.
				orderType = DeviceOrderType.values()[b.getInt("OrderType", 0)];
			}
			// With a filter, the items from getAllChildren are kept or dropped by category, and
			// orderType is not applied on this path.
			if (hasCategoryFilter) {
				ArrayList<Integer> categoriesInt = b.getIntegerArrayList("categoriesFilter");
				List<DataObject> fullDataObjectList = itemsService.getAllChildren(group);
				dataObjectList = filterDataObjectListByCategory(fullDataObjectList, categoriesInt);
			} else {
				// item types of the direct children to display
				List<Integer> typeList = new ArrayList<Integer>();
				// Without a filter, only direct children of these four types are listed, in the
				// order requested by orderType.
				typeList.add(DataObjectTypeEnum.GROUP);
				typeList.add(DataObjectTypeEnum.DEVICE);
				typeList.add(DataObjectTypeEnum.CAMERA);
				typeList.add(DataObjectTypeEnum.SEQUENCE);
				dataObjectList = itemsService.getDirectChildren(group, typeList, orderType);
				// Example: customOrder "12;5;x;7" with children 5, 7, 9 and 12 gives 12, 5, 7,
				// then 9 appended at the end. The token "x" fails to parse, is logged and is
				// skipped.
				if (orderType == DeviceOrderType.DEVICE && group.customOrder != null) {
					// sort the children following the ids of the group custom order, unlisted ones are appended
					SparseArray<DataObject> dataObjectSparse = new SparseArray<DataObject>(dataObjectList.size());
					for (DataObject dataObject : dataObjectList) {
						dataObjectSparse.put(dataObject.id, dataObject);
					}
					String[] idsArray = group.customOrder.split(";");
					int position = 0;
					List<DataObject> dataObjectsOrderedList = new ArrayList<DataObject>(dataObjectList.size());
					for (String idStr : idsArray) {
						// -1 remains after a parse failure, so the id > 0 test below skips bad
						// tokens as well as zero and negative ids.
						int id = -1;
						try {
							id = Integer.parseInt(idStr);
						} catch (Exception e) {
							Log.w(TAG, "Inconsistent id received : " + idStr, e);
						}
						if (id > 0) {
							DataObject dataObject = dataObjectSparse.get(id);
							if (dataObject != null) {
								// Removing each matched child leaves only the unlisted children in
								// dataObjectList. These are appended after the ordered ones, in
								// their original order.
								dataObjectList.remove(dataObject);
								dataObjectsOrderedList.add(position, dataObject);
								position++;
							}
						}
					}
					if (!dataObjectList.isEmpty()) {
						dataObjectsOrderedList.addAll(dataObjectList);
					}
					dataObjectList = dataObjectsOrderedList;
				}
			}
		} else if (b.containsKey("DataObjectList")) {
			dataObjectList = b.getParcelableArrayList("DataObjectList");
		} else {
			throw new IllegalStateException("DeviceListFragment need an Intent with a Group or a DataObjectList");
		}
		
		// A DevicesActivity host is told about the final list before the rows are built.
		if (getActivity() instanceof DevicesActivity) {
			((DevicesActivity) getActivity()).getDeviceListController().onDevicesListLoaded(dataObjectList);
		}

		if (showCommandButtons) {
			if (settingsService.showFavoritesShortcut()) {
				commandButtons.setFavoriteAction(goToFavoritesAction);
			}

			boolean hasGroup = b.containsKey("Group");
			boolean hasCommandGroup = b.containsKey("CommandGroup");
			// The command target is the Group argument when present, else the CommandGroup from
			// the list factory. Without either, no command action is set.
			if (hasGroup || hasCommandGroup) {
				final Group commandGroup;
				if (hasGroup) {
					commandGroup = b.getParcelable("Group");
				} else {
					commandGroup = b.getParcelable("CommandGroup");
				}
				final boolean hideLightCommand;
				final boolean hideShutterCommand;
				// For a command group or a filtered list, the light and shutter commands are
				// hidden when the shown items hold no lights or no shutters. For a plain group,
				// both commands stay visible.
				if (hasCommandGroup || hasCategoryFilter) {
					final boolean hideCommandLight = !DataObject.containsLights(dataObjectList);
					hideLightCommand = hideCommandLight;

					final boolean hideCommandShutter = !DataObject.containsShutter(dataObjectList);
					hideShutterCommand = hideCommandShutter;
				} else {
					hideLightCommand = false;
					hideShutterCommand = false;
				}
				// The command button gets an action only if the group still has at least one light
				// or shutter command left visible.
				if ((commandGroup.hasLight() && !hideLightCommand) || (commandGroup.hasShutter() && !hideShutterCommand)) {
					commandButtons.setCommandAction(new Runnable() {
						@Override
						public void run() {
							DevicesCommandFragment newFragment = DevicesCommandFragment.newInstance(commandGroup, hideLightCommand,
									hideShutterCommand);
							// The command fragment is added over R.id.frameLayout and the action
							// bar is disabled. The cast requires the host to be a
							// DomoveaSmartphoneActionBarActivity.
							getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, newFragment).show(newFragment).commit();
							((DomoveaSmartphoneActionBarActivity) getActivity()).disableActionBar();
						}
					});
				}
			}

			// The others menu appears when either shortcut setting is on. Categories are offered
			// only for group-based lists, and group is null for list-based ones because
			// Bundle.getParcelable returns null for a missing key.
			if (settingsService.showFavoritesShortcut() || settingsService.showDevicesShortcut()) {
				commandButtons.setOthersAction(new Runnable() {
					@Override
					public void run() {
						boolean categoriesEnabled = b.containsKey("Group");

						ArrayList<Integer> categoriesInt = null;
						if (b.containsKey("categoriesFilter")) {
							categoriesInt = b.getIntegerArrayList("categoriesFilter");
						}

						Group group = b.getParcelable("Group");
						OthersMenuFragment newFragment = OthersMenuFragment.newInstance(categoriesEnabled, group, categoriesInt);
						getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, newFragment).show(newFragment).commit();
						((DomoveaSmartphoneActionBarActivity) getActivity()).disableActionBar();
					}
				});
			}
		}

		// Listeners are replaced, not added, on every refresh. The status listener watches every
		// shown item, while the resource listener watches only IP and PTZ cameras.
		unregisterSecurityNotificationWorker();
		SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);
		
		unregisterStatusListener();
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(filterForStatusListener(dataObjectList), statusService);
		registerStatusListener(statusListener, statusService);
		
		unregisterResourceStatusListener();
		ResourceSubsetListenerImpl resourceListener = new ResourceSubsetListenerImpl(filterForResourceStatusListener(dataObjectList), null);
		registerResourceStatusListener(resourceListener, resourceService);
		// The parent groups of every item are looked up in one call, then passed item by item to
		// the row factory.
		Map<DataObject, List<Group>> groupsDataObjectMap = itemsService.getDirectParents(dataObjectList, true);

		ViewBuilderFactory viewBuilderFactory;
		// Both factories take the same services, listeners and workers; only the tablet flag
		// decides which implementation builds the rows.
		if(tabletDevicesActivated) {
			viewBuilderFactory = new ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(), commandService, statusService, resourceService, statusListener, resourceListener, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper, connectionService, historyService, doorphoneSIPClientService);
		}else {
			viewBuilderFactory = new com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(), commandService, statusService, resourceService, statusListener, resourceListener, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper, connectionService, historyService, doorphoneSIPClientService);
		}
		List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>(dataObjectList.size());
		DataObjectAction dataObjectAction = new DataObjectAction(getActivity());
		for (DataObject dataObject : dataObjectList) {
			// Each item gets its swipe action from the current builder and its click runnable from
			// DataObjectAction.
			SwipeAction swipeAction = swipeActionBuilder.createSwipeAction(dataObject);
			dataObjectViewModelList.add(viewBuilderFactory.createModelViewBuilder(dataObject, groupsDataObjectMap.get(dataObject),
					dataObjectAction.getRunnable(dataObject), swipeAction));
		}
		// Swipe handling is enabled once swipeActionBuilder is no longer EMPTY. This holds after
		// any call to setSwipeActionBuilder, since that method always installs a new wrapper.
		adapter = new DevicesAdapter(ctx, dataObjectViewModelList, dataObjectListView, swipeActionBuilder != SwipeActionBuilder.EMPTY);
		dataObjectListView.setAdapter(adapter);
		dataObjectListView.setItemsCanFocus(false);
		dataObjectListView.setEmptyView(emptyView);

		// Restores the saved scroll state and the selected and swiped positions. Missing positions
		// fall back to NO_SELECTION.
		if (savedInstanceState != null) {
			Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
			if (listState != null) {
				dataObjectListView.onRestoreInstanceState(listState);
			}
			int selectedItemPosition = savedInstanceState.getInt(SELECTED_ITEM_POSITION, CellSwipeHandler.NO_SELECTION);
			int deletedItemPosition = savedInstanceState.getInt(DELETED_ITEM_POSITION, CellSwipeHandler.NO_SELECTION);
			adapter.restoreSelectedItemPosition(selectedItemPosition);
			adapter.restoreSwipedItemPosition(deletedItemPosition);
		}
	}

	/**
	 * Keeps the items whose type's category ordinal appears in categoriesInt, in input order. For
	 * example, a filter of [2] keeps only items whose category has ordinal 2, and an empty filter
	 * yields an empty list.
	 */
	private List<DataObject> filterDataObjectListByCategory(List<DataObject> dataObjectList, ArrayList<Integer> categoriesInt) {
		List<DataObject> filtredDataObjectList = new ArrayList<DataObject>();
		for (DataObject dataObject : dataObjectList) {
			ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
			CategoryEnum cat = type.category;
			if (categoriesInt.contains(cat.ordinal())) {
				filtredDataObjectList.add(dataObject);
			}
		}
		return filtredDataObjectList;
	}

	/**
	 * Converts every item to its BaseIdentifier for the status listener, one per item with no
	 * filtering.
	 */
	private List<BaseIdentifier> filterForStatusListener(List<DataObject> dataObjectList) {
		List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
		for (DataObject dataObject : dataObjectList) {
			filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
		}
		return filtredDataObjectList;
	}
	
	/**
	 * Only IP and PTZ camera items are passed to the resource listener; items of any other type
	 * are dropped.
	 */
	private List<BaseIdentifier> filterForResourceStatusListener(List<DataObject> dataObjectList) {
		List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
		for (DataObject dataObject : dataObjectList) {
			if (dataObject.objectType == ItemTypeEnum.IP_CAMERA.id || dataObject.objectType == ItemTypeEnum.PTZ_CAMERA.id) {
				filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
			}
		}
		return filtredDataObjectList;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (dataObjectListView != null) {
			outState.putParcelable(LIST_STATE_KEY, dataObjectListView.onSaveInstanceState());
		}
		if (adapter != null) {
			outState.putInt(SELECTED_ITEM_POSITION, adapter.getSelectedItemPosition());
			outState.putInt(DELETED_ITEM_POSITION, adapter.getCurrentSwipedItemPosition());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Wraps the given builder so that each SwipeAction it creates has its action replaced by one
	 * that also rebuilds the list. The given builder must return a non-null SwipeAction.
	 */
	public void setSwipeActionBuilder(final SwipeActionBuilder swipeActionBuilder) {
		this.swipeActionBuilder = new SwipeActionBuilder() {
			@Override
			public SwipeAction createSwipeAction(DataObject dataObject) {
				SwipeAction swipeAction = swipeActionBuilder.createSwipeAction(dataObject);
				swipeAction.action = createRefreshRunnable(swipeAction.action);
				return swipeAction;
			}
		};
	}

	/**
	 * Runs the original action first, then posts refresh to handler instead of calling it
	 * directly. The list is therefore rebuilt after the current callback returns, on the handler's
	 * thread.
	 */
	private Runnable createRefreshRunnable(final Runnable swipeActionRunnable) {
		return new Runnable() {
			@Override
			public void run() {
				swipeActionRunnable.run();
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		};
	}

}
