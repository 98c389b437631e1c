/*
 * Builds the tablet cell and detail views for a global alarm control, which drives several alarm
 * zones at once. The constructor gives GlobalAlarmControlViewBuilderHelper three callbacks: two
 * open a code keyboard and one opens notifications. The detail view has two parts, a
 * command-and-state header and a zone list. The list is filled through GlobalAlarmZoneListAdapter
 * each time a status for the device arrives. Each zone model gets per-zone on and off Runnables.
 * These either ask for a security code or send a group command that only targets that zone's slot.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.CodeKeyboardWrapperFragment;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmControlViewBuilder extends AbstractGeneratedDeviceViewBuilder
{
	private final GlobalAlarmControlViewBuilderHelper globalAlarmControlViewBuilderHelper;

	public GlobalAlarmControlViewBuilder(final Device dataObject, ViewBuilderArgs args)
	{
		super(dataObject, args);
		// The helper gets most of the inherited services plus three callbacks, and runs them from
		// its own command handling.
		globalAlarmControlViewBuilderHelper = new GlobalAlarmControlViewBuilderHelper(dataObject, directParents, itemsService, commandService, statusService,
				resourceService, statusListener, imageWorker, resources, notificationsWorker, connectionService, resourceIdByNameResolver, resourceWorker,
				new Runnable()
				{
					// Opens the code keyboard with a false flag and no zone index, then closes the
					// detail view so the dialog is not left behind it.
					public void run()
					{
						CodeKeyboardWrapperFragment.newInstance(dataObject, false, null).show(fragmentManager, "CodeKeyboardWrapper");
						closeDetail();
					}
				}, new Runnable()
				{
					public void run()
					{
						// Same as the first callback but passes true as the flag.
						CodeKeyboardWrapperFragment.newInstance(dataObject, true, null).show(fragmentManager, "CodeKeyboardWrapper");
						closeDetail();
					}
				}, new Runnable()
				{

					@Override
					public void run()
					{
						// On a tablet, notifications open as a popup dialog and the detail view is
						// closed. Otherwise the app navigates to NotificationListActivity.
						if (isTablet)
						{
							NotificationsWrapperFragment notificationsPopup = NotificationsWrapperFragment.newInstance(true);
							notificationsPopup.show(fragmentManager, "notificationsPopup");
							closeDetail();
						}
						else
						{
							intentHelper.goToActivity(NotificationListActivity.class, new IntentHelper.IntentPutExtra()
							{

								@Override
								public void putExtra(Intent intent)
								{
									// The FilterSecurity extra is set to true on the intent for
									// NotificationListActivity.
									intent.putExtra("FilterSecurity", true);
								}
							});
						}
					}
				});
	}

	@Override
	protected View prepareCellPartForCellView(View view)
	{
		// The helper builds the cell part itself; the two booleans are passed through to it
		// unchanged.
		return globalAlarmControlViewBuilderHelper.prepareCellPart(view, false, true);
	}

	@Override
	protected boolean hasSpecificDetailPart()
	{
		return true;
	}

	@Override
	protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub)
	{
		// The stub must get its layout before inflate(), which swaps the stub for the layout that
		// holds the commands, state and open_issue views used below.
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_globalalarmcontrol_detailcommandstatepart_viewmodel);
		View layoutView = viewStub.inflate();

		// The commands stub inside the inflated layout is replaced by the button view, which is
		// both rendered into and returned.
		View resultView = GlobalAlarmButtonCommandViewBuilder.inflate((ViewStub) layoutView.findViewById(R.id.commands));
		GlobalAlarmButtonCommandViewBuilder commandViewBuilder = new GlobalAlarmButtonCommandViewBuilder(globalAlarmControlViewBuilderHelper, resources, statusService,
				resourceService, statusListener, dataObject);

		commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOffCommand());
		commandViewBuilder.addCommand(globalAlarmControlViewBuilderHelper.getAlarmOnCommand());
		// Buttons are rendered into resultView; the first flag comes from
		// RightsUtils.hasCommandRight, so a user without command rights gets the buttons in that
		// state.
		commandViewBuilder.render(resultView, RightsUtils.hasCommandRight(dataObject), true);

		// Reuses the helper's cell state logic on the detail layout's state view.
		globalAlarmControlViewBuilderHelper.prepareStatePartForCellView(layoutView.findViewById(R.id.state));

		GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder openIssueViewHolder = new GlobalAlarmControlViewBuilderHelper.OpenIssueViewHolder();
		openIssueViewHolder.openIssue = (TextView) layoutView.findViewById(R.id.open_issue);
		// The holder only wraps the open_issue TextView, which the helper fills from the
		// open-issue status.
		globalAlarmControlViewBuilderHelper.handleOpenIssueStatus(openIssueViewHolder);

		return resultView;
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub)
	{
		// The detail part inflates a layout shared with other form factors; zonelistView must
		// exist in it or the cast below fails.
		viewStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_global_alarm_control_detailpart_viewmodel);
		View view = viewStub.inflate();
		
		// One adapter is created per detail view; it is both the list's data source and its click
		// listener, so a row tap changes the selection.
		final GlobalAlarmZoneListAdapter adapter = new GlobalAlarmZoneListAdapter(inflater, imageWorker, resources, statusService, resourceService, statusListener, dataObject);

		ListView listView = (ListView) view.findViewById(R.id.zonelistView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// The handler has no view holder (Void), so recycling and the default status do nothing,
		// and only real statuses update the list.
		StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>()
		{

			@Override
			protected void handleHolderRecycling(Void holder)
			{
			}

			@Override
			protected void handleStatus(Void holder, StatusGlobalAlarmControl status)
			{
				// Each new status rebuilds every zone model and replaces the adapter's list, which
				// also resets the selected row to the first zone.
				List<GlobalAlarmZoneModel> data = createZoneViewBuilders(status);
				adapter.setZones(data);
			}

			@Override
			protected void handleDefaultStatus(Void holder)
			{
			}
		};

		// Binding subscribes the handler to status updates for this device's identifier; until a
		// status arrives the list stays empty.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

		return view;
	}

	/**
	 * Adds on and off commands to the zone models built by the helper, capturing each zone's index
	 * in list order.
	 */
	private ArrayList<GlobalAlarmZoneModel> createZoneViewBuilders(StatusGlobalAlarmControl status)
	{
		int counter = 0;
		ArrayList<GlobalAlarmZoneModel> datas = globalAlarmControlViewBuilderHelper.createZoneViewBuilders(status);
		for (final GlobalAlarmZoneModel data : datas)
		{
			// counter++ hands out 0, 1, 2 and so on; copying it into a final local lets each
			// Runnable keep its own zone index.
			final int pos = counter++;
			data.disableCommand = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// With a security code, the keyboard opens with a false flag and this
						// zone's index, and no command is sent directly.
						if (itemsService.useSecurityCode(dataObject))
						{
							CodeKeyboardWrapperFragment.newInstance(dataObject, false, pos).show(fragmentManager, "CodeKeyboardWrapper");
						}
						else
						{
							// Only the Boolean at this zone's slot is set, and the other three
							// stay null. For example, pos 2 gives (null, null, false, null). A
							// zone at index 4 or higher would get four nulls.
							CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse(dataObject), "", pos == 0 ? false : null,
									pos == 1 ? false : null, pos == 2 ? false : null, pos == 3 ? false : null);
						}
						// The detail view closes only when the keyboard or command call did not
						// throw; on NotConnectedException this step is skipped.
						closeDetail();
					}
					catch (NotConnectedException e)
					{
						// A lost connection is logged as a warning and the tap does nothing else.
						Log.w(TAG, "NotConnected exception ignored", e);
					}
				}
			};
			data.enableCommand = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (itemsService.useSecurityCode(dataObject))
						{
							CodeKeyboardWrapperFragment.newInstance(dataObject, true, pos).show(fragmentManager, "CodeKeyboardWrapper");
						}
						else
						{
							// Mirror of the off command: pos 1 sends (null, true, null, null).
							CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse(dataObject), "", pos == 0 ? true : null,
									pos == 1 ? true : null, pos == 2 ? true : null, pos == 3 ? true : null);
						}
						closeDetail();
					}
					catch (NotConnectedException e)
					{
						Log.w(TAG, "NotConnected exception ignored", e);
					}
				}
			};
		}

		return datas;
	}

	@Override
	public int getViewModelType()
	{
		return DataObjectViewBuilderTypeEnum.GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE;
	}
}
