/*
 * Builds the views for a global alarm device: a small or big state indicator, arm and disarm
 * buttons for the ribbon and the detail screen, a list of alarm zones, and a notification counter.
 * Each live part is tied to the device through a StatusHandlerPattern bound to the status service
 * and listener, so a new StatusGlobalAlarmControl repaints the indicator, the button states and
 * the zone list. Every arm or disarm action follows one path: if the items service reports that a
 * security code is used, a CodeKeyboardFragment is shown; otherwise a CommandGlobalAlarmControl is
 * sent directly. A NotConnectedException from any action is logged and dropped, so a tap while
 * disconnected has no visible effect.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.NotificationsListActivity;
import com.welvera.android.domovea.builtin.ui.builtin.security.CodeKeyboardFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.NotificationsHandler;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = GlobalAlarmControlViewBuilder.class.getSimpleName();
    /**
     * Field initializers run after the super constructor returns, so these three lookups rely on
     * this.resources having been set by then. The texts are read once per builder and reused by
     * every status update.
     */
    private final String activate = this.resources.getString(R.string.builtin_state_alarm_on);
    private final String desactivate = this.resources.getString(R.string.builtin_state_alarm_off);
    private final String partial = this.resources.getString(R.string.builtin_partial);


    public GlobalAlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        prepareStatePart(statePart, false);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        prepareStatePart(statePart, true);
    }

    /**
     * Small and big parts share this code and differ only in layout and drawable size. The small
     * layout is the generic basic one, so views such as open_issue may be missing from it;
     * findViewById then returns null, which is why openIssue is null-checked below.
     */
    protected void prepareStatePart(ViewStub statePart, final boolean isBigStatePart) {
        statePart.setLayoutResource(isBigStatePart ? R.layout.builtin_devices_viewmodel_impl_security_alarm_big_statepart : R.layout.builtin_devices_viewmodel_impl_basic_small_statepart);

        View view = statePart.inflate();

        final StatusPartViewHolder partViewHolder = new StatusPartViewHolder();
        partViewHolder.status = (ImageView)view.findViewById(R.id.status);
        partViewHolder.statusText = (TextView)view.findViewById(R.id.status_text);
        partViewHolder.openIssue = (TextView)view.findViewById(R.id.open_issue);

        // The holder needs no cleanup on recycling because it is created fresh for each inflated
        // state part.
        StatusHandlerPattern<StatusGlobalAlarmControl, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                //no op here
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusGlobalAlarmControl status) {
                // ENABLED and PARTIAL show the same armed image and differ only in text. Every
                // other state falls to the default branch and is shown as disarmed.
                switch (status.state) {
                    case ENABLED:
                        smoothLoadImage(GlobalAlarmControlViewBuilder.this.imageWorker, !isBigStatePart ? R.drawable.builtin_stateindication_s_alarmon : R.drawable.builtin_stateindication_s_alarmon_big, holder.status);
                        holder.statusText.setText(activate);
                        break;

                    case PARTIAL:
                        smoothLoadImage(GlobalAlarmControlViewBuilder.this.imageWorker, !isBigStatePart ? R.drawable.builtin_stateindication_s_alarmon : R.drawable.builtin_stateindication_s_alarmon_big, holder.status);
                        holder.statusText.setText(partial);
                        break;

                    default:
                        smoothLoadImage(GlobalAlarmControlViewBuilder.this.imageWorker, !isBigStatePart ? R.drawable.builtin_stateindication_s_alarmoff : R.drawable.builtin_stateindication_s_alarmoff_big, holder.status);
                        holder.statusText.setText(desactivate);
                        break;
                }

                // Only layouts that contain open_issue show the door warning. The text is cleared
                // when the door is closed, so an earlier warning does not stay on screen.
                if (holder.openIssue!=null) {
                    if (status.isDoorOpened) {
                        holder.openIssue.setText(R.string.builtin_security_door_opened);
                    } else {
                        holder.openIssue.setText("");
                    }
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Gives the same disarmed look as the default switch branch and clears the door
                // warning, so the indicator never stays blank.
                smoothLoadImage(GlobalAlarmControlViewBuilder.this.imageWorker, !isBigStatePart ? R.drawable.builtin_stateindication_s_alarmoff : R.drawable.builtin_stateindication_s_alarmoff_big, holder.status);
                holder.statusText.setText(desactivate);
                if (holder.openIssue!=null) {
                    holder.openIssue.setText("");
                }
            }
        };
        // Binds the handler to this device's identifier, so status updates for this device reach
        // handleStatus with partViewHolder.
        statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(this.dataObject), partViewHolder.status, partViewHolder);

        // Only the big state layout holds the notification image and text, so the notification
        // counter is wired there alone.
        if (isBigStatePart) {
            final NotificationPartViewHolder notificationPartViewHolder = new NotificationPartViewHolder();
            notificationPartViewHolder.notificationImage = (ImageView)view.findViewById(R.id.notification_image);
            notificationPartViewHolder.notificationText = (TextView)view.findViewById(R.id.notification_text);
            prepareNotificationPartView(notificationPartViewHolder);
        }
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView,ViewStub commandPart,View commandParentContainer, boolean currentlyVisible) {
        // Off is added before on, so the ribbon lists disarm first, matching button_1 and button_2
        // on the detail screen.
        RibbonCommandLineViewBuilder viewBuilder = new RibbonCommandLineViewBuilder(this.dataObject,this.resources,this.context.getPackageName());
        viewBuilder.addButtonCommand(getAlarmOffCommand());
        viewBuilder.addButtonCommand(getAlarmOnCommand());
        viewBuilder.render(commandPart,commandParentContainer,true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView,ViewStub commandPart,View commandParentContainer, boolean currentlyVisible) {
        //no-op
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // The detail layout holds the two global buttons and the zone list. Each button is first
        // filled with the command's image and text, then bound to it, so its later state follows
        // the status.
        commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_security_alarm_commandpart);

        View view = commandPart.inflate();
        UIButtonCommandConf commandOff = this.getAlarmOffCommand();
        DomoHorizontalTextButton button1 = (DomoHorizontalTextButton) view.findViewById(R.id.button_1);
        button1.fill(commandOff.getImageResource(), commandOff.getText());
        commandOff.bindCommand(button1);

        UIButtonCommandConf commandOn = this.getAlarmOnCommand();
        DomoHorizontalTextButton button2 = (DomoHorizontalTextButton) view.findViewById(R.id.button_2);
        button2.fill(commandOn.getImageResource(), commandOn.getText());
        commandOn.bindCommand(button2);

        ListView listView = (ListView) view.findViewById(R.id.zonelistView);
        prepareZonesView(listView);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        //no-op
    }

    /**
     * The adapter is both the list's data source and its item click listener. A second status
     * handler with no holder rebuilds the zone models on every status update and replaces the
     * adapter's zones. With no status, the list is left as it was.
     */
    private void prepareZonesView(ListView listView) {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final GlobalAlarmZoneListAdapter adapter = new GlobalAlarmZoneListAdapter(inflater,this.imageWorker, this.resources, this.statusService, this.resourceService, this.statusListener, this.dataObject);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
                //no op here
            }

            @Override
            protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
                List<GlobalAlarmZoneModel> data = createZoneViewBuilders(status);
                adapter.setZones(data);
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                //no-op
            }
        };
        statusHandler.bind(this.statusService, this.statusListener, BaseIdentifier.parse(this.dataObject));
    }

    /**
     * Disarms the whole alarm. When a code is used, the keyboard is opened with false and a null
     * zone. The zone commands in createZoneViewBuilders pass a zone index there instead. Without a
     * code, setTarget is sent at once with false.
     */
    public UIClickableButtonWithStateCommandConf<StatusGlobalAlarmControl> getAlarmOffCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    if (GlobalAlarmControlViewBuilder.this.itemsService.useSecurityCode(GlobalAlarmControlViewBuilder.this.dataObject)) {
                        CodeKeyboardFragment.newInstance(GlobalAlarmControlViewBuilder.this.dataObject, false, null)
                                .show(GlobalAlarmControlViewBuilder.this.fragmentManager, "CodeKeyboard");
                    } else {
                        CommandGlobalAlarmControl.setTarget(GlobalAlarmControlViewBuilder.this.commandService, BaseIdentifier.parse(GlobalAlarmControlViewBuilder.this.dataObject), "", false);
                    }
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };

        // The text and image do not depend on the status. Only the enabled flag does: the button
        // is disabled while status.isBlocked is true. getCommandFromStatus always returns the same
        // runnable.
        return new UIClickableButtonWithStateCommandConf<>(
                R.drawable.builtin_command_alarm_off,
                this.resources.getString(R.string.builtin_old_alarm_action_off),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(StatusGlobalAlarmControl status) {
                        return GlobalAlarmControlViewBuilder.this.resources.getString(R.string.builtin_old_alarm_action_off);
                    }

                    @Override
                    public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
                        return R.drawable.builtin_command_alarm_off;
                    }

                    @Override
                    public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
                        return !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
                        return command;
                    }
                },
                this.statusService,
                this.statusListener
        );
    }

    /**
     * Mirrors getAlarmOffCommand with true in place of false: the keyboard is opened for arming
     * the whole alarm, or setTarget is sent with true. The button is likewise disabled while the
     * status is blocked.
     */
    public UIButtonCommandConf getAlarmOnCommand() {
        final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    if (GlobalAlarmControlViewBuilder.this.itemsService.useSecurityCode(GlobalAlarmControlViewBuilder.this.dataObject)) {
                        CodeKeyboardFragment.newInstance(GlobalAlarmControlViewBuilder.this.dataObject, true, null)
                                .show(GlobalAlarmControlViewBuilder.this.fragmentManager, "CodeKeyboard");
                    } else {
                        CommandGlobalAlarmControl.setTarget(GlobalAlarmControlViewBuilder.this.commandService, BaseIdentifier.parse(GlobalAlarmControlViewBuilder.this.dataObject), "", true);
                    }
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };

        return new UIClickableButtonWithStateCommandConf<>(
                R.drawable.builtin_command_alarm_on,
                this.resources.getString(R.string.builtin_old_alarm_action_on),
                command,
                new ButtonStateFromStatus<StatusGlobalAlarmControl>() {
                    @Override
                    public String getTextFromStatus(StatusGlobalAlarmControl status) {
                        return GlobalAlarmControlViewBuilder.this.resources.getString(R.string.builtin_old_alarm_action_on);
                    }

                    @Override
                    public int getImageResourceFromStatus(StatusGlobalAlarmControl status) {
                        return R.drawable.builtin_command_alarm_on;
                    }

                    @Override
                    public boolean isEnableFromStatus(StatusGlobalAlarmControl status) {
                        return !status.isBlocked;
                    }

                    @Override
                    public Runnable getCommandFromStatus(StatusGlobalAlarmControl status) {
                        return command;
                    }
                },
                this.statusService,
                this.statusListener
        );
    }

    /**
     * Both the count text and the image open NotificationsListActivity. The handler turns the
     * notification list into a count: with 3 notifications the text reads "3" and both views are
     * visible.
     */
    public void prepareNotificationPartView(final NotificationPartViewHolder notificationPartViewHolder) {
        notificationPartViewHolder.notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalAlarmControlViewBuilder.this.intentHelper.goToActivity(NotificationsListActivity.class);
            }
        });

        notificationPartViewHolder.notificationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalAlarmControlViewBuilder.this.intentHelper.goToActivity(NotificationsListActivity.class);
            }
        });

        NotificationsHandler<NotificationPartViewHolder> notifHandler = new NotificationsHandler<NotificationPartViewHolder>(notificationPartViewHolder.notificationText, notificationPartViewHolder, BaseIdentifier.parse(this.dataObject)) {
            @Override
            protected void handleHolderRecycling() {
                //no-op
            }

            @Override
            protected void handleNotification(List<Notification> securityNotifications) {
                // A null list leaves the views unchanged. An empty list hides the image with
                // INVISIBLE, which keeps its space, and removes the text with GONE.
                if (securityNotifications!=null) {
                    if (securityNotifications.size()==0) {
                        this.holder.notificationImage.setVisibility(View.INVISIBLE);
                        this.holder.notificationText.setText("");
                        this.holder.notificationText.setVisibility(View.GONE);
                    } else {
                        this.holder.notificationImage.setVisibility(View.VISIBLE);
                        this.holder.notificationText.setText(Integer.toString(securityNotifications.size()));
                        this.holder.notificationText.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The handler only receives lists once notificationsWorker has it, so this bind has to
        // follow the handler's creation.
        this.notificationsWorker.bind(notifHandler);
    }

    /**
     * Builds one model per enabled zone out of four parallel lists, where index 0 to 3 stands for
     * groups G1 to G4. A zone is kept only when its state metadata equals "true", ignoring case.
     * Absent metadata gives null, which equalsIgnoreCase rejects, so that zone is skipped. For
     * example, with only G1 and G3 enabled, the result holds two models whose commands still
     * target positions 0 and 2.
     */
    public ArrayList<GlobalAlarmZoneModel> createZoneViewBuilders(StatusGlobalAlarmControl status) {
        List<MetadataEnum> namesKeys = new ArrayList<>(4);
        namesKeys.add(MetadataEnum.ALARM_NAME_G1);
        namesKeys.add(MetadataEnum.ALARM_NAME_G2);
        namesKeys.add(MetadataEnum.ALARM_NAME_G3);
        namesKeys.add(MetadataEnum.ALARM_NAME_G4);
        List<MetadataEnum> statesKeys = new ArrayList<>(4);
        statesKeys.add(MetadataEnum.ALARM_STATE_G1);
        statesKeys.add(MetadataEnum.ALARM_STATE_G2);
        statesKeys.add(MetadataEnum.ALARM_STATE_G3);
        statesKeys.add(MetadataEnum.ALARM_STATE_G4);
        List<Boolean> zoneStates = new ArrayList<>(4);
        zoneStates.add(status.stateG1);
        zoneStates.add(status.stateG2);
        zoneStates.add(status.stateG3);
        zoneStates.add(status.stateG4);

        ArrayList<GlobalAlarmZoneModel> data = new ArrayList<>();
        for (int i = 0; i < 4;i++) {
            // The loop variable changes on each pass, so anonymous classes cannot capture it. This
            // final copy keeps each zone's commands tied to its own group.
            final int pos = i;
            MetadataEnum stateMetadata = statesKeys.get(i);
            String isZoneActivatedInMetadata = this.dataObject.metadata.get(stateMetadata.id);
            Boolean zoneState = zoneStates.get(i);

            if ("true".equalsIgnoreCase(isZoneActivatedInMetadata)) {
                MetadataEnum nameMetadata = namesKeys.get(i);
                String zoneName = this.dataObject.metadata.get(nameMetadata.id);
                String genericZoneName = nameMetadata.localName;
                // A name still equal to the metadata key's generic localName is swapped for a
                // string resource found by that name in lower case. Any other stored name is shown
                // as it is.
                if (genericZoneName.equals(zoneName)) {
                    int resId = this.resourceIdByNameResolver.getStringIdByName(genericZoneName.toLowerCase());
                    zoneName = this.resources.getString(resId);
                }

                // The blocked flag of the whole alarm is passed to every zone, so while the status
                // is blocked all zone rows carry it.
                GlobalAlarmZoneModel zoneModel = new GlobalAlarmZoneModel(zoneName, "", zoneState, status.isBlocked);
                zoneModel.disableCommand = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same code check as the global commands. The keyboard gets false and
                            // the zone index, so the disarm applies to this zone alone.
                            if (GlobalAlarmControlViewBuilder.this.itemsService.useSecurityCode(GlobalAlarmControlViewBuilder.this.dataObject)) {
                                CodeKeyboardFragment.newInstance(GlobalAlarmControlViewBuilder.this.dataObject, false, pos)
                                        .show(GlobalAlarmControlViewBuilder.this.fragmentManager, "CodeKeyboard");
                            } else {
                                // One argument per group. Only the group at pos gets Boolean.FALSE
                                // and the others get null; pos 2, for example, sends null, null,
                                // FALSE, null.
                                CommandGlobalAlarmControl.setAlarmGroupTarget(GlobalAlarmControlViewBuilder.this.commandService, BaseIdentifier.parse(GlobalAlarmControlViewBuilder.this.dataObject), "",
                                        pos == 0 ? Boolean.FALSE : null,
                                        pos == 1 ? Boolean.FALSE : null,
                                        pos == 2 ? Boolean.FALSE : null,
                                        pos == 3 ? Boolean.FALSE : null
                                );
                            }
                        } catch (NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
                    }
                };
                zoneModel.enableCommand = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (GlobalAlarmControlViewBuilder.this.itemsService.useSecurityCode(GlobalAlarmControlViewBuilder.this.dataObject)) {
                                // Arming counterpart of disableCommand: the keyboard gets true
                                // with the zone index, or the group command is sent directly.
                                CodeKeyboardFragment.newInstance(GlobalAlarmControlViewBuilder.this.dataObject, true, pos)
                                        .show(GlobalAlarmControlViewBuilder.this.fragmentManager, "CodeKeyboard");
                            } else {
                                // Only the group at pos gets Boolean.TRUE, so pos 0 sends TRUE,
                                // null, null, null.
                                CommandGlobalAlarmControl.setAlarmGroupTarget(GlobalAlarmControlViewBuilder.this.commandService, BaseIdentifier.parse(GlobalAlarmControlViewBuilder.this.dataObject), "",
                                        pos == 0 ? Boolean.TRUE : null,
                                        pos == 1 ? Boolean.TRUE : null,
                                        pos == 2 ? Boolean.TRUE : null,
                                        pos == 3 ? Boolean.TRUE : null
                                );
                            }
                        } catch (NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
                    }
                };
                data.add(zoneModel);
            }
        }
        return data;
    }

    /**
     * Holds the state part views. openIssue may be null when the inflated layout has no open_issue
     * view.
     */
    private class StatusPartViewHolder {
        public ImageView status;
        public TextView statusText;
        public TextView openIssue;
    }

    /**
     * Holds the notification views found in the big state layout only. Both fields are set before
     * prepareNotificationPartView reads them.
     */
    private class NotificationPartViewHolder {

        public ImageView notificationImage;
        public TextView notificationText;
    }
}
