/*
 * Panel of command buttons for the archives grid: select all, cancel, send, filter and delete.
 * When attached, it casts the host activity to CameraArchivesCommandCallback, so the host must
 * implement that interface or the cast fails. Every button forwards its click to one callback
 * method and adds no logic of its own. Send and delete start disabled, and the host turns them on
 * and off through onSelectionChanged as the selection changes.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DomoveaFragment;

public class CameraArchivesCommandFragment extends DomoveaFragment {

	private CameraArchivesCommandCallback callback;
	/**
	 * Kept as fields because onSelectionChanged must reach them after setup.
	 */
	private Button send, delete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_tablet_camera_cameraarchivescommandfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views exist only once onCreateView has run, so the buttons are looked up here.
		send = (Button) getView().findViewById(R.id.send_button);
		delete = (Button) getView().findViewById(R.id.delete_button);

		// Disable buttons
		send.setEnabled(false);
		delete.setEnabled(false);

		// Select all button
		Button selectAll = (Button) getView().findViewById(R.id.select_all_button);
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onSelectAllButtonClicked();
			}
		});

		// Cancel button
		Button cancel = (Button) getView().findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onCancelButtonClicked();
			}
		});

		// Send archives button
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onSendButtonClicked();
			}
		});

		// Filter button
		Button filter = (Button) getView().findViewById(R.id.filter_button);
		filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onFilterButtonClicked();
			}
		});

		// Delete archives button
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onDeleteButtonClicked();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The callback is set before any button listener can fire.
		callback = (CameraArchivesCommandCallback) activity;
	}

	/**
	 * Calls made before onActivityCreated has set the button fields would fail, so the host calls
	 * this only after setup.
	 */
	public void onSelectionChanged(boolean noItemSelected) {
		send.setEnabled(!noItemSelected);
		delete.setEnabled(!noItemSelected);
	}
}
