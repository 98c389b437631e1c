/*
 * Shows the house statuses as a selectable list that sends a status change when an entry is used.
 * Once the manager is ready, onManagerReady registers a status listener, builds one
 * HouseStatusModel per house-status item, sorts the models and hands them to a StatusesAdapter. A
 * StatusHandlerPattern bound to the same listener then updates each model's selection from
 * incoming StatusHouse values and pushes the same list back to the adapter. The models list is
 * shared by the adapter and the handler callbacks. actionOnItemClick is only read when an item is
 * clicked, so its setter can run before or after onManagerReady.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandHouseStatus;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.status.StatusesAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.RoundedRectListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for HouseStatus screen.
 * 
 */
public class HouseStatusFragment extends StatusListenerDomoveaFragment {
	
	//////////////////// properties
	
	private Runnable actionOnItemClick;

	/**
	 * Stored for later: the adapter's click callback reads this field on each click, and null
	 * means no extra action.
	 */
	public void setActionOnItemClick(Runnable actionOnItemClick) {
		this.actionOnItemClick = actionOnItemClick;
	}

	public static HouseStatusFragment newInstance() {
		return new HouseStatusFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_status_housestatuslistfragment, null);
	
	}

	@Override
	protected void onManagerReady() {
		final StatusService statusService = manager.getBusinessService(StatusService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		
		// register status
		final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(connectionService.getCurrentServerIdentifier(), statusService);
		// The listener is registered before the handler is bound to it at the end of this method,
		// so status updates reach the models.
		this.registerStatusListener(statusListener, statusService);

		// fill model
		List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);
		// test command rights
		if (dataObjectList.size() > 0) {
			// Rights are judged by the first item alone. If it lacks command rights, the whole
			// list is greyed and stops taking clicks. An empty item list skips this check.
			if ( ! RightsUtils.hasCommandRight(dataObjectList.get(0)) ) {
				// disable listview
				RoundedRectListView listView = (RoundedRectListView) getView().findViewById(R.id.statusListView);
				listView.setDisabledStyle();
				listView.setEnabled(false);
			}
		}
		// get the house status list
		final List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();
		for(DataObject obj : dataObjectList) {
		    final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);
		    HouseStatusModel model = new HouseStatusModel();
		    model.houseStatus = status;
            // A name that isDefault accepts is shown as the translated status name. Any other
            // object name, such as a user's own label, is shown as it stands.
            model.label = (status.isDefault(obj.objectName) ? getString(status.getNameId()) : obj.objectName);
            model.defaultImageId = status.getBlackImageId();
            model.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
            model.iconPath = obj.iconPath;
            // The command captures this item's status but reads the server identifier only when it
            // runs, so it targets the server that is current at click time.
            model.command = new Runnable() {
               public void run() {
                   CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
               }
            };
            
		    models.add(model);
		}
		// sort the list by the name
		Collections.sort(models, new Comparator<HouseStatusModel>() {
            public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
                return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
            }
		});
		
		// display
		final ListView houseStatusListView = (ListView) getView().findViewById(R.id.statusListView);
		final StatusesAdapter statusAdapter = new StatusesAdapter(ctx, new Runnable() {
			public void run() {
				if (actionOnItemClick != null) {
					actionOnItemClick.run();
				}
			}
		});
		houseStatusListView.setAdapter(statusAdapter);
		// The same adapter object also serves as the item click listener.
		houseStatusListView.setOnItemClickListener(statusAdapter);
		// The empty view appears when no models were built, for example when there are no
		// house-status items.
		houseStatusListView.setEmptyView(getView().findViewById(R.id.empty_list_view));
		statusAdapter.setModel(models);
		
        // listen to changes
		StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                // do nothing
            }
            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
			    for(HouseStatusModel model : models) {
			        // Each model is marked selected only if its status equals the reported one,
			        // and every other model is cleared.
			        model.isSelected = model.houseStatus.equals(status.status);
			    }
			    statusAdapter.setModel(models);
			}
			@Override
			protected void handleDefaultStatus(Void holder) {
                // With no status reported, no entry stays selected.
                for(HouseStatusModel dto : models) {
                    dto.isSelected = false;
                }
                statusAdapter.setModel(models);
			}
    	};
    	// A null holder matches the Void holder type the handler was declared with.
    	statusHandler.bind(statusService, statusListener, connectionService.getCurrentServerIdentifier(), getView(), null);
	}

}
