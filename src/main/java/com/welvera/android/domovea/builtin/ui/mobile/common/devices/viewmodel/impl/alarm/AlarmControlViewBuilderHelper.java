/*
 * Supplies the alarm-control parts of a device cell: a button configuration whose click sends an
 * activate command for the data object's identifier, and a status area showing whether the alarm
 * is on. The status area is inflated from a ViewStub on first use, and its image and text views
 * are cached in a holder set as the view's tag. Later calls reuse that holder from the tag. Each
 * call to prepareStatePartForCellView builds a new StatusHandlerPattern and binds it to the status
 * service and listener, so the image and text follow the latest StatusAlarmControl.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmControl;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmControl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class AlarmControlViewBuilderHelper {

	private final DataObject dataObject;
	private final CommandService commandService;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;

	public AlarmControlViewBuilderHelper(
			DataObject dataObject,
			CommandService commandService,
			StatusService statusService,
			StatusSubsetListenerImpl statusListener,
			InAppBitmapWorker imageWorker,
			Resources resources) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
	}

	/**
	 * Builds a new configuration on each call; the identifier is parsed from dataObject only when
	 * the button is clicked.
	 */
	public UIButtonCommandConf getActivateCommand() {
		return new UIClickableButtonCommandConf(
				R.drawable.stateindication_b_on,
				resources.getString(R.string.label_alarmControl_action_activate),
				new Runnable() {
					@Override
					public void run() {
						CommandAlarmControl.activate(commandService, BaseIdentifier.parse(dataObject));
					}
				});
	}

	public View prepareStatePartForCellView(View convertView) {
		StatusPartViewHolder statusPartViewHolder;
		// The first call receives the stub: inflate replaces it in its parent and returns the real
		// view, which the caller must pass back on later calls instead of the stub.
		if (convertView instanceof ViewStub) {
			((ViewStub) convertView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_statepart);
			convertView = ((ViewStub) convertView).inflate();

			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) convertView.findViewById(R.id.status);
			statusPartViewHolder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			convertView.setTag(statusPartViewHolder);
		} else {
			// Any other view must be one returned earlier by this method, whose tag holds the
			// holder; a view whose tag has a different type fails this cast.
			statusPartViewHolder = (StatusPartViewHolder) convertView.getTag();
		}

        StatusHandlerPattern<StatusAlarmControl, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmControl, AlarmControlViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleStatus(StatusPartViewHolder statusPartViewHolder,
					StatusAlarmControl status) {
				// A true alarmStatus shows the alarm-on image with the activate text; false shows
				// the alarm-off image with the deactivate text.
				if (status.alarmStatus) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, statusPartViewHolder.status);
					statusPartViewHolder.statusText.setText(R.string.activate_key);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.status);
					statusPartViewHolder.statusText.setText(R.string.deactivate_key);
				}
			}

			// The default case looks the same as an alarm that is off.
			@Override
			protected void handleDefaultStatus(StatusPartViewHolder statusPartViewHolder) {
				smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.status);
				statusPartViewHolder.statusText.setText(R.string.deactivate_key);
			}

			// The holder keeps no resources, so recycling needs no cleanup.
			@Override
			protected void handleHolderRecycling(
					StatusPartViewHolder holder) {
			}

        };
        // Binds with the inflated root as the view, whereas AlarmZoneViewBuilderHelper binds with
        // its status image.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), convertView, statusPartViewHolder);
		return convertView;
	}

	private static class StatusPartViewHolder {

		public ImageView status;
		public TextView statusText;

	}

}
