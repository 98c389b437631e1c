/*
 * Modal popup that lists the house statuses the user can pick and marks the active one.
 * onManagerReady loads the house status items and turns each one into a HouseStatusModel with a
 * label, an icon and a command that sends that status to the current server. It sorts the models
 * and hands them to a StatusesAdapter. A status listener bound through StatusHandlerPattern then
 * updates which model is selected whenever a house status arrives, and it pushes the same list to
 * the adapter again.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.status.StatusesAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.RoundedRectListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HouseStatusFragment extends DomoveaTabletActionBarModalPopupFragment
{
	/**
	 * May be null. The adapter's Runnable checks it each time it runs, so a value set after
	 * onManagerReady still takes effect.
	 */
	private Runnable actionOnItemClick;

	public void setActionOnItemClick(Runnable actionOnItemClick)
	{
		this.actionOnItemClick = actionOnItemClick;
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub)
	{
		viewStub.setLayoutResource(R.layout.mobile_common_status_housestatuslistfragment);
		return viewStub.inflate();
	}

	public static HouseStatusFragment newInstance()
	{
		return new HouseStatusFragment();
	}

	@Override
	protected void onManagerReady()
	{
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final CommandService commandService = manager.getBusinessService(CommandService.class);
		final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(connectionService.getCurrentServerIdentifier(), statusService);
		// The same listener is later given to the status handler, so incoming statuses reach it.
		registerStatusListener(statusListener, statusService);

		List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);

		// Rights are checked on the first item only and applied to the whole list. With no items,
		// the list stays enabled and the empty view shows.
		if (dataObjectList.size() > 0 && !RightsUtils.hasCommandRight(dataObjectList.get(0)))
		{
			RoundedRectListView listView = (RoundedRectListView) getView().findViewById(R.id.statusListView);
			listView.setDisabledStyle();
			listView.setEnabled(false);
		}

		final List<HouseStatusModel> models = new ArrayList<>();
		for (DataObject obj : dataObjectList)
		{
			final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);

			final HouseStatusModel model = new HouseStatusModel();
			model.houseStatus = status;
			// If the item's name is the status's default name, the localized name is shown;
			// otherwise the name stored on the item is kept.
			model.label = status.isDefault(obj.objectName) ? getString(status.getNameId()) : obj.objectName;
			model.defaultImageId = status.getBlackImageId();
			model.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
			model.iconPath = obj.iconPath;
			// Each row captures its own final status. The server identifier is read when the
			// command runs, so the status goes to whichever server is current at that moment.
			model.command = new Runnable()
			{
				@Override
				public void run()
				{
					CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
				}
			};
			models.add(model);
		}

		// Sorted by the status's local name, not by the displayed label, so renaming an item does
		// not change the order. String.compareTo is case-sensitive.
		Collections.sort(models, new Comparator<HouseStatusModel>()
		{
			@Override
			public int compare(HouseStatusModel lhs, HouseStatusModel rhs)
			{
				return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
			}
		});
		ListView houseStatusListView = (ListView) getView().findViewById(R.id.statusListView);
		final StatusesAdapter statusAdapter = new StatusesAdapter(ctx, new Runnable()
		{
			@Override
			public void run()
			{
				if (actionOnItemClick != null)
				{
					actionOnItemClick.run();
				}
			}
		});
		houseStatusListView.setAdapter(statusAdapter);
		houseStatusListView.setOnItemClickListener(statusAdapter);
		// The empty view replaces the list when models is empty.
		houseStatusListView.setEmptyView(getView().findViewById(R.id.empty_list_view));
		statusAdapter.setModel(models);

		// The holder type is Void because no row views are recycled here, which is why
		// handleHolderRecycling does nothing.
		StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(Void holder)
			{

			}

			@Override
			protected void handleStatus(Void holder, StatusHouse status)
			{

				for (HouseStatusModel model : models)
				{
					// Only models whose status equals the received one are selected; if none
					// matches, no row is marked.
					model.isSelected = model.houseStatus.equals(status.status);
				}
				// The same list is passed again so that the adapter redraws the new selection.
				statusAdapter.setModel(models);
			}

			@Override
			protected void handleDefaultStatus(Void holder)
			{

				for (HouseStatusModel model : models)
				{
					// With no known house status, every selection is cleared.
					model.isSelected = false;
				}
				statusAdapter.setModel(models);
			}
		};
		// Bound to the current server with a null holder, which fits the Void holder type.
		statusHandler.bind(statusService, statusListener, connectionService.getCurrentServerIdentifier(), getView(), null);
	}
}
