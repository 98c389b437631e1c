/*
 * Shows a wind speed sensor as a text-only sensor. The constructor reads the speed unit string
 * from device metadata and builds a WindSpeedSensorViewBuilderHelper from it and the inherited
 * status service and listener. TextSensorViewBuilder then calls handleTextStatus for each state
 * part, and this class hands the work to the helper.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WindSpeedSensorViewBuilder extends TextSensorViewBuilder {

	private final String unit;

	private final WindSpeedSensorViewBuilderHelper windSpeedSensorViewBuilderHelper;

	public WindSpeedSensorViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);
		// The unit must be set before the helper is created on the next line, because the helper
		// receives it at construction.
		unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id)).unit;
		// statusService and statusListener are inherited and used here right after super, so the
		// helper shares the builder's status source.
		windSpeedSensorViewBuilderHelper = new WindSpeedSensorViewBuilderHelper(dataObject, statusService, statusListener, unit);
	}

	@Override
	protected void handleTextStatus(final TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
		windSpeedSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
	}

}
