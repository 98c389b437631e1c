/*
 * Shows a rain sensor's state as an image plus a text in an image-and-text status part.
 * handleStatus builds a StatusHandlerPattern whose callbacks fill the holder's image and text,
 * then binds it to the status service and listener for the device identifier parsed from the data
 * object. The image worker given to the constructor loads every image.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusRainSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class RainSensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {
	private final DataObject dataObject;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;

	/**
	 * Keeps the four collaborators for later handleStatus calls; nothing here is read until then.
	 */
	public RainSensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
		this.dataObject = dataObject;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
	}
	
	/**
	 * bigStatus picks the image size variant: both callbacks pass its inverse to SensorUtils, so a
	 * small part passes true.
	 */
	public void handleStatus(final ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean bigStatus) {
		StatusHandlerPattern<StatusRainSensor, ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusRainSensor, ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
			@Override
			protected void handleStatus(final ImageAndTextStatusPartViewHolder statusPart, StatusRainSensor status) {
				// Writes to the captured statusPartViewHolder, not the statusPart argument, so the
				// image and text always land in the holder this handler was bound with.
				smoothLoadImage(RainSensorViewBuilderHelper.this.imageWorker, SensorUtils.imageRainState(status.isRaining, !bigStatus), statusPartViewHolder.imageStatus);
				// Raining gives the raining text; any other state gives the no-rain text.
				if(status.isRaining) {
					statusPartViewHolder.textStatus.setText(R.string.raining_key);
				}else {
					statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
				}
			}
			
			@Override
			protected void handleDefaultStatus(ImageAndTextStatusPartViewHolder statusPart) {
				// The default case uses the same text as "not raining", but takes its image from
				// defaultRainStateImageID.
				smoothLoadImage(RainSensorViewBuilderHelper.this.imageWorker, SensorUtils.defaultRainStateImageID(!bigStatus), statusPartViewHolder.imageStatus);
				statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
			}
			
			// The holder keeps no resources of its own, so recycling has nothing to release.
			@Override
			protected void handleHolderRecycling(ImageAndTextStatusPartViewHolder holder) {
				//Do nothing
			}
		};
		// The image view is passed besides the holder; the identifier comes from
		// BaseIdentifier.parse on the same data object that was given to the constructor.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
	}
	
}
