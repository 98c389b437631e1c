/*
 * Fills a sensor's small and big state parts with a single text view. Both paths inflate their own
 * layout into the given stub, wrap the status TextView in a TextStatusPartViewHolder and pass it
 * to handleTextStatus, which each subclass implements to set the text. The chart detail comes
 * unchanged from SensorViewBuilder.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public abstract class TextSensorViewBuilder extends SensorViewBuilder {

	public TextSensorViewBuilder(DataObject dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
	}

	@Override
	protected void prepareSmallStatePart(View baseView, ViewStub smallStatePart, boolean highlight) {
		prepareStatePart(smallStatePart, R.layout.builtin_devices_viewmodel_impl_sensor_small_statepart);
	}
	
	@Override
	protected void prepareBigStatePart(View baseView, ViewStub bigStatePart) {
		prepareStatePart(bigStatePart, R.layout.builtin_devices_viewmodel_impl_sensor_big_statepart);
	}
	
	/**
	 * A ViewStub can be inflated only once, so each stub passes through here at most once.
	 */
	public void prepareStatePart(ViewStub stub, int layoutId) {
		stub.setLayoutResource(layoutId);
		View statePart = stub.inflate();
		TextSensorViewBuilderHelper.TextStatusPartViewHolder textStatusPartViewHolder = new TextSensorViewBuilderHelper.TextStatusPartViewHolder();
		textStatusPartViewHolder.textStatus = (TextView) statePart.findViewById(R.id.status_text);
		handleTextStatus(textStatusPartViewHolder);
	}

	/**
	 * Receives a holder whose textStatus is the view with id status_text in the inflated part.
	 */
	protected abstract void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder textStatusPartViewHolder);

}
