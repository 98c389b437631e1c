/*
 * Base for sensors shown as a single text value. It has no secondary state part, so
 * SensorViewBuilder uses preparePrimaryStatePart for both the cell, with isDetail false, and the
 * detail part, with isDetail true. That method picks a compact or wide text layout, inflates it
 * from a ViewStub and caches the holder in the tag on first use. On reuse it reads the holder
 * back, and in both cases it hands the holder to the subclass's handleTextStatus.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class TextSensorViewBuilder extends SensorViewBuilder {

	// ==============================
	// Constructor
	// ==============================

	public TextSensorViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.TEXT_SENSOR_VIEWMODEL_TYPE;
	}

	protected abstract void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder);

	@Override
	protected boolean hasSecondaryStatePart() {
		return false;
	}

	@Override
	protected View preparePrimaryStatePart(final View v, final boolean isDetail) {
		final TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder;
		final View statusPartView;
		if (v instanceof ViewStub) {
			// isDetail chooses only the layout: the wide text for the detail view, the compact
			// text for the list cell; both must contain status_text.
			if (isDetail) {
				((ViewStub) v).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_basicsensor_statepart_textfat);
			} else {
				((ViewStub) v).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_basicsensor_statepart_text);
			}
			statusPartView = ((ViewStub) v).inflate();

			statusPartViewHolder = new TextSensorViewBuilderHelper.TextStatusPartViewHolder();
			statusPartViewHolder.textStatus = (TextView) statusPartView.findViewById(R.id.status_text);

			statusPartView.setTag(statusPartViewHolder);
		} else {
			// A reused view keeps the layout from its first inflation, so isDetail has no effect
			// on this path.
			statusPartViewHolder = (TextSensorViewBuilderHelper.TextStatusPartViewHolder) v.getTag();
			statusPartView = v;
		}
		// Runs on first inflation and on reuse, so subclasses must fully rewrite the text each
		// time.
		handleTextStatus(statusPartViewHolder);
		return statusPartView;
	}

	@Override
	protected View prepareSecondaryStatePart(final View v) {
		// Never reached through SensorViewBuilder while hasSecondaryStatePart returns false.
		return null;
	}
}
