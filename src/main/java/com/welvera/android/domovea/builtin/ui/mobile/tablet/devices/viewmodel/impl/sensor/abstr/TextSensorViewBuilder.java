/*
 * Builds a sensor cell's state area as a single text and leaves it to subclasses to fill that text
 * through handleTextStatus. The first time, the area arrives as a ViewStub; it is inflated from
 * the text layout and given a holder for its text widget, stored in its tag. Later calls reuse
 * that holder.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class TextSensorViewBuilder extends SensorViewBuilder {

	public TextSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.TEXT_SENSOR_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareStatePartForCellView(View view) {
		
		final TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder;
		
		if(view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_basicsensor_statepart_text);
			// inflate() swaps the stub for the inflated layout, so this returned view is the one
			// that is tagged and returned.
			view = ((ViewStub) view).inflate();
			
			statusPartViewHolder = new TextSensorViewBuilderHelper.TextStatusPartViewHolder();
			statusPartViewHolder.textStatus = (TextView) view.findViewById(R.id.status_text);
			
			view.setTag(statusPartViewHolder);
		}
		else {
			// A reused view must carry the holder set above; any other tag type would fail this
			// cast.
			statusPartViewHolder = (TextSensorViewBuilderHelper.TextStatusPartViewHolder) view.getTag();
		}
		
		// Runs on every call, so the text is refreshed each time the cell is prepared.
		handleTextStatus(statusPartViewHolder);
		
		return view;
	}
	
	protected abstract void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder);

}
