/*
 * Supplies the alarm-zone parts of a device cell: off and on button configurations, and a status
 * area showing whether the zone's alarm is on. On each click a button runs the off or on runnable
 * passed to the constructor when the items service reports a security code for the device.
 * Otherwise it sends the target state straight to the command service. The buttons' enabled state
 * follows each StatusAlarmZone through the status service and listener. The status area is
 * inflated once from a ViewStub and rebound to the status on every call.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmZone;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class AlarmZoneViewBuilderHelper {

    private static final String TAG = AlarmZoneViewBuilderHelper.class.getSimpleName();

	private final DataObject dataObject;
	/**
	 * Decides on each click whether the device needs a security code.
	 */
	private final ItemsService itemsService;
	private final CommandService commandService;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	/**
	 * Called in place of the direct command when itemsService reports a security code for the
	 * device, one per direction.
	 */
	private final Runnable goToAlarmOffCodeKeyboardActivity;
	private final Runnable goToAlarmOnCodeKeyboardActivity;

	public AlarmZoneViewBuilderHelper(
			DataObject dataObject,
			ItemsService itemsService,
			CommandService commandService,
			StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker,
			Resources resources,
			Runnable goToAlarmOffCodeKeyboardActivity,
			Runnable goToAlarmOnCodeKeyboardActivity) {
		this.dataObject = dataObject;
		this.itemsService = itemsService;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.goToAlarmOffCodeKeyboardActivity = goToAlarmOffCodeKeyboardActivity;
		this.goToAlarmOnCodeKeyboardActivity = goToAlarmOnCodeKeyboardActivity;
	}

	public UIClickableButtonWithStateCommandConf getAlarmOffCommand() {
		// One runnable serves both as the initial command and from getCommandFromStatus, so the
		// click action never changes with the status.
		final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    // dataObject must be a Device; anything else throws ClassCastException at
                    // click time, which the catch below does not cover.
                    if (itemsService.useSecurityCode((Device) dataObject)) {
                        goToAlarmOffCodeKeyboardActivity.run();
                    } else {
                        // Sends target false to the command service with no code prompt.
                        CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), "", false);
                    }
                } catch (NotConnectedException e) {
                    // A NotConnectedException from either call is only logged, and the click is
                    // not retried.
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };

		// Text and image are the same whatever the status; only the enabled flag depends on it.
		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmoff,
				resources.getString(R.string.label_pushButton_action_off),
				command,
				new ButtonStateFromStatus<StatusAlarmZone>() {

					@Override
					public String getTextFromStatus(StatusAlarmZone status) {
						return resources.getString(R.string.label_pushButton_action_off);
					}

					@Override
					public int getImageResourceFromStatus(StatusAlarmZone status) {
						return R.drawable.buttons_b_alarmoff;
					}

					@Override
					public boolean isEnableFromStatus(StatusAlarmZone status) {
						// Enabled only with command rights on the object and an unblocked zone:
						// isBlocked true disables the button even when rights are held.
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(StatusAlarmZone status) {
						return command;
					}

				}, statusService, statusListener);
	}

	/**
	 * Mirror of getAlarmOffCommand with target true and the on runnable, returned under the base
	 * UIButtonCommandConf type.
	 */
	public UIButtonCommandConf getAlarmOnCommand() {
		final Runnable command = new Runnable() {
            @Override
            public void run() {
                try {
                    if (itemsService.useSecurityCode((Device) dataObject)) {
                        goToAlarmOnCodeKeyboardActivity.run();
                    } else {
                        CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), "", true);
                    }
                } catch (NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception ignored", e);
                }
            }
        };

		return new UIClickableButtonWithStateCommandConf<StatusAlarmZone>(
				R.drawable.buttons_b_alarmon,
				resources.getString(R.string.label_pushButton_action_on),
				command,
				new ButtonStateFromStatus<StatusAlarmZone>() {

					@Override
					public String getTextFromStatus(StatusAlarmZone status) {
						return resources.getString(R.string.label_pushButton_action_on);
					}

					@Override
					public int getImageResourceFromStatus(StatusAlarmZone status) {
						return R.drawable.buttons_b_alarmon;
					}

					@Override
					public boolean isEnableFromStatus(StatusAlarmZone status) {
						return RightsUtils.hasCommandRight(dataObject) && !status.isBlocked;
					}

					@Override
					public Runnable getCommandFromStatus(StatusAlarmZone status) {
						return command;
					}

				}, statusService, statusListener);
	}

	public View prepareStatePartForCellView(View convertView) {
		StatusPartViewHolder statusPartViewHolder;
		// The first call gets the stub and inflates it; later calls must pass back the inflated
		// view, whose tag holds the holder.
		if (convertView instanceof ViewStub) {
			((ViewStub) convertView).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_alarm_zone_statepart);
			convertView = ((ViewStub) convertView).inflate();

			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) convertView.findViewById(R.id.status);
			statusPartViewHolder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			convertView.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (StatusPartViewHolder) convertView.getTag();
		}

		// Status handling is rebound on every call, for new and recycled views alike.
		handleStatus(statusPartViewHolder);

		return convertView;
	}

	private void handleStatus(final StatusPartViewHolder statusPartViewHolder) {
        // A new handler is built per call; it shows the alarm-on image and text when alarmState is
        // true, and the off image and text otherwise and in the default case.
        StatusHandlerPattern<StatusAlarmZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmZone, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleStatus(StatusPartViewHolder holder,
					StatusAlarmZone status) {
				if (status.alarmState) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, statusPartViewHolder.status);
					holder.statusText.setText(R.string.global_alarm_on);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.status);
					holder.statusText.setText(R.string.global_alarm_off);
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, holder.status);
				statusPartViewHolder.statusText.setText(R.string.global_alarm_off);
			}

			// No per-holder resources to release on recycling.
			@Override
			protected void handleHolderRecycling(
					StatusPartViewHolder holder) {
			}

        };
        // Binds with the status image view as the view, unlike AlarmControlViewBuilderHelper,
        // which binds the whole state part.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
	}

	/**
	 * Static, so holders keep no reference to the helper that created them.
	 */
	private static class StatusPartViewHolder {

		public ImageView status;
		public TextView statusText;

	}

}
