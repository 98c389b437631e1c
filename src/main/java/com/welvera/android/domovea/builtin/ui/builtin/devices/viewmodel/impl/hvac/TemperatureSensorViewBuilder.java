/*
 * Builds the view for a temperature sensor, which has no commands, so the three
 * command-preparation hooks do nothing and only the status part is filled. The default unit is
 * read once from the device's temperature-unit metadata in the constructor. Each handleStatus call
 * creates a status handler and binds it to the builder's status service and listener for this
 * device's identifier. Each status then sets the formatted temperature text and a matching image,
 * falling back to the default unit when the status has none.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.ImageAndTextSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class TemperatureSensorViewBuilder extends ImageAndTextSensorViewBuilder {

	/**
	 * Unit used when a status carries none, and for the placeholder text when no status is
	 * available.
	 */
	private final UnitEnum defaultTemperatureUnit;

	public TemperatureSensorViewBuilder(final Device dataObject,final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject,viewBuilderArgs);
		// The metadata value is passed to UnitEnum.getByKey without a check, after super(...) has
		// run.
		final String tempUnit = dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id);
		this.defaultTemperatureUnit = UnitEnum.getByKey(tempUnit);		
	}
	
	/**
	 * These command hooks are left empty for this builder because the sensor has no command part
	 * to prepare.
	 */
	@Override
	protected void prepareCommandFirstLineForRibbon(final View v, final ViewStub commandPart, 
	                                                final View commandParentContainer,
                                                    final boolean showCommandPart) {
		// nothing to do : no command
	}
	@Override
	protected void prepareCommandSecondLineForRibbon(final View v, final ViewStub commandPart,
	                                                 final View commandParentContainer, 
	                                                 final boolean showCommandPart) {
		// nothing
	}
	
	@Override
	protected void prepareCommandBisForDetail(final ViewStub commandPart) {
		// nothing
	}

	/**
	 * The anonymous handler captures isBig, and both image helpers receive its negation as their
	 * flag.
	 */
	@Override
    protected void handleStatus(ImageAndTextStatusPartViewHolder statusPartViewHolder,
                                final boolean isBig) {
		final StatusHandlerPattern<StatusTemperatureSensor, 
		                           ImageAndTextStatusPartViewHolder, 
		                           BaseIdentifier> statusHandler = 
		new StatusHandlerPattern<StatusTemperatureSensor, 
		                         ImageAndTextStatusPartViewHolder, 
		                         BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(
					ImageAndTextStatusPartViewHolder holder) {
				// NOTHING			
			}

			// Text and image use the same unit choice: the status's own temperatureUnit if it is
			// non-null, else the default read from metadata.
			@Override
			protected void handleStatus(
					ImageAndTextStatusPartViewHolder holder,
					StatusTemperatureSensor status) {
				holder.textStatus
				      .setText(UnitUtils.formatUnit(status.temperature,
				    		        status.temperatureUnit != null 
				    		            ?  status.temperatureUnit 
				    		            : TemperatureSensorViewBuilder.this.defaultTemperatureUnit));
				smoothLoadImage(TemperatureSensorViewBuilder.this.imageWorker, 
						        SensorUtils.imageTemperature(status.temperature, 
				    		                                 status.temperatureUnit != null
				    		                                     ?  status.temperatureUnit 
				    		                                     : TemperatureSensorViewBuilder.this.defaultTemperatureUnit, 
				    		                                 !isBig), 
				        holder.imageStatus);
			}

			@Override
			protected void handleDefaultStatus(
					ImageAndTextStatusPartViewHolder holder) {
				// With no status, a null temperature is formatted in the default unit and the
				// default image is loaded; the (Double) cast selects which formatUnit overload
				// receives the null.
				holder.textStatus.setText(UnitUtils.formatUnit((Double) null, TemperatureSensorViewBuilder.this.defaultTemperatureUnit));
				smoothLoadImage(TemperatureSensorViewBuilder.this.imageWorker, SensorUtils.defaultTemperatureImageID(!isBig), holder.imageStatus);
			}
		};
		// Binds the handler to the status service and listener for the identifier parsed from this
		// device, passing textStatus as the bound view and the holder as the update target.
		statusHandler.bind(TemperatureSensorViewBuilder.this.statusService, 
				           TemperatureSensorViewBuilder.this.statusListener, 
		                   BaseIdentifier.parse(dataObject), 
		                   statusPartViewHolder.textStatus,
				           statusPartViewHolder);
	}
	
}
