/*
 * Builds the list-cell state part and the detail zone list for a global mode selector device, and
 * supplies start and stop buttons that send commands for it. The constructor reads the device
 * metadata once to fill nine zone models with display names, active flags and the temperature
 * unit. Both view builders bind a status handler to the status service, and on each status the
 * handler maps the system state, the power-cut flag and the per-zone states to drawable and string
 * resource ids. The zone models are shared: active flags written by the detail handler become the
 * fallback that the cell's delestage check reads.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.List;

public class GlobalModeSelectorViewBuilderHelper {
	/**
	 * Fixed zone count. Zone metadata ids and status zone arrays are indexed 0 to 8 from it, so a
	 * status with fewer than nine zones makes the loops throw ArrayIndexOutOfBoundsException.
	 */
	public static final int  NB_ZONE = 9;

	private final Device dataObject;
	private final CommandService commandService;
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	/**
	 * One model per zone, created in the constructor and later changed by the detail status
	 * handler. The same instances are put into the lists given to the adapter.
	 */
	private ZoneModel[] zones = new ZoneModel[NB_ZONE];
	private final ResourceIdByNameResolver resourceIdByNameResolver;
	private final String unit;

	public GlobalModeSelectorViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources, ResourceIdByNameResolver resourceIdByNameResolver) {
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.resourceIdByNameResolver = resourceIdByNameResolver;

		// Resolves the unit suffix from the device's temperature-unit metadata; it is appended to
		// each formatted zone temperature.
		this.unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;

		for (int i = 0; i < zones.length; i++) {
			zones[i] = new ZoneModel();
			// Zone ids are offsets from ZONE_NAME_1, e.g. i = 3 reads the metadata id
			// ZONE_NAME_1.id + 3; the state ids below use the same offset from ZONE_STATE_1.
			int zoneMetadataId = MetadataEnum.ZONE_NAME_1.id + i;
			zones[i].name = dataObject.metadata.get(zoneMetadataId);
			String genericZoneName = MetadataEnum.getById(zoneMetadataId).localName;
			// If the stored name is still the enum's generic local name, it is swapped for the
			// localized string resource named by that generic name in lower case. A custom name is
			// kept, and a missing name stays null because equals(null) is false.
			if (genericZoneName.equals(zones[i].name)) {
				int resId = this.resourceIdByNameResolver.getStringIdByName(genericZoneName.toLowerCase());
				zones[i].name = resources.getString(resId);
			}
			// A zone with no state entry counts as inactive; parseBoolean returns true only for
			// "true", ignoring case.
			zones[i].active = dataObject.metadata.containsKey(MetadataEnum.ZONE_STATE_1.id + i) ? Boolean.parseBoolean(dataObject.metadata.get(MetadataEnum.ZONE_STATE_1.id + i)) : false;
		}
	}

	/**
	 * Each call builds a new button config, and the runnable parses the identifier from the device
	 * only when it is run.
	 */
	public UIButtonCommandConf getStartCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, this.resources.getString(R.string.gms_button_start), new Runnable() {
			public void run() {
				CommandGlobalModeSelector.start(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}
	
	public UIButtonCommandConf getStopCommand() {
		return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, this.resources.getString(R.string.gms_button_stop), new Runnable() {
			public void run() {
				CommandGlobalModeSelector.stop(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	/**
	 * A ViewStub means the cell has not been filled yet, so the state layout is inflated and its
	 * views are cached in a holder stored as the tag. Any other view must already carry that
	 * holder, or the cast yields null and the handler fails.
	 */
	public View prepareStatePartForCellView(View convertView) {
		StatusPartViewHolder statusPartViewHolder;
		if (!(convertView instanceof ViewStub)){
			statusPartViewHolder = (StatusPartViewHolder)convertView.getTag();
		} else {
			((ViewStub)convertView).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_global_mode_selector_statepart);
			convertView = ((ViewStub)convertView).inflate();
			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.stateImage = (ImageView)convertView.findViewById(R.id.state_image);
			statusPartViewHolder.delestageImage = (ImageView)convertView.findViewById(R.id.delestage_image);
			statusPartViewHolder.stateText = (TextView)convertView.findViewById(R.id.state_text);
			convertView.setTag(statusPartViewHolder);
		}

		StatusHandlerPattern<StatusGlobalModeSelector, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalModeSelector, StatusPartViewHolder, BaseIdentifier>() {

			// Hides the delestage image and the state text, clearing what an earlier binding of
			// this holder showed.
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				holder.delestageImage.setVisibility(View.INVISIBLE);
				holder.stateText.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusGlobalModeSelector status) {
				// The state image is always set; its id comes from systemState.
				this.smoothLoadImage(imageWorker, getStateImageId(status), holder.stateImage);
				// Null means there is no power cut and no active zone in a flagged state, so the
				// overlay is hidden.
				Integer delestageImageId = getDelestageImageId(status);
				if (delestageImageId == null) {
					holder.delestageImage.setVisibility(View.INVISIBLE);
				} else {
					holder.delestageImage.setVisibility(View.VISIBLE);
					this.smoothLoadImage(imageWorker, delestageImageId, holder.delestageImage);
				}
				// Null for the automatic, holiday and priority states, so the text view is hidden
				// for them.
				Integer stateTextId = getStateTextId(status);
				if (stateTextId == null) {
					holder.stateText.setVisibility(View.INVISIBLE);
				} else {
					holder.stateText.setVisibility(View.VISIBLE);
					holder.stateText.setText(stateTextId);
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// With no status, the automatic-state image is shown and the delestage overlay is
				// hidden.
				this.smoothLoadImage(imageWorker, R.drawable.stateindication_ecs_eg_state_geauto, holder.stateImage);
				holder.delestageImage.setVisibility(View.INVISIBLE);
			}
		};

		// The handler gets this cell's view and holder, so status callbacks draw into this cell.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), convertView, statusPartViewHolder);

		return convertView;
	}

	/**
	 * Caches the three views of the inflated state part. It is kept as the view's tag so a reused
	 * cell skips findViewById.
	 */
	public static class StatusPartViewHolder {
		ImageView stateImage;
		ImageView delestageImage;
		TextView stateText;
	}

	/**
	 * Inflates the detail layout into the stub and fills its zone list from status. The return
	 * value is the inflated view, not the stub.
	 */
	public View prepareDetailPartForDetailCellView(LayoutInflater inlfater, ViewStub detailPartRoot) {
		detailPartRoot.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_global_mode_selector_detailpart_viewmodel);
		View detailPart = detailPartRoot.inflate();

		final ZoneListAdapter adapter = new ZoneListAdapter(inlfater);
		ListView listView = (ListView)detailPart.findViewById(R.id.zonelistView);
		listView.setAdapter(adapter);

		StatusHandlerPattern<StatusGlobalModeSelector, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalModeSelector, Void, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(Void holder) {
			}

			@Override
			protected void handleStatus(Void holder, StatusGlobalModeSelector status) {
				// The list of shown zones is rebuilt from scratch on each update.
				final List<ZoneModel> model = new ArrayList<ZoneModel>();
				for (int i = 0; i < NB_ZONE; i++) {
					// car affichage des zones actives seulement

					ZoneModel zone = zones[i];
					// A null temperature shows the undefined-measure text. Otherwise it shows one
					// decimal, e.g. 21.46 becomes 21.5 followed by the unit, with the decimal mark
					// taken from the default locale.
					zone.temperature = status.zones[i].temperature == null ? MeasureUtils.getUndefinedMeasure(unit) : String.format("%.1f%s", status.zones[i].temperature, unit);
					zone.zoneStateImageId = getZoneStateImageId(status.zones[i]);
					zone.zoneHvacModeImageId = getZoneHvacModeImageId(status.zones[i]);
					// A null reported flag keeps the previous value, first taken from metadata. A
					// reported flag overwrites the shared model, which also changes what
					// getDelestageImageId falls back to.
					if (status.zones[i].active != null) {
						zone.active = status.zones[i].active;
					}
					if (zone.active) {
						model.add(zone);
					}
				}
				adapter.setZones(model);
			}

			@Override
			protected void handleDefaultStatus(Void holder) {
				// car affichage des zones actives seulement

				List<ZoneModel> model = new ArrayList<ZoneModel>();
				// Without status, the list shows zones that are active per metadata or per the
				// last reported flag, with whatever fields they last held.
				for (int i = 0; i < NB_ZONE; i++) {
					if (zones[i].active) {
						model.add(zones[i]);
					}
				}
				adapter.setZones(model);
			}
		};

		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));	
		return detailPart;
	}

	/**
	 * Absences and stop share one image, and the two holiday states share another. An unlisted
	 * state throws IllegalStateException, and a null systemState makes the enum switch throw
	 * NullPointerException.
	 */
	private int getStateImageId(StatusGlobalModeSelector status) {
		int imageId;
		switch (status.systemState) {
		case AUTOMATIC:
			imageId = R.drawable.stateindication_ecs_eg_state_geauto;
			break;
		case SHORT_ABSENCE:
		case LONG_ABSENCE:
		case STOPPED:
			imageId = R.drawable.stateindication_ecs_eg_state_geautostop;
			break;
		case BUILDING_PROTECTION_HOLIDAYS:
		case STANDBY_HOLIDAYS:		
			imageId = R.drawable.stateindication_ecs_eg_state_geholydays;
			break;
		case BUILDING_PROTECTION_PRIORITY:
			imageId = R.drawable.stateindication_ecs_eg_state_geforced;
			break;
		default:
			throw new IllegalStateException("unhandled System mode : "+ status.systemState);
		}
		return imageId;
	}

	/**
	 * Only absence and stop get a text, e.g. LONG_ABSENCE yields gms_absence_key. The other
	 * handled states return null so the caller hides the text view.
	 */
	private Integer getStateTextId(StatusGlobalModeSelector status) {
		Integer textId;
		switch (status.systemState) {
		case AUTOMATIC:
		case BUILDING_PROTECTION_HOLIDAYS:
		case STANDBY_HOLIDAYS:
		case BUILDING_PROTECTION_PRIORITY:
			textId = null;
			break;
		case SHORT_ABSENCE:
		case LONG_ABSENCE:
			textId = R.string.gms_absence_key;
			break;
		case STOPPED:
			textId = R.string.gms_stop_key;
			break;
		default:
			throw new IllegalStateException("unhandled System mode : "+ status.systemState);
		}
		return textId;
	}

	/**
	 * A power cut takes precedence. Otherwise the event image is returned as soon as one active
	 * zone is in OPENED_WINDOWS or PRIORITY, e.g. an inactive zone with open windows is skipped,
	 * while an active zone in PRIORITY returns the event image.
	 */
	private Integer getDelestageImageId(StatusGlobalModeSelector status) {
		if (status.powerCutState != null && status.powerCutState) {
			return R.drawable.stateindication_ecs_eg_state_gedelestage;
		}

		else {
			for (int i = 0; i < NB_ZONE; i++) {
				boolean active;
				// If the status does not report the flag, the model's flag is used.
				if (status.zones[i].active == null) {
					active = zones[i].active;
				} else {
					active = status.zones[i].active;
				}
				// Calling equals on the enum constant means a null zoneState simply fails the
				// test.
				if (active && (ZoneStateEnum.OPENED_WINDOWS.equals(status.zones[i].zoneState) || ZoneStateEnum.PRIORITY.equals(status.zones[i].zoneState))) {
					return R.drawable.stateindication_ecs_eg_state_geevent;
				}
			}
			return null;
		}
	}

	/**
	 * A null zoneState gives no image, as do AUTOMATIC and PIR_ABSENCE. Skipped and
	 * scheduled-skipped share one image.
	 */
	private Integer getZoneStateImageId(StatusGlobalModeSelector.Zone zone) {
		if (zone.zoneState == null) {
			return null;
		}

		Integer imageId;

		switch (zone.zoneState) {
		case AUTOMATIC:
		case PIR_ABSENCE:
			imageId = null;
			break;
		case TARIFF_DOWN:
			imageId = R.drawable.stateindication_ecs_eg_state_gezsat;
			break;
		case OPENED_WINDOWS:
			imageId = R.drawable.stateindication_ecs_eg_state_gezwindowopen;
			break;
		case PRIORITY:
			imageId = R.drawable.stateindication_ecs_eg_state_gezpriority;
			break;
		case SKIPPED:
		case SCHEDULED_SKIPPED:
			imageId = R.drawable.stateindication_ecs_eg_state_gezscheduledskipped;
			break;
		default:
			throw new IllegalStateException("unhandled Zone State : "+ zone.hvacMode);
		}
		return imageId;
	}

	/**
	 * Maps four HVAC modes to thermostat images. An unlisted mode throws IllegalStateException,
	 * and a null hvacMode makes the enum switch throw NullPointerException.
	 */
	private Integer getZoneHvacModeImageId(StatusGlobalModeSelector.Zone zone) {

		Integer imageId;
		switch (zone.hvacMode) {
		case COMFORT:
			imageId = R.drawable.stateindication_thermostat_state_comfort;
			break;
		case ECONOMY:
			imageId = R.drawable.stateindication_thermostat_state_eco;
			break;
		case BUILDING_PROTECTION:
			imageId = R.drawable.stateindication_thermostat_state_buildingprotectionheating;
			break;
		case STANDBY:
			imageId = R.drawable.stateindication_thermostat_state_reduce;
			break;
		default:
			throw new IllegalStateException("unhandled Hvac mode : "+ zone.hvacMode);
		}
		return imageId;
	}
}
