/*
 * Builds the tablet cell for an alarm-control device by handing the shared alarm logic to
 * AlarmControlViewBuilderHelper and supplying the tablet-specific configuration. The helper is
 * created once in the constructor and then used both to fill the cell's state part and to provide
 * the single activate button command.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.AlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class AlarmControlViewBuilder extends AbstractGeneratedDeviceViewBuilder
{
	/**
	 * Holds the alarm logic shared with other layouts; it is built from services the base class
	 * sets up, so it can only be created after the super call.
	 */
	private final AlarmControlViewBuilderHelper alarmControlViewBuilderHelper;

	public AlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args)
	{
		super(dataObject, args);
		// The helper gets the device and the inherited command, status, listener, image and
		// resource objects, so it reads and sends alarm state through the same services as the
		// rest of this builder.
		alarmControlViewBuilderHelper = new AlarmControlViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected View prepareStatePartForCellView(View view)
	{
		return alarmControlViewBuilderHelper.prepareStatePartForCellView(view);
	}

	@Override
	public int getViewModelType()
	{
		return DataObjectViewBuilderTypeEnum.ALARM_VIEWMODEL_TYPE;
	}
	
	@Override
	protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView)
	{
		TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
		// Only one global button is registered, in slot 1, and it runs the helper's activate
		// command for both cell and detail views, since isDetailView is ignored.
		config.globalViewsConfig.addButtonCommand(1, alarmControlViewBuilderHelper.getActivateCommand());
		return config;
	}
}
