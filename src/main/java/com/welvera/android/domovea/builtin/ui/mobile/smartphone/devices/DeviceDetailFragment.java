/*
 * Shows the detail screen for one device object passed in the fragment arguments. When
 * onManagerReady runs, it fetches the business services from the manager and registers a status
 * listener for the object's identifier and a security notification worker. It feeds them, with the
 * object's direct parent groups, into a ViewBuilderFactoryImpl. The resulting model view builder
 * inflates the detail into the layout's ViewStub. setCloseDetailRunnable must be called before
 * onManagerReady, because the runnable is read only at that moment and handed to
 * prepareDetailView.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.ViewBuilderFactoryImpl;

import java.util.List;

public class DeviceDetailFragment extends SecurityNotificationListenerDomoveaFragment {

	/**
	 * Handed to prepareDetailView as the way for the detail view to close itself; it stays null
	 * unless setCloseDetailRunnable is called first.
	 */
	private Runnable closeDetailRunnable;

	/**
	 * Stores the object in the arguments bundle under "DataObject", the key onManagerReady reads
	 * back; arguments are restored by the framework when the fragment is recreated.
	 */
	public static DeviceDetailFragment newInstance(DataObject selectedDataObject) {
		DeviceDetailFragment fragment = new DeviceDetailFragment();

		Bundle args = new Bundle();
		args.putParcelable("DataObject", selectedDataObject);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Android re-instantiates fragments through a public no-argument constructor, so any setup
	 * must go through the arguments from newInstance.
	 */
	public DeviceDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the container's layout params are not
		// applied to its root; it must hold the ViewStub with id stub that onManagerReady fills.
		return inflater.inflate(
				R.layout.mobile_common_devices_devicedetailfragment, null);
	}

	@Override
	protected void onManagerReady() {
		Bundle b = getArguments();

		// Fails fast when the fragment was built with the bare constructor instead of newInstance,
		// since nothing below can work without the object.
		if (b == null || !b.containsKey("DataObject"))
			throw new IllegalStateException(
					"DeviceDetailFragment need an Intent with a DataObject");

		DataObject dataObject = b.getParcelable("DataObject");

		CommandService commandService = manager
				.getBusinessService(CommandService.class);
		StatusService statusService = manager
				.getBusinessService(StatusService.class);
		final ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);
		NotificationService notificationService = manager
				.getBusinessService(NotificationService.class);
		// The worker returned here is passed into the view builder factory so the built view can
		// react to security notifications.
		SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

		ConnectionService connectionService = manager
				.getBusinessService(ConnectionService.class);

		ResourceService resourceService = manager
				.getBusinessService(ResourceService.class);

		HistoryService historyService = manager
				.getBusinessService(HistoryService.class);

		DoorphoneSIPClientService doorphoneSIPClientService = manager
				.getBusinessService(DoorphoneSIPClientService.class);

		// The listener is scoped to the identifier parsed from this object; it is registered with
		// the status service and then handed to the factory, so the built view and the
		// registration share one listener.
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(
				BaseIdentifier.parse(dataObject), statusService);

		registerStatusListener(statusListener, statusService);

		// The direct parent groups go to createModelViewBuilder together with the object itself.
		List<Group> directParents = itemsService.getDirectParents(dataObject,
				true);

		// ctx, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, intentHelper
		// and manager are not declared here and come from the base fragment.
		ViewBuilderFactory viewBuilderFactory = new ViewBuilderFactoryImpl(
				ctx.getApplicationContext().getResources(),
				commandService,
				statusService,
				resourceService,
				statusListener,
				null,
				imageWorker,
				resourceWorker,
				cameraWorker,
				resourceIdByNameResolver,
				getActivity().getSupportFragmentManager(),
				itemsService,
				notifWorker,
				intentHelper,
				connectionService,
				historyService,
				doorphoneSIPClientService);

		ModelViewBuilder dataObjectViewBuilder = viewBuilderFactory
				.createModelViewBuilder(dataObject, directParents);

		// The stub comes from the layout returned by onCreateView; prepareDetailView receives it
		// as the place to put the detail layout.
		ViewStub viewStub = (ViewStub) getView().findViewById(R.id.stub);

		LayoutInflater layoutInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dataObjectViewBuilder.prepareDetailView(layoutInflater, viewStub,
				closeDetailRunnable);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * DevicesActivity sets this during onCreate on every creation, ahead of the fragment building
	 * its view.
	 */
	public void setCloseDetailRunnable(Runnable closeDetailRunnable) {
		this.closeDetailRunnable = closeDetailRunnable;
	}
}
