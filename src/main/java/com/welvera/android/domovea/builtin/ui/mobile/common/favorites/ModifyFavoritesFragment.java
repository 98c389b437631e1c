/*
 * Lets the user edit favorites: reorder them by dragging, delete them row by row, or open the add
 * flow from a header row. onCreateView builds the list, header and drag listeners. onManagerReady
 * creates the adapter, fetches the services and the default group id, wires the header and loads
 * the list, and refreshList runs again on restart. Each loaded row gets a removal command that
 * calls the service and then updates the adapter. Drags, intercepted touches and pausing close any
 * open delete button. setAddToFavoriteNavigationAction must be called before the add row is used.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fragment used to modify the favorites list.
 */
public class ModifyFavoritesFragment extends ImageWorkerDomoveaFragment implements DragSortListView.TouchInterceptor {
	
	/** The log tag. */
	private static final String TAG = ModifyFavoritesFragment.class.getName();

	/**
	 * Holds the ids of every ItemTypeEnum value, so favorites of all item types are loaded.
	 */
	private static final List<Integer> TYPES = new ArrayList<Integer>();
	static {
		for (ItemTypeEnum itemType : ItemTypeEnum.values()) {
			TYPES.add(itemType.id);
		}
	}
	
	/**
	 * Runs when the add row is tapped and eligible favorites exist; if it was never set, that tap
	 * throws IllegalStateException.
	 */
	private Runnable addToFavoriteNavigationAction;
	
	/** Header view holding the add button. */
	private View headerView;
	
	/** Adapter of the list view. */
	private ModifyFavoritesAdapter modifyFavoriteAdapter;
	
	/** Handler used to handle the Ui update. */
	private final Handler handler = new Handler();
	
	/** The favorites business service. */
	private FavoriteService favoriteService = null;

	private SettingsService settingsService = null;
	
	/**
	 * Leaves the delete mode when a drag starts.
	 */
	private DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
		
