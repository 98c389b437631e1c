/*
 * Adapter for the zone list in the global alarm detail view. setZones replaces the backing list,
 * and getView binds each zone's name, state icon and two command buttons into a recycled row. One
 * row at a time is selected, by selectedId. It gets the lighter background and visible buttons,
 * and other rows hide their buttons. Row clicks update selectedId and ask the list to redraw.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.alarm.GlobalAlarmZoneModel;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class GlobalAlarmZoneListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	/**
	 * The adapter owns this list; setZones copies entries into it, so the caller's list is not
	 * kept.
	 */
	private final List<GlobalAlarmZoneModel> zones = new ArrayList<GlobalAlarmZoneModel>();
	private final LayoutInflater inflater;
	private final InAppBitmapWorker imageWorker;
	private final Resources resources;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final StatusSubsetListenerImpl statusListener;
	private final DataObject dataObject;

	/**
	 * Position of the expanded row, or -1 when there is no zone. It is not checked against the
	 * list size after it is set.
	 */
	private int selectedId = -1;

	public GlobalAlarmZoneListAdapter(LayoutInflater inflater, InAppBitmapWorker imageWorker, Resources resources, StatusService statusService,
			ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject)
	{
		this.inflater = inflater;
		this.imageWorker = imageWorker;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}

	public void setZones(List<GlobalAlarmZoneModel> zoneList)
	{
		zones.clear();
		zones.addAll(zoneList);
		// A non-empty list always selects the first row, so any earlier selection is lost on each
		// update. An empty list clears the selection.
		if(zoneList.size()>0)
		{
			selectedId = 0;
		}
		else
		{
			selectedId = -1;
		}
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return zones.size();
	}

	public Object getItem(int position)
	{
		return zones.get(position);
	}

	/**
	 * The id is the position, so ids are only stable while the list stays the same.
	 */
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CellHolder statusPartViewHolder;
		// A new row is inflated only when the list has no view to recycle. The holder stored in
		// the tag keeps findViewById lookups to that first inflation.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.mobile_tablet_devices_viewmodel_impl_global_alarm_zone_cellview, null);
			statusPartViewHolder = new CellHolder();
			statusPartViewHolder.nameView = (TextView) convertView.findViewById(R.id.zone_name);
			statusPartViewHolder.stateView = (ImageView) convertView.findViewById(R.id.zone_state);
			// The commands stub is inflated with room for two buttons; button_1 and button_2 match
			// the two addCommand calls in bind order.
			statusPartViewHolder.commandsView = ButtonCommandViewBuilder.inflate((ViewStub)convertView.findViewById(R.id.commands), 2);
			statusPartViewHolder.button1 = (ImageButton) statusPartViewHolder.commandsView.findViewById(R.id.button_1);
			statusPartViewHolder.text1 = (TextView) statusPartViewHolder.commandsView.findViewById(R.id.text_1);
			statusPartViewHolder.button2 = (ImageButton) statusPartViewHolder.commandsView.findViewById(R.id.button_2);
			statusPartViewHolder.text2 = (TextView) statusPartViewHolder.commandsView.findViewById(R.id.text_2);
			convertView.setTag(statusPartViewHolder);
		}
		else
		{
			statusPartViewHolder = (CellHolder) convertView.getTag();
		}

		GlobalAlarmZoneModel zone = zones.get(position);
		statusPartViewHolder.nameView.setText(zone.objectName);
		// alarmState true shows the alarm-on indicator, and false shows the off indicator.
		if(zone.alarmState)
		{
			imageWorker.loadImage(R.drawable.stateindication_s_alarmon, statusPartViewHolder.stateView);
		}
		else
		{
			imageWorker.loadImage(R.drawable.stateindication_s_alarmoff, statusPartViewHolder.stateView);
		}
		
		// A fresh command builder is made on every bind, so a recycled row always gets the current
		// zone's Runnables.
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		// Off is added first, so it lands on button 1, and on lands on button 2.
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmoff, R.string.label_pushButton_action_off, zone.disableCommand);
		buttonCommandViewBuilder.addCommand(R.drawable.buttons_b_alarmon, R.string.label_pushButton_action_on, zone.enableCommand);
		
		buttonCommandViewBuilder.render(statusPartViewHolder.commandsView, true);
		
		// This runs after render, so a blocked zone ends up with both buttons disabled.
		statusPartViewHolder.button1.setEnabled(!zone.isBlocked);
		statusPartViewHolder.button2.setEnabled(!zone.isBlocked);
		
		// Only the selected row shows its buttons and labels. Others use GONE, which also removes
		// the space they take.
		if(selectedId == position)
		{
			convertView.setBackgroundColor(resources.getColor(R.color.greyBackground));
			statusPartViewHolder.button1.setVisibility(View.VISIBLE);
			statusPartViewHolder.button2.setVisibility(View.VISIBLE);
			statusPartViewHolder.text1.setVisibility(View.VISIBLE);
			statusPartViewHolder.text2.setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.setBackgroundColor(resources.getColor(R.color.darkerGreyBackground));
			statusPartViewHolder.button1.setVisibility(View.GONE);
			statusPartViewHolder.button2.setVisibility(View.GONE);
			statusPartViewHolder.text1.setVisibility(View.GONE);
			statusPartViewHolder.text2.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * The holder is attached as the row's tag so recycled rows can be bound without looking up
	 * views again.
	 */
	public static class CellHolder
	{
		public TextView nameView;
		public ImageView stateView;
		public View commandsView;
		public ImageButton button1;
		public TextView text1;
		public ImageButton button2;
		public TextView text2;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Tapping a row makes it the only expanded one. Tapping the selected row again keeps it
		// selected, and the full redraw collapses the rest.
		selectedId = position;
		notifyDataSetChanged();
	}
}
