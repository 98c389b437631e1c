/*
 * Feeds a list view with one row per HVAC zone. setZones replaces the adapter's own copy of the
 * zones and tells the view to refresh. getView then builds or reuses each row, caching its four
 * child views in a holder, and fills in the name, the temperature and two optional icons from the
 * zone at that position.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends BaseAdapter {
	/**
	 * Cached child views of one row, stored as the row's tag so a reused row skips the
	 * findViewById lookups.
	 */
	public static class CellHolder {
		public TextView nameView;
		public ImageView stateView;
		public ImageView hvacModeView;
		public TextView temperatureView;
	}

	private final LayoutInflater inflater;

	private final List<ZoneModel> zones = new ArrayList<ZoneModel>();

	public ZoneListAdapter(final LayoutInflater _inflater) {
		inflater = _inflater;
	}

	/**
	 * Copies the entries rather than keeping the caller's list, so later edits to that list don't
	 * show until setZones is called again.
	 */
	public void setZones(final List<ZoneModel> _zones) {
		zones.clear();
		zones.addAll(_zones);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zones.size();
	}

	@Override
	public Object getItem(final int position) {
		return zones.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids are not stable across setZones calls.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		CellHolder cellHolder;
		View view;
		// A null convertView means no recycled row is available; a recycled row's tag is assumed
		// to be the CellHolder set below.
		if (convertView == null) {
			view = inflater.inflate(R.layout.mobile_common_devices_viewmodel_impl_global_mode_selector_zonepart, null);
			cellHolder = new CellHolder();
			cellHolder.nameView = (TextView) view.findViewById(R.id.zone_name);
			cellHolder.stateView = (ImageView) view.findViewById(R.id.zone_state);
			cellHolder.hvacModeView = (ImageView) view.findViewById(R.id.zone_havc_mode);
			cellHolder.temperatureView = (TextView) view.findViewById(R.id.zone_temperature);
			view.setTag(cellHolder);
		} else {
			view = convertView;
			cellHolder = (CellHolder) view.getTag();
		}
		final ZoneModel zone = zones.get(position);
		cellHolder.nameView.setText(zone.name);
		cellHolder.temperatureView.setText(zone.temperature);
		final Integer zoneStateImageId = zone.zoneStateImageId;
		// A null id hides the icon with GONE, so it takes no space; both branches set visibility
		// because a reused row may still show the previous zone's icon.
		if (zoneStateImageId == null) {
			cellHolder.stateView.setVisibility(View.GONE);
		} else {
			cellHolder.stateView.setVisibility(View.VISIBLE);
			cellHolder.stateView.setImageResource(zoneStateImageId);
		}
		final Integer zoneHvacModeImageId = zone.zoneHvacModeImageId;
		if (zoneHvacModeImageId == null) {
			cellHolder.hvacModeView.setVisibility(View.GONE);
		} else {
			cellHolder.hvacModeView.setVisibility(View.VISIBLE);
			cellHolder.hvacModeView.setImageResource(zoneHvacModeImageId);
		}
		return view;
	}

}
