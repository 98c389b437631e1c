/*
 * Tablet screen that lists the sequence items and can offer a shortcut to the automation screen.
 * Once the manager is ready, a fresh start adds a device list fragment built from the items of
 * sequence type. Every call also rebuilds the action bar left button, which exists only when time
 * programs are present. selectMenuItem and getFragmentLayoutResource give the MenuActivity base
 * its menu highlight and layout.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences;

import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.List;

public class SequencesActivity extends MenuActivity
{
	/**
	 * Stays null when there are no time programs, so getActionBarLeftButton then returns null and
	 * no left button is offered.
	 */
	private ButtonData actionBarLeftButton;

	@Override
	protected void selectMenuItem()
	{
		menuBar.setSequenceSelected();
	}

	@Override
	protected int getFragmentLayoutResource()
	{
		return R.layout.mobile_tablet_sequences_sequencesactivity;
	}

	@Override
	public ButtonData getActionBarLeftButton()
	{
		return actionBarLeftButton;
	}

	@Override
	protected void onManagerReady()
	{
		super.onManagerReady();
		// Only on a fresh start: after a restore, the fragment manager brings back the
		// "deviceList" fragment itself, and adding it again would stack a second list in the
		// frame.
		if (savedInstanceState == null)
		{
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.SEQUENCE, ItemTypeEnum.SEQUENCE);

			DeviceListFragment fragment = DeviceListFragment.newInstance(dataObjectList, false, null);

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.frameLayout, fragment, "deviceList")
					.show(fragment)
					.commit();
		}

		// Built on every creation: the action bar is drawn before the manager is ready, so the
		// button is drawn again once it is known.
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		// Reset before the check so that a button from an earlier call does not stay once the time
		// programs are gone.
		actionBarLeftButton = null;
		if (timeProgramService.hasTimePrograms())
		{
			View.OnClickListener clickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(SequencesActivity.this, AutomationActivity.class);
					// If an AutomationActivity is already in the task, CLEAR_TOP returns to it
					// rather than stacking a new one, and finish() then takes this screen out as
					// well.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			};
			actionBarLeftButton = new ButtonData(clickListener, getString(R.string.automation_key), false);
		}
		refreshActionBarLeftButton();
	}

}
