/*
 * Builds the list-cell and detail views for a weather station device. The constructor resolves the
 * speed and temperature units once from the device metadata. preparePrimaryStatePart inflates or
 * reuses a compact state part with a rain icon and two value texts. prepareDetailPartForDetailView
 * inflates a larger layout that also shows luminosity and a rain label. Each binds its own
 * anonymous StatusHandlerPattern to statusService and statusListener for the device's
 * BaseIdentifier: handleStatus draws a received StatusWeatherStation, and handleDefaultStatus
 * draws the state with no reading.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.SensorViewBuilder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WeatherStationViewBuilder extends SensorViewBuilder {

	/**
	 * Holder for the compact state part, stored as the inflated view's tag so a reused view needs
	 * no further findViewById lookups.
	 */
	public static class StatusPartViewHolder {

		public ImageView status;
		public TextView statusTextA;
		public TextView statusTextB;
	}

	/**
	 * Resolved once from metadata and passed to every UnitUtils.formatUnit call for wind speed, in
	 * both the cell and the detail view.
	 */
	private final UnitEnum speedUnit;

	private final UnitEnum temperatureUnit;

	public WeatherStationViewBuilder(final Device dataObject, final ViewBuilderArgs args) {
		super(dataObject, args);
		speedUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id));
		temperatureUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.WEATHERSTATION_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasSecondaryStatePart() {
		// With false, SensorViewBuilder builds the detail cell part through the two-argument
		// prepareCellPartForCellView; the detail part itself is overridden below.
		return false;
	}

	@Override
	protected View preparePrimaryStatePart(final View v, final boolean isDetail) {
		final View statusPartView;
		StatusPartViewHolder statusPartViewHolder;
		// A ViewStub means first use, so the layout is inflated and a new holder is attached as
		// its tag; otherwise v is a view inflated earlier and its tag already holds the holder.
		if (v instanceof ViewStub) {
			((ViewStub) v).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_weatherstation_statepart);
			statusPartView = ((ViewStub) v).inflate();

			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) statusPartView.findViewById(R.id.status);
			statusPartViewHolder.statusTextA = (TextView) statusPartView.findViewById(R.id.status_text_a);
			statusPartViewHolder.statusTextB = (TextView) statusPartView.findViewById(R.id.status_text_b);

			statusPartView.setTag(statusPartViewHolder);
		} else {
			statusPartViewHolder = (StatusPartViewHolder) v.getTag();
			statusPartView = v;
		}
		// Final copy that the anonymous handler captures; the handler methods write through it
		// rather than through their holder argument.
		final StatusPartViewHolder holder1 = statusPartViewHolder;
		final StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final StatusPartViewHolder holder) {
				//Holder recycling is not managed here, verify with handle{Default}Status that visual data are valid
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusWeatherStation status) {
				if (status.isRaining) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainyes, holder1.status);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, holder1.status);
				}

				// Numeric readings are converted to Float through doubleValue, and a missing
				// reading stays null so formatUnit receives null rather than a number.
				holder1.statusTextA.setText(UnitUtils.formatUnit(status.temperature != null ? new Float(status.temperature.doubleValue()) : null, temperatureUnit));
				holder1.statusTextB.setText(UnitUtils.formatUnit(status.speed != null ? new Float(status.speed.doubleValue()) : null, speedUnit));
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
				// No reading: the no-rain icon, and both texts formatted from null with their
				// units.
				smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, holder1.status);
				holder1.statusTextA.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
				holder1.statusTextB.setText(UnitUtils.formatUnit((Float) null, speedUnit));
			}
		};
		// The compact binding also passes the status ImageView and the holder, which the detail
		// binding below does not.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
		return statusPartView;
	}

	@Override
	protected View prepareSecondaryStatePart(final View v) {
		return null;// not implemented for this device
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater inflater, final ViewStub stubPartView) {
		final View detailView;
		// Unlike the compact part, the detail layout is inflated on every call, with no tag-based
		// reuse.
		stubPartView.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_weatherstation_detailpart_viewmodel);
		detailView = stubPartView.inflate();

		final TextView temperatureStatusText = (TextView) detailView.findViewById(R.id.temperature_status_text);
		final TextView windStatusText = (TextView) detailView.findViewById(R.id.wind_status_text);
		final ImageView luminosityStatus = (ImageView) detailView.findViewById(R.id.luminosity_status);
		final ImageView rainStatus = (ImageView) detailView.findViewById(R.id.rain_status);
		final TextView rainStatusText = (TextView) detailView.findViewById(R.id.rain_status_text);
		// This handler ignores its holder argument and writes straight to the detail views
		// captured above.
		final StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final StatusPartViewHolder holder) {
				//Holder recycling is not managed here, verify with handle{Default}Status that visual data are valid
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusWeatherStation status) {
				temperatureStatusText.setText(UnitUtils.formatUnit(status.temperature != null ? new Float(status.temperature.doubleValue()) : null, temperatureUnit));
				windStatusText.setText(UnitUtils.formatUnit(status.speed != null ? new Float(status.speed.doubleValue()) : null, speedUnit));
				// Each of the nine listed thresholds maps to its own image, smlum1 to smlum9 in
				// order; for example CLOUDY loads smlum7. A null threshold shows smlum1, the same
				// as DARK.
				if (status.luminosityThreshold != null) {
					switch (status.luminosityThreshold) {
					case DARK:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, luminosityStatus);
						break;
					case LIGHT_BULB:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum2, luminosityStatus);
						break;
					case CHANDELIER_LIGHTING:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum3, luminosityStatus);
						break;
					case NEON_LIGHTNING:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum4, luminosityStatus);
						break;
					case SUNLIGHT_ROOM:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum5, luminosityStatus);
						break;
					case RAIN:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum6, luminosityStatus);
						break;
					case CLOUDY:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum7, luminosityStatus);
						break;
					case PARTIALLY_CLOUDY:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum8, luminosityStatus);
						break;
					case FULL_SUN:
						smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum9, luminosityStatus);
						break;
					default:
						// Any threshold value not listed above throws here, so a new threshold
						// needs its own image case.
						throw new IllegalStateException("unhandled luminosityThresholdState : " + status.luminosityThreshold.toString());
					}
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, luminosityStatus);
				}

				if (status.isRaining) {
					smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainyes, rainStatus);
					rainStatusText.setText(R.string.raining_key);
				} else {
					smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, rainStatus);
					rainStatusText.setText(R.string.no_raining_key);
				}
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
				// Same images as a null threshold with no rain, so the view looks the same as a
				// dry, unlit reading.
				temperatureStatusText.setText(UnitUtils.formatUnit((Float) null, temperatureUnit));
				windStatusText.setText(UnitUtils.formatUnit((Float) null, speedUnit));
				smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, luminosityStatus);
				smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, rainStatus);
				rainStatusText.setText(R.string.no_raining_key);
			}
		};
		// Binds the detail view without a view or holder argument.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
		return detailView;
	}
}
