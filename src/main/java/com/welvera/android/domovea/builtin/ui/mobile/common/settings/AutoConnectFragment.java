/*
 * Shows a toggle and a label that read and write the automatic-connection setting.
 * onActivityCreated caches the two views, and onManagerReady then reads the stored value and wires
 * the toggle. Because onManagerReady uses the cached fields, it must run after onActivityCreated.
 * Each later toggle writes straight to the settings service and updates the label.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

/**
 * AutoConnectFragment.
 */
public class AutoConnectFragment extends BindedDomoveaFragment {

	/**
	 * button.
	 */
	private ToggleButton button;

	/**
	 * label.
	 */
	private TextView label;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_settings_autoconnectfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These cached fields are dereferenced in onManagerReady, so they must be set before it
		// runs.
		button = (ToggleButton) getView().findViewById(R.id.autoconnectEnableButton);
		label = (TextView) getView().findViewById(R.id.autoconnectEnableLabel);
	}

	/**
	 * onManagerReady.
	 */
	@Override
	protected void onManagerReady() {

		// Get the initial value
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		boolean isAutomaticConnectionEnabled = settingsService.isAutomaticConnectionEnabled();
		// The state is set before the listener is attached, so showing the stored value does not
		// write it back to the service.
		button.setChecked(isAutomaticConnectionEnabled);
		// Set label
		label.setText(isAutomaticConnectionEnabled ? getString(R.string.activate_key) : getString(R.string.deactivate_key));

		// Set the listener
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			/**
			 * {@inheritDoc}.
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately, on the thread that delivers the click.
				settingsService.setAutomaticConnectionEnable(isChecked);
				// Set label
				label.setText(isChecked ? getString(R.string.activate_key) : getString(R.string.deactivate_key));
			}
		});
	}

}
