/*
 * Builds the tablet cell for an alarm zone device, with shared zone logic held in
 * AlarmZoneViewBuilderHelper. The constructor gives the helper two callbacks, each of which opens
 * a code keyboard dialog for this device. The tablet configuration then exposes the helper's off
 * and on commands as two global buttons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.AlarmZoneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.CodeKeyboardWrapperFragment;

public class AlarmZoneViewBuilder extends AbstractGeneratedDeviceViewBuilder
{
	private AlarmZoneViewBuilderHelper alarmZoneViewBuilderHelper;

	public AlarmZoneViewBuilder(final Device dataObject, ViewBuilderArgs args)
	{
		super(dataObject, args);
		// The two Runnables are handed to the helper, which decides when to run them; both capture
		// the final dataObject and the inherited fragmentManager, so they remain usable after the
		// constructor returns.
		alarmZoneViewBuilderHelper = new AlarmZoneViewBuilderHelper(dataObject, itemsService, commandService, statusService, statusListener, imageWorker,
				resources, new Runnable()
				{
					public void run()
					{
						// Shows the keyboard fragment under the tag "CodeKeyboardWrapper", with
						// the device, a false flag and no zone index.
						CodeKeyboardWrapperFragment.newInstance(dataObject, false, null).show(fragmentManager, "CodeKeyboardWrapper");
					}
				}, new Runnable()
				{
					public void run()
					{
						CodeKeyboardWrapperFragment.newInstance(dataObject, false, null).show(fragmentManager, "CodeKeyboardWrapper");
					}
				});
	}

	@Override
	public int getViewModelType()
	{
		return DataObjectViewBuilderTypeEnum.ALARM_ZONE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View view)
	{
		return alarmZoneViewBuilderHelper.prepareStatePartForCellView(view);
	}

	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView)
	{
		TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		// Slot order matters: off goes in slot 1 and on in slot 2, whether or not this is the
		// detail view.
		config.globalViewsConfig.addButtonCommand(1, alarmZoneViewBuilderHelper.getAlarmOffCommand());
		config.globalViewsConfig.addButtonCommand(2, alarmZoneViewBuilderHelper.getAlarmOnCommand());
		return config;
	}
}
