/*
 * Shows a right-side panel of house statuses and keeps the check mark in step with the current
 * house status on the server. Once the manager is ready, it gets the status and connection
 * services and registers a subset status listener for the current server. It then binds a
 * StatusHandlerPattern whose callbacks rewrite isSelected on each model and push the list into the
 * adapter. A reported status marks each model whose houseStatus equals it, and the default case
 * clears every mark. With no adapter, as after system re-creation, the first callback dismisses
 * the panel instead.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;

import java.util.ArrayList;
import java.util.List;

public class RightListHouseStatusContextFragment
		extends RightListPanelContextFragment<HouseStatusModel> {

	/**
	 * Creates a new fragment for the given adapter and house status models.
	 */
	public static RightListHouseStatusContextFragment newInstance(RightHouseStatusListViewAdapter rightListViewAdapter, List<HouseStatusModel> selectedRuleModel) {
		return new RightListHouseStatusContextFragment(rightListViewAdapter, selectedRuleModel);
	}

	/**
	 * These same objects are handed to the adapter through setModel on each update, and their
	 * isSelected flags are rewritten in place.
	 */
	private final List<HouseStatusModel> houseStatusModelList;

	/**
	 * For the system, which re-creates a shown panel (rotation, process restore) this way. The
	 * adapter stays null and the list empty, so the panel closes once the manager is ready.
	 */
	public RightListHouseStatusContextFragment() {
		this(null, new ArrayList<HouseStatusModel>());
	}

	public RightListHouseStatusContextFragment(RightHouseStatusListViewAdapter adapter, List<HouseStatusModel> houseStatusModelList) {
		super(adapter);
		this.houseStatusModelList = houseStatusModelList;
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		final StatusService statusService = manager.getBusinessService(StatusService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

		final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(connectionService.getCurrentServerIdentifier(), statusService);
		registerStatusListener(statusListener, statusService);

		// pattern instance to handle the status
		StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandlerPattern;
		statusHandlerPattern = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(Void model) {
				// nothing
			}

			@Override
			protected void handleStatus(Void model, StatusHouse status) {
				for (HouseStatusModel houseStatusModel : houseStatusModelList) {
					// Matching uses equals. For example, with models A, B and C and a reported
					// status of B, only B is marked; if several models share B, all of them are.
					houseStatusModel.isSelected = houseStatusModel.houseStatus.equals(status.status);
				}
				// The flags are written before this check, so the models change even when the
				// panel then closes.
				if (adapter == null) {
					dismiss();
					return;
				}
				((RightHouseStatusListViewAdapter) adapter).setModel(houseStatusModelList);
			}

			@Override
			protected void handleDefaultStatus(Void model) {
				for (HouseStatusModel houseStatusModel : houseStatusModelList) {
					houseStatusModel.isSelected = false;
				}
				if (adapter == null) {
					dismiss();
					return;
				}
				((RightHouseStatusListViewAdapter) adapter).setModel(houseStatusModelList);
			}
		};

		// The two trailing nulls fit the Void model type; statuses are bound for the server
		// identifier that is current at this moment.
		statusHandlerPattern.bind(statusService, statusListener,
				connectionService.getCurrentServerIdentifier(), null, null);
		rightPanelListView.setTitleText(R.string.builtin_house_status);
	}
}