		@Override
		public void drag(int from, int to) {
			// The from and to positions are ignored; any drag closes the open row.
			modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
		}
	};
	
	/**
	 * Moves the dropped favorite to its new position.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// The service is set only in onManagerReady, so drops before that are ignored.
			if (favoriteService != null) {
				ModifyFavoriteModel modifyFavoriteModel = (ModifyFavoriteModel) modifyFavoriteAdapter.getItem(from);
				try {
					// Positions are sent shifted by one: a drag from index 0 to 2 is sent as 1 and
					// 3.
					favoriteService.changePosition(modifyFavoriteModel.dataObject, from+1, to+1);
					// The local list is reordered only after the service call succeeds; on
					// NotConnectedException it stays as it was.
					modifyFavoriteAdapter.dataObjectList.remove(modifyFavoriteModel);
					modifyFavoriteAdapter.dataObjectList.add(to, modifyFavoriteModel);
					modifyFavoriteAdapter.notifyDataSetChanged();
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e); //$NON-NLS-1$
				}
			}			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.mobile_common_favorites_modifyfavoriteslistfragment,
				null);
		DragSortListView list = (DragSortListView) v.findViewById(R.id.modifyFavoritesListView);

		list.setDragListener(dragListener);
		list.setDropListener(dropListener);

		// The header reuses the cell layout with the device part hidden and the add item shown.
		headerView = inflater.inflate(
				R.layout.mobile_common_favorites_modifyfavorites_cell, null);
		// hide the layout
		headerView.findViewById(R.id.device_layout).setVisibility(View.GONE);
		headerView.findViewById(R.id.add_item).setVisibility(View.VISIBLE);
		headerView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
		((ImageView) headerView.findViewById(R.id.action_image))
				.setImageResource(R.drawable.buttons_b_add);
		// The header is added before onManagerReady sets the adapter, and it shifts child indexes,
		// which handleCellSwipe accounts for.
		list.addHeaderView(headerView);
		// The list consults cancelTouch before handling a touch.
		list.setTouchInterceptor(this);
		
		return v;
	}

	/**
	 * onManagerReady
	 */
	@Override
	protected void onManagerReady() {
		ListView listView = (ListView) getView().findViewById(
				R.id.modifyFavoritesListView);
		modifyFavoriteAdapter = new ModifyFavoritesAdapter(this.ctx,
				new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver),
				listView);
		listView.setAdapter(modifyFavoriteAdapter);
		listView.setOnItemClickListener(modifyFavoriteAdapter);

		favoriteService = manager
				.getBusinessService(FavoriteService.class);

		settingsService = manager.getBusinessService(SettingsService.class);

		// Stays 0 if the settings call fails.
		int tempDefaultGroupId = 0;
		try {
			tempDefaultGroupId = settingsService.getDefaultGroupId();
		} catch (NotConnectedException e) {
			Log.e(TAG,"Not connected",e);
		}
		final int defaultGroupId = tempDefaultGroupId;
		
		// handles the clicks on the add button
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The work is posted to the handler instead of running inside the click callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// While a row is open, tapping add only closes it.
						if (!modifyFavoriteAdapter.isInDeleteMode()) {
							try {
								ItemsService itemsService = ModifyFavoritesFragment.this.manager.getBusinessService(ItemsService.class);
								// With no eligible favorites, a dialog is shown instead of
								// navigating.
								if (favoriteService.getEligibleFavorites(
										false, true, defaultGroupId).size() == 0) {
									AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
											ModifyFavoritesFragment.this.getActivity());
									dlgAlert.setTitle(R.string.favorites_key);
									dlgAlert.setMessage(R.string.favorites__no_elements_key);
									dlgAlert.setPositiveButton(R.string.ok_key,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									dlgAlert.setCancelable(false);
									dlgAlert.create().show();
								} else {
									// Navigate to the screen adding favorites
									if (addToFavoriteNavigationAction != null) {
										addToFavoriteNavigationAction.run();
									} else {
										// This exception is not caught by the
										// NotConnectedException handler below.
										throw new IllegalStateException("addToFavoriteNavigationAction not define");
									}
								};
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e); //$NON-NLS-1$
							}
						} else {
							modifyFavoriteAdapter
									.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
						}
					}
				});
			}
		});

		refreshList();
	}

	/**
	 * onRestartAndManagerReady
	 */
	@Override
	public void onRestartAndManagerReady() {
		refreshList();
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		// The adapter exists only once the manager is ready, so this guards against closing rows
		// before that.
		if (isManagerReady()) {
			modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
		}
		super.onPause();
	}
	
	/**
	 * Loads the favorites and fills the list.
	 */
	private void refreshList() {
		// The removal commands capture this local service.
		final FavoriteService favoriteService = manager
				.getBusinessService(FavoriteService.class);
		ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);
		List<DataObject> devicesTemp = Collections.emptyList();
		// It stays null when a call fails, but devicesTemp is then empty, so the loop never reads
		// it.
		Map<DataObject, List<Group>> groupsDataObjectMap = null;
		try {
			devicesTemp = favoriteService.getFavoriteChildren(TYPES);
			groupsDataObjectMap = itemsService
					.getDirectParents(devicesTemp, true);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e); //$NON-NLS-1$
			// This resets the list even if getFavoriteChildren succeeded and only getDirectParents
			// failed.
			devicesTemp = Collections.emptyList();
		}
		
		List<ModifyFavoriteModel> models = new ArrayList<ModifyFavoriteModel>();
		for (final DataObject obj : devicesTemp) {
			final ModifyFavoriteModel model = new ModifyFavoriteModel();
			model.dataObject = obj;
			model.directParents = groupsDataObjectMap.get(obj);
			// The command closes the open row, removes the favorite through the service, then
			// drops this model from the adapter; if the service fails, the row stays.
			model.command = new Runnable() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
								favoriteService.removeFavorite(obj);
								modifyFavoriteAdapter.dataObjectList.remove(model);
								modifyFavoriteAdapter.notifyDataSetChanged();
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e); //$NON-NLS-1$
							}
						}
					});
				}
			};
			models.add(model);
		}
		// Replaces the adapter's rows with the freshly built models.
		modifyFavoriteAdapter.setModel(models);
	}

	/**
	 * Leaves the delete mode instead of handling the touch.
	 *
	 * @return true if the touch was cancelled
	 */
	@Override
	public boolean cancelTouch() {
		// While a row is open, the touch is consumed to close it.
		if (modifyFavoriteAdapter.isInDeleteMode()) {
			modifyFavoriteAdapter.handleCellSwipe(ModifyFavoritesAdapter.NO_DELETE_MODE);
			return true;
		}
		return false;
	}

	public void setAddToFavoriteNavigationAction(
			Runnable addToFavoriteNavigationAction) {
		this.addToFavoriteNavigationAction = addToFavoriteNavigationAction;
	}
}
