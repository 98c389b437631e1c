/*
 * Builds the views for a single alarm zone device. The state part comes from an
 * AlarmZoneViewBuilderHelper. The helper is given two callbacks, and each one opens
 * CodeKeyboardActivity for this device, with startCommand false for one and true for the other.
 * The expandable part is a two-button row holding the helper's off and on commands. It is inflated
 * from a ViewStub on first use and recovered from the view's tag on recycled views.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.AlarmZoneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.CodeKeyboardActivity;

public class AlarmZoneViewBuilder extends DeviceViewBuilder {

	private AlarmZoneViewBuilderHelper alarmZoneViewBuilderHelper;

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ALARM_ZONE_VIEWMODEL_TYPE;
	}

	public AlarmZoneViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		// The helper decides when each callback runs. The first passes startCommand false to the
		// code keyboard, and the second passes true.
		this.alarmZoneViewBuilderHelper = new AlarmZoneViewBuilderHelper(dataObject, itemsService, commandService, statusService, statusListener,
			    imageWorker, resources, 
			    new Runnable() {
		            public void run() {
		    			// The keyboard screen receives the device under "DataObject" and the
		    			// command direction under "startCommand".
		    			intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
		    				@Override
		    				public void putExtra(final Intent intent) {
		    					intent.putExtra("DataObject", dataObject);
		    					intent.putExtra("startCommand", false);
		    				}
		    			});
		            }							
				},
			    new Runnable() {
		            public void run() {
		    			intentHelper.goToActivity(CodeKeyboardActivity.class, new IntentHelper.IntentPutExtra() {
		    				@Override
		    				public void putExtra(final Intent intent) {
		    					intent.putExtra("DataObject", dataObject);
		    					intent.putExtra("startCommand", true);
		    				}
		    			});
		            }							
				}
		);
	}

	public static class ExpandablePartViewHolder {
		public View onOffPart;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		ExpandablePartViewHolder holder;
		// The instanceof check separates first inflation from a recycled view. The recycled view's
		// tag must be an ExpandablePartViewHolder, or the cast fails.
		if (expandablePartView instanceof ViewStub) {
			((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
			expandablePartView = ((ViewStub) expandablePartView).inflate();
			holder = new ExpandablePartViewHolder();
			// Two buttons, matching the two commands added in prepareOnOffPart.
			holder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.button_part), 2);
			expandablePartView.setTag(holder);
		} else
			holder = (ExpandablePartViewHolder) expandablePartView.getTag();

		prepareOnOffPart(holder.onOffPart);
		return expandablePartView;
	}

	/**
	 * Rebuilt on every call with a fresh builder, so recycled rows show this device's commands and
	 * rights, not a previous device's.
	 */
	private void prepareOnOffPart(View buttonsPartView) {
		ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        // Commands are added off first, then on. The two-button row inflated above expects exactly
        // these two.
        builder.addCommand((alarmZoneViewBuilderHelper.getAlarmOffCommand()));
        builder.addCommand((alarmZoneViewBuilderHelper.getAlarmOnCommand()));
		// The render flag comes from the user's command right on this device.
		builder.render(buttonsPartView, (RightsUtils.hasCommandRight(dataObject)));
	}

	@Override
	protected View prepareStatePartForCellView(View cellPartView) {
		return this.alarmZoneViewBuilderHelper.prepareStatePartForCellView(cellPartView);
	}
}
