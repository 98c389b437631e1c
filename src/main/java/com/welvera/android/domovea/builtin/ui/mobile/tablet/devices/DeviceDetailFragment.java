/*
 * Dialog fragment that shows the detail view of a single device. newInstance stores the device in
 * the arguments under "DataObject". onViewCreated strips the dialog title and window background.
 * onManagerReady then gathers the business services, registers a status listener and a security
 * notification worker, looks up the device's direct parent groups, and has a model view builder
 * inflate the detail into the layout's ViewStub. The close runnable is read only inside
 * onManagerReady, so setCloseDetailRunnable has to be called before that point to reach the
 * builder.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;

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
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.ViewBuilderFactoryImpl;

import java.util.List;

public class DeviceDetailFragment extends DialogDomoveaFragment {

    /**
     * Passed to the view builder as-is in onManagerReady; it is null if setCloseDetailRunnable was
     * not called first.
     */
    private Runnable closeDetailRunnable;

    /**
     * Only shown way to supply the device; onManagerReady throws if the arguments lack the
     * "DataObject" key.
     */
    public static DeviceDetailFragment newInstance(DataObject dataObject) {
        DeviceDetailFragment df = new DeviceDetailFragment();
        Bundle b = new Bundle();
        b.putParcelable("DataObject", dataObject);
        df.setArguments(b);
        return df;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not applied. The stub
        // inside it is filled later, in onManagerReady.
        return inflater.inflate(R.layout.mobile_common_devices_devicedetailfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the dialog's title bar and makes the window background transparent, so only the
        // inflated layout is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onManagerReady() {
        Bundle b = getArguments();
        // Fails fast when the fragment was created without newInstance or without a device.
        if (b == null || !b.containsKey("DataObject")) {
            throw new IllegalStateException("DeviceDetailFragment need an Intent with a DataObject");
        }
        DataObject dataObject = b.getParcelable("DataObject");

        CommandService commandService = manager.getBusinessService(CommandService.class);
        StatusService statusService = manager.getBusinessService(StatusService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        // The worker is registered through the base fragment and then handed to the view builder
        // factory along with the services.
        SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);
        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        HistoryService historyService = manager.getBusinessService(HistoryService.class);
        DoorphoneSIPClientService doorphoneSIPClientService = manager
                .getBusinessService(DoorphoneSIPClientService.class);

        // The listener is scoped to this device's identifier. It is registered before the builder
        // is created, and the builder receives the same instance.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(dataObject),
                statusService);
        registerStatusListener(statusListener, statusService);

        // The parent groups are passed to the builder together with the device.
        final List<Group> directParents = itemsService.getDirectParents(dataObject, true);

        ViewBuilderFactory viewBuilderFactory = new ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(),
                commandService, statusService, resourceService, statusListener, null,
                imageWorker,
                resourceWorker, cameraWorker, resourceIdByNameResolver, getActivity().getSupportFragmentManager(),
                itemsService, notifWorker, intentHelper, connectionService, historyService, doorphoneSIPClientService);
        // The factory chooses the builder for this device.
        ModelViewBuilder dataObjectViewBuilder = viewBuilderFactory.createModelViewBuilder(dataObject, directParents);
        ViewStub viewStub = (ViewStub) getView().findViewById(R.id.stub);
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fills the R.id.stub placeholder with the device's detail view. The close runnable may be
        // null here.
        dataObjectViewBuilder.prepareDetailView(layoutInflater, viewStub, closeDetailRunnable);
    }

    public void setCloseDetailRunnable(Runnable closeDetailRunnable) {
        this.closeDetailRunnable = closeDetailRunnable;
    }
}
