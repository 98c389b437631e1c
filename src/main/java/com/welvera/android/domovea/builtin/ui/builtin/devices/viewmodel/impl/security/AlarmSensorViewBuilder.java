/*
 * Shows an alarm sensor's state as an on/off icon and label in both the small and big state parts,
 * and offers no command in the ribbon or the detail view. The constructor picks each label from
 * the device's custom label metadata when present, falling back to string resources. A
 * StatusHandlerPattern subclass bound with the device's parsed identifier applies each
 * StatusAlarmSensor to the holder. When no status is available, it shows the off icon and label.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusAlarmSensor;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

/**
 * Alarm Sensor View Builder
 */
public class AlarmSensorViewBuilder extends
		BasicDataObjectViewBuilder<Device> {

	private static final String TAG = AlarmSensorViewBuilder.class
			.getSimpleName();

	private final String activate;
	private final String desactivate;

	/**
	 * A present key wins even when its value is empty, in which case the label shows blank. Only a
	 * missing key falls back to the resource string.
	 */
	public AlarmSensorViewBuilder(Device dataObject, ViewBuilderArgs params) {
		super(dataObject, params);
		// Metadata => label
		if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_ON.id)) {
			activate = dataObject.metadata
					.get(MetadataEnum.CUSTOM_LABEL_ON.id);
		} else {
			// Default label
			activate = resources.getString(R.string.builtin_state_alarm_on);
		}

		// The off label is resolved independently of the on label, so a device can customize one
		// and keep the default for the other.
		if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_OFF.id)) {
			desactivate = dataObject.metadata
					.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
		} else {
			// Default label
			desactivate = resources.getString(R.string.builtin_state_alarm_off);
		}
	}

	@Override
	protected void prepareSmallStatePart(View fragmentbasicView,
			ViewStub statePart, boolean refreshNecessary) {
		// The small and big state parts share prepareStatePart and differ only in layout and
		// drawables, passed off first, then on.
		prepareStatePart(statePart, 
				R.layout.builtin_devices_viewmodel_impl_basic_small_statepart,
				R.drawable.builtin_stateindication_s_alarmoff,
				R.drawable.builtin_stateindication_s_alarmon);
	}

	@Override
	protected void prepareBigStatePart(View fragmentbasicView,
			ViewStub statePart) {
		prepareStatePart(statePart, 
				R.layout.builtin_devices_viewmodel_impl_basic_big_statepart,
				R.drawable.builtin_stateindication_s_alarmoff_big,
				R.drawable.builtin_stateindication_s_alarmon_big);
	}
	
	/**
	 * State part
	 */
	protected void prepareStatePart(ViewStub statePart, int layout, int offResId, int onResId) {
		// The layout is set before inflate, and inflating consumes this ViewStub, so each stub can
		// serve only one call.
		statePart.setLayoutResource(layout);

		View partView = statePart.inflate();

		// The holder lets one callback update both the icon and the possibly custom label.
		StatusPartViewHolder viewHolder = new StatusPartViewHolder();
		viewHolder.status = (ImageView) partView.findViewById(R.id.status);
		viewHolder.statusText = (TextView) partView.findViewById(R.id.status_text);

		StatusHandlerPattern<StatusAlarmSensor, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmSensor, StatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
			}

			// When alarmStatus is true, the on drawable and the on label are shown, otherwise the
			// off drawable and the off label. Either label may come from metadata.
			@Override
			protected void handleStatus(final StatusPartViewHolder holder,
					StatusAlarmSensor status) {
				// Update UI
				if (status.alarmStatus) {
					smoothLoadImage(imageWorker, onResId, holder.status);
					holder.statusText.setText(activate);
				} else {
					smoothLoadImage(imageWorker, offResId, holder.status);
					holder.statusText.setText(desactivate);
				}
			}

			// The default status is drawn as the off state, so a sensor with no known status reads
			// as inactive.
			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
				smoothLoadImage(imageWorker, offResId, holder.status);
				holder.statusText.setText(desactivate);
			}
		};

		// The image view and the holder are passed separately, and the holder is typed to match
		// the handle methods.
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), viewHolder.status, viewHolder);
	}

	/**
	 * The first ribbon line stays empty, along with the second, because a sensor here only
	 * displays state.
	 */
	@Override
	protected void prepareCommandFirstLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView, boolean refreshNecessary) {
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView, boolean refreshNecessary) {
	}

	/**
	 * No command for detail
	 */
	@Override
	protected void prepareCommandForDetail(View fragmentbasicView,
			ViewStub commandPart) {
	}

	/**
	 * No bis line is built for the detail view either.
	 */
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {
	}

	/**
	 * Status part view holder
	 */
	private class StatusPartViewHolder {
		/**
		 * Filled in once by prepareStatePart and then read by the status callbacks.
		 */
		public ImageView status;
		public TextView statusText;
	}

}
