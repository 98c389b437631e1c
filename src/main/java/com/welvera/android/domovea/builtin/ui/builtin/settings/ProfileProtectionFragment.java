/*
 * Shows four protection options of the current profile as checkbox groups: startup, settings
 * access, group navigation and device configuration. onCreateView inflates the generic profile
 * settings layout and adds one group per option into main_layout through the inherited
 * addCheckboxes. Each group is bound to a pair of ProfileUpdateUtils getter and setter calls on
 * currentProfile through a CheckboxesValuesWrapper.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;

/**
 * Fragment displaying profile's protection settings.
 */
public class ProfileProtectionFragment extends ProfileFragment {

	private SettingsService settingsService;
	private ItemsService itemsService;

	/**
	 * For the system, which re-creates a shown fragment (rotation, process restore) this way,
	 * without the profile, the settings or the title.
	 */
	public ProfileProtectionFragment() {
		this(null, null, null);
	}

	public ProfileProtectionFragment(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
		super(currentProfile, localSettings, title);
	}

	public static ProfileProtectionFragment newInstance(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
		return new ProfileProtectionFragment(currentProfile, localSettings, title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Get layout and main UI elements
		View view = inflater.inflate(R.layout.builtin_settings_profile_fragment, null);
		// The checkbox groups are appended to main_layout in call order, which sets their order on
		// screen. The id must exist in this layout.
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.main_layout);

		// Add and configure UI elements
		addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_profile_settings_start_client), new CheckboxesValuesWrapper(){
			// isFirstCheckedInitially supplies the starting state from currentProfile, and
			// setValue writes each change back. Both read the currentProfile field when they are
			// called.
			public boolean isFirstCheckedInitially() {
				return ProfileUpdateUtils.isProtectStartupEnabled(currentProfile);
			}
			public void setValue(boolean isChecked) {
				ProfileUpdateUtils.setProtectStartupEnabled(currentProfile, isChecked);
			}
		});
		addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_profile_settings_settings_access), new CheckboxesValuesWrapper(){
			public boolean isFirstCheckedInitially() {
				return ProfileUpdateUtils.isProtectSettingsEnabled(currentProfile);
			}
			public void setValue(boolean isChecked) {
				ProfileUpdateUtils.setProtectSettingsEnabled(currentProfile, isChecked);
			}
		});
		addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_profile_settings_restrict_navigation), new CheckboxesValuesWrapper(){
			public boolean isFirstCheckedInitially() {
				return ProfileUpdateUtils.isProtectGroupEnabled(currentProfile);
			}
			public void setValue(boolean isChecked) {
				ProfileUpdateUtils.setProtectGroupEnabled(currentProfile, isChecked);
			}
		});
		// Unlike the three groups above, this one passes the allow and forbid strings as two extra
		// arguments to addCheckboxes.
		addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_allow_devices_sequence_edition_label), new CheckboxesValuesWrapper(){
			public boolean isFirstCheckedInitially() {
				return ProfileUpdateUtils.isDeviceConfigAllowed(currentProfile);
			}
			public void setValue(boolean isChecked) {
				ProfileUpdateUtils.setDeviceConfigAllowed(currentProfile, isChecked);
			}
		}, getResources().getString(R.string.builtin_allow), getResources().getString(R.string.builtin_forbid));
		return view;
	}

	@Override
	protected void initServices() {
		// Both services are fetched by type from the inherited manager.
		settingsService = manager.getBusinessService(SettingsService.class);
		itemsService = manager.getBusinessService(ItemsService.class);
	}
}
