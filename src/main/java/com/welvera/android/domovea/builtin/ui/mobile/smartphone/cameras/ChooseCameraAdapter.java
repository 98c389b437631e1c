/*
 * Lists cameras by name, one row per element of the given list. The adapter is also the list's
 * item click listener: a tap hands the camera at that position to the choose action, if one was
 * given. Item ids are the positions, so they shift when the list changes.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.tools.navigation.ChooseCameraAction;

import java.util.List;

/**
 * Rows of camera names; a tap hands the camera to the action.
 */
public class ChooseCameraAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	/**
	 * The list is kept by reference, so its size and order at call time decide the rows, and
	 * whoever changes it must notify the adapter.
	 */
	private final List<Camera> cameraList;
	private final ChooseCameraAction chooseCameraAction;

	public ChooseCameraAdapter(Context context, List<Camera> cameraList, ChooseCameraAction chooseCameraAction) {
		super(context);
		this.cameraList = cameraList;
		this.chooseCameraAction = chooseCameraAction;
	}

	public int getCount() {
		return cameraList.size();
	}

	public Object getItem(int position) {
		return cameraList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its text is set again; inflater comes from
		// DomoveaAdapter.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.mobile_smartphone_camera_choosecamera_list_item, null);
		((TextView) v.findViewById(R.id.text_view)).setText(cameraList.get(position).objectName);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// With no action, a tap does nothing.
		if (chooseCameraAction != null) {
			chooseCameraAction.run(cameraList.get(position));
		}
	}
}
