/*
 * Builds the views for a global alarm control device, both as a list cell and as a detail screen.
 * A GlobalAlarmControlViewBuilderHelper drives the cell and state parts. It receives three
 * callbacks: open the code keyboard to turn off, open it to turn on, and open the notification
 * list filtered to security. The expandable part uses GlobalAlarmButtonCommandViewBuilder with off
 * and on commands, and a flag tells the cell and detail variants apart. The detail part shows a
 * zone list bound to the device's status. Each update rebuilds one GlobalAlarmZoneViewBuilder per
 * zone, with enable and disable actions that either go through the code keyboard or send a group
 * target command directly.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.AlarmZoneListAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.CodeKeyboardActivity;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilder extends DeviceViewBuilder {

    /**
     * Kept so that each GlobalAlarmZoneViewBuilder created in createZoneViewBuilders gets the same
     * arguments as this builder.
     */
    private final ViewBuilderArgs args;
    private GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE;
    }

    public GlobalAlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.args = args;
        // The callback order matters to the helper: keyboard with startCommand false, keyboard
        // with startCommand true, then the security-filtered notification list.
        this.globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(dataObject, directParents, itemsService, commandService, statusService,
                resourceService, statusListener, imageWorker, resources, this.notificationsWorker, connectionService,
                resourceIdByNameResolver, this.resourceWorker, new Runnable() {
            public void run() {
                intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(final Intent intent) {
                        intent.putExtra("DataObject", dataObject);
                        intent.putExtra("startCommand", false);
                    }
                });
            }

        },
                new Runnable() {
                    public void run() {
                        intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(final Intent intent) {
                                intent.putExtra("DataObject", dataObject);
                                intent.putExtra("startCommand", true);
                            }
                        });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(NotificationListActivity.class, new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                // The notification list is opened with "FilterSecurity" set to
                                // true.
                                intent.putExtra("FilterSecurity", true);
                            }
                        });
                    }
                });
    }

    public static class ExpandablePartViewHolder {
        View onOffPart;
        GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder notificationPartViewHolder = new GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder();
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareCellPartForCellView(View cellPartView) {
        // The cell variant passes false as the second flag, and the detail variant below passes
        // true. The third flag is false in both.
        return globalAlarmControlViewBuilderHelper.prepareCellPart(cellPartView, false, false);
    }

    @Override
    protected View prepareCellPartForDetailView(ViewStub cellPartView) {
            return globalAlarmControlViewBuilderHelper.prepareCellPart(cellPartView, true, false);
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePartWithOutCellview) {
        // Cell and detail views share prepareExpandablePart; only the isForDetailPart flag
        // differs.
        return prepareExpandablePart(expandablePartWithOutCellview, false);
    }

    @Override
    protected View prepareExpandablePartForDetailView(ViewStub expandablePartWithoutCellview) {
        return prepareExpandablePart(expandablePartWithoutCellview, true);
    }

    private View prepareExpandablePart(View expandablePartView, boolean isForDetailPart) {
        ExpandablePartViewHolder holder;
        // A ViewStub means first inflation. Otherwise the view is recycled, and its tag holds the
        // ExpandablePartViewHolder set on that first pass.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();
            holder = new ExpandablePartViewHolder();
            // Unlike ButtonCommandViewBuilder.inflate, no button count is passed here.
            holder.onOffPart = GlobalAlarmButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.button_part));
            expandablePartView.setTag(holder);
        } else
            holder = (ExpandablePartViewHolder) expandablePartView.getTag();

        prepareOnOffPart(holder, isForDetailPart);
        return expandablePartView;
    }

    private void prepareOnOffPart(ExpandablePartViewHolder holder, boolean isForDetailPart) {
        View buttonsPartView = holder.onOffPart;

        // The builder is given the helper as well as the services, and it is recreated on every
        // call so recycled views never keep earlier commands.
        GlobalAlarmButtonCommandViewBuilder builder = new GlobalAlarmButtonCommandViewBuilder(globalAlarmControlViewBuilderHelper, resources, statusService, resourceService, statusListener, dataObject);
        // Off is added before on, the same order used by the zone builder.
        builder.addCommand((globalAlarmControlViewBuilderHelper.getAlarmOffCommand()));
        builder.addCommand((globalAlarmControlViewBuilderHelper.getAlarmOnCommand()));
        // Renders with the user's command right on the device and with the cell or detail flag.
        builder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject), isForDetailPart );
    }

    @Override
    protected View prepareStatePartForCellView(View cellPartView) {
        return this.globalAlarmControlViewBuilderHelper.prepareStatePartForCellView(cellPartView);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater      inflater,
                                                  ViewStub            detailPartStub) {
        // A ViewStub needs its layout set before inflate().
        detailPartStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_global_alarm_control_detailpart_viewmodel);
        android.view.ViewGroup.LayoutParams params = detailPartStub.getLayoutParams();
        // The stub's layout params are forced to MATCH_PARENT height before inflating, so the
        // inflated zone list fills the detail area instead of wrapping its content.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        detailPartStub.setLayoutParams(params);
        View detailPartView = detailPartStub.inflate();

        final AlarmZoneListAdapter adapter = new AlarmZoneListAdapter(inflater);
        ListView list = (ListView) detailPartView.findViewById(R.id.zonelistView);
        list.setAdapter(adapter);
        // The adapter is also the item click listener, so row taps are handled where the zone
        // builders are held.
        list.setOnItemClickListener(adapter);

        // The holder type is Void because the handler updates the adapter captured here, not a
        // view holder.
        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> handler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {

            @Override
            protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
                // Every status update replaces the whole adapter model with freshly built zone
                // builders, so rows always match the latest status.
                List<ModelViewBuilder> datas = createZoneViewBuilders(status);
                adapter.setModel(datas);
            }

            // Without a real status, the adapter keeps whatever model it already has.
            @Override
            protected void handleDefaultStatus(Void holder) {
                // Nothing to do
            }

            @Override
            protected void handleHolderRecycling(Void holder) {
            }


        };

        // Subscribes the handler to status changes for this device's identifier. The list fills
        // only once a status arrives.
        handler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

        return detailPartView;
    }

    private ArrayList<ModelViewBuilder> createZoneViewBuilders(StatusGlobalAlarmControl status) {
        // The counter gives each zone its index in the helper's list. That index selects which of
        // the four group arguments the commands set.
        int counter=0;
        ArrayList<ModelViewBuilder> answer = new ArrayList<>();
        ArrayList<GlobalAlarmZoneModel> datas = globalAlarmControlViewBuilderHelper.createZoneViewBuilders(status);
        for (final GlobalAlarmZoneModel data : datas) {
            // The index is copied into a final local so the anonymous Runnables below can capture
            // it.
            final int pos = counter++;

            data.disableCommand= new Runnable() {
                @Override
                public void run() {
                    try {
                        // When the device uses a security code, the user enters it on the keyboard
                        // screen, which also receives the group index. Otherwise the command is
                        // sent at once.
                        if (itemsService.useSecurityCode(dataObject))
                            intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                                @Override
                                public void putExtra(final Intent intent) {
                                    intent.putExtra("DataObject", (Parcelable) dataObject);
                                    intent.putExtra("startCommand", false);
                                    intent.putExtra("groupPosition", pos);
                                }
                            });
                        else
                            CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), "", pos == 0 ? false : null, pos == 1 ? false : null, pos == 2 ? false : null, pos == 3 ? false : null);
                    } catch (NotConnectedException e) {
                        // A disconnected service is only logged, so the tap has no visible effect.
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            };
            data.enableCommand=new Runnable() {
                @Override
                public void run() {
                    try {
                        if (itemsService.useSecurityCode(dataObject))
                            intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
                                @Override
                                public void putExtra(final Intent intent) {
                                    intent.putExtra("DataObject", (Parcelable) dataObject);
                                    intent.putExtra("startCommand", true);
                                    intent.putExtra("groupPosition", pos);
                                }
                            });
                        else
                            CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse((DataObject) dataObject), "", pos == 0 ? true : null, pos == 1 ? true : null, pos == 2 ? true : null, pos == 3 ? true : null);
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            };
            // Each zone row is built on the same device and args, with the zone model that now
            // carries its two commands.
            answer.add(new GlobalAlarmZoneViewBuilder(dataObject, data, args));
        }
        return answer;
    }

}
