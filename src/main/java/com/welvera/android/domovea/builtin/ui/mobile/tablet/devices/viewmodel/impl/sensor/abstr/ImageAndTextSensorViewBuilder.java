/*
 * Builds the state area of a sensor's list cell as an image plus a text, on top of the generic
 * device builder, and leaves it to subclasses to fill in the two status widgets. On the first call
 * the area is still a ViewStub, so it is inflated from the image-and-text layout and a holder for
 * both widgets is stored in the view's tag. Later calls get the inflated view back and read the
 * holder from that tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class ImageAndTextSensorViewBuilder extends SensorViewBuilder {

	public ImageAndTextSensorViewBuilder(Device dataObject,
			ViewBuilderArgs args) {
		super(dataObject, args);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.IMAGE_AND_TEXT_SENSOR_VIEWMODEL;
	}
	
	@Override
	protected View prepareStatePartForCellView(View view) {
		
		final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder;
		
		if(view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_impl_imageandtext_statepart);
			// inflate() replaces the stub in its parent with the new layout, so the returned view,
			// not the stub, is the one used from here on and returned to the caller.
			view = ((ViewStub) view).inflate();
			
			statusPartViewHolder = new ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder();
			statusPartViewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) view.findViewById(R.id.status);
			statusPartViewHolder.textStatusPartViewHolder.textStatus = (TextView) view.findViewById(R.id.status_text);
			
			view.setTag(statusPartViewHolder);
		}
		else {
			// A reused view must carry the holder set in the branch above; a tag of any other type
			// would fail this cast.
			statusPartViewHolder = (ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder) view.getTag();
		}
		
		// Both hooks run on every call, for new and reused views alike, so the widgets are
		// refreshed each time the cell is prepared.
		handleImageStatus(statusPartViewHolder);
		handleTextStatus(statusPartViewHolder);
		
		return view;
	}
	
	protected abstract void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder);
	
	protected abstract void handleTextStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder);

}
