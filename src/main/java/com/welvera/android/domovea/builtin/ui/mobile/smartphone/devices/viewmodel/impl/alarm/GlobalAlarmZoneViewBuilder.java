/*
 * Renders the global alarm zone as a list cell with a name, a description and an alarm on/off
 * state icon, plus an expandable part with two command buttons and no detail part. Each prepare
 * method follows the same pattern. A ViewStub carrier is given its layout, inflated and tagged
 * with a view holder, while an already inflated carrier reuses the holder from its tag. The
 * model's data is then bound again on every call.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.StandardModelViewBuilder;

public class GlobalAlarmZoneViewBuilder extends StandardModelViewBuilder<GlobalAlarmZoneModel>{
	
	/**
	 * Passed to every ButtonCommandViewBuilder together with the model's disable and enable
	 * commands, kept apart from the zone model itself.
	 */
	private final DataObject globalAlarmControl;

	public GlobalAlarmZoneViewBuilder(DataObject control, GlobalAlarmZoneModel dataObject, ViewBuilderArgs vba) {
		super(dataObject, vba);
		this.globalAlarmControl = control;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE;
	}
	
	@Override
	protected View prepareCellPartForCellView(View carrier) {
		CellPartViewHolder viewHolder;
		// A ViewStub means this part has not been inflated yet; after inflate() the real view
		// carries the holder in its tag, so later calls take the else branch.
		if (carrier instanceof ViewStub) {
			((ViewStub) carrier).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_global_alarm_zone_cellpart);
			carrier = ((ViewStub) carrier).inflate();
			viewHolder = new CellPartViewHolder();
			
			viewHolder.deviceName = (TextView) carrier.findViewById(R.id.device_name);
			viewHolder.deviceDescription = (TextView) carrier.findViewById(R.id.device_description);
			viewHolder.statePart = carrier.findViewById(R.id.state_part);
			
			carrier.setTag(viewHolder);
		} else {
			viewHolder = (CellPartViewHolder) carrier.getTag();
		}

		viewHolder.deviceName.setText(dataObject.objectName);
		viewHolder.deviceDescription.setText(dataObject.objectDescription);
		
		// On the first bind the holder's statePart is still the stub; storing the returned
		// inflated view lets the next bind pass a real view and reuse its StatusPartViewHolder
		// instead of inflating again.
		View statePart = prepareStatePartForCellView(viewHolder.statePart);
		if (statePart != null) {
			viewHolder.statePart = statePart;				
		}
		return carrier;
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View carrier) {
		// Uses the holder type of AlarmZoneViewBuilder, so the expandable part of both builders is
		// handled through the same holder type.
		AlarmZoneViewBuilder.ExpandablePartViewHolder viewHolder;
		if (carrier instanceof ViewStub) {
			((ViewStub) carrier).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
			carrier = ((ViewStub) carrier).inflate();
			viewHolder = new AlarmZoneViewBuilder.ExpandablePartViewHolder();
			
			viewHolder.onOffPart = ((ButtonCommandViewBuilder.inflate((ViewStub) carrier.findViewById(R.id.button_part), 2)));
			
			carrier.setTag(viewHolder);
		} else {
			viewHolder = (AlarmZoneViewBuilder.ExpandablePartViewHolder) carrier.getTag();
		}
		
		// Runs on both fresh and reused carriers, so the buttons always reflect the current model.
		prepareOnOffPart(viewHolder.onOffPart);
		
		return carrier;
	}
	
	private void prepareOnOffPart(View carrier) {
		// A new button builder is made on every bind, rebuilt from the current model's commands
		// and this builder's shared services.
		ButtonCommandViewBuilder buttonBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, globalAlarmControl);
		buttonBuilder.addCommand(R.drawable.buttons_b_alarmoff, R.string.label_pushButton_action_off, dataObject.disableCommand);
		buttonBuilder.addCommand(R.drawable.buttons_b_alarmon, R.string.label_pushButton_action_on, dataObject.enableCommand);
		
		buttonBuilder.render(carrier, true);
		
		// Both buttons follow the model's isBlocked flag, so a blocked zone shows both disabled
		// and an unblocked one both enabled; this runs after render(), so it sets the final
		// enabled state.
		carrier.findViewById(R.id.button_1).setEnabled(! dataObject.isBlocked);
		carrier.findViewById(R.id.button_2).setEnabled(! dataObject.isBlocked);
	}
	
	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailStub) {
		// The global alarm zone has no detail part, so nothing is inflated into the detail stub.
		return null;
	}
	
	protected View prepareStatePartForCellView(View carrier) {
		StatusPartViewHolder viewHolder;
		if (carrier instanceof ViewStub) {
			((ViewStub) carrier).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_global_alarm_zone_statepart);
			carrier = ((ViewStub) carrier).inflate();
			viewHolder = new StatusPartViewHolder();
			
			viewHolder.status = (ImageView) carrier.findViewById(R.id.status);
			
			carrier.setTag(viewHolder);
		} else {
			viewHolder = (StatusPartViewHolder) carrier.getTag();
		}

		// When alarmState is true the alarm-on indicator is shown, otherwise the alarm-off one,
		// loaded through the inherited imageWorker into the holder's ImageView.
		if (dataObject.alarmState) {
			imageWorker.loadImage(R.drawable.stateindication_s_alarmon, viewHolder.status);			
		} else {
			imageWorker.loadImage(R.drawable.stateindication_s_alarmoff, viewHolder.status);
		}
		
		return carrier;
	}

	private static class StatusPartViewHolder {
		ImageView status;
	}
	
	/**
	 * Cached in the cell part's tag; statePart starts as the state stub and is replaced by the
	 * inflated state view after the first bind.
	 */
	public static class CellPartViewHolder {
		public TextView deviceDescription;
		public TextView deviceName;
		public View statePart;
	}
	
}
