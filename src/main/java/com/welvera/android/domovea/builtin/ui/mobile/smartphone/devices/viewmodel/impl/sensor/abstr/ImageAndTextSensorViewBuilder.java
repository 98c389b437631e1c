/*
 * Base for sensors that show an image as the primary state part and a text as the secondary part.
 * hasSecondaryStatePart returns true, so SensorViewBuilder sends the detail part to
 * prepareSecondaryStatePart and the detail cell part to the one-argument
 * prepareCellPartForCellView. Both prepare methods are final: each inflates its layout from a
 * ViewStub on first use and caches a holder in the view's tag, or reuses the tag later. Subclasses
 * fill the values through handleImageStatus and handleTextStatus and may replace the image layout
 * through getStatePartImageRessource.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class ImageAndTextSensorViewBuilder extends SensorViewBuilder {

	// ==============================
	// Constructor
	// ==============================

	public ImageAndTextSensorViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.TEXT_AND_IMAGE_SENSOR_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasSecondaryStatePart() {
		return true;
	}

	@Override
	protected final View preparePrimaryStatePart(final View v, final boolean isDetail) {
		final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder;
		final View statusPartView;
		if (v instanceof ViewStub) {
			((ViewStub) v).setLayoutResource(getStatePartImageRessource());
			statusPartView = ((ViewStub) v).inflate();

			statusPartViewHolder = new ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder();
			statusPartViewHolder.imageStatus = (ImageView) statusPartView.findViewById(R.id.status);

			statusPartView.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder) v.getTag();
			statusPartView = v;
		}

		// Runs on both the first and later calls, so the image is refreshed each time a view is
		// reused.
		handleImageStatus(statusPartViewHolder);

		return statusPartView;
	}

	/**
	 * Default image layout; subclasses that override it must keep the status id.
	 */
	protected int getStatePartImageRessource() {
		return R.layout.mobile_smartphone_devices_viewmodel_impl_basicsensor_statepart_image;
	}

	@Override
	protected final View prepareSecondaryStatePart(final View v) {
		final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder;
		final View statusPartView;
		if (v instanceof ViewStub) {
			((ViewStub) v).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_basicsensor_statepart_textfat);
			statusPartView = ((ViewStub) v).inflate();

			statusPartViewHolder = new ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder();
			statusPartViewHolder.textStatus = (TextView) statusPartView.findViewById(R.id.status_text);

			statusPartView.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder) v.getTag();
			statusPartView = v;
		}
		// Like the image part, the text is refreshed on both first inflation and reuse.
		handleTextStatus(statusPartViewHolder);
		return statusPartView;
	}

	protected abstract void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder);

	protected abstract void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder);
}
