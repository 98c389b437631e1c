/*
 * Builds the rows of the settings menu once the manager is ready and hands them to the
 * SettingsFragment declared in the layout. The profile and protection flags read from
 * SettingsService decide which rows appear. Each row carries a Runnable: most open their screen
 * through changePage, which asks for a protection code first for the auto-connect and profile
 * screens. The configurator row opens an external view of the configurator address, behind the
 * same code check.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.SettingsAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.SettingsFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends DomoveaSmartphoneActionBarActivity {

	/**
	 * Stays false until onManagerReady reads it. The runnables read it at click time, not when the
	 * rows are built.
	 */
	private boolean isSettingsProtected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_settings_settingsactivity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		TimeProgramService businessService = manager.getBusinessService(TimeProgramService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		List<SettingsAdapter.SettingsViewModel> settingsViewModelList = new ArrayList<>();

		boolean profileEnabled = false;
		boolean showSettings = true;
		// If isProfileEnabled throws NotConnectedException, profileEnabled stays false and
		// showSettings stays true, so the non-profile rows are built. isSettingsProtected keeps
		// its earlier value, false on first run.
		try {
			profileEnabled = settingsService.isProfileEnabled();
			if (profileEnabled) {
				showSettings = settingsService.showSettingsShortcut();
			}

			isSettingsProtected = settingsService.isProtectSettingsEnabled();

		} catch(NotConnectedException nce) {
			// Could not get profile setup, not connected, set to false
		}
		// With profiles on, the only row this branch can add is profile choice, and only if
		// showSettings and profile change are both allowed. With profiles off, it adds the default
		// group, temperature and search options rows instead.
		if (profileEnabled) {
			if (showSettings && settingsService.isProfileChangeEnabled()) {
				settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.profile_key), new Runnable() {
					@Override
					public void run() {
						changePage(ProfileChooseActivity.class);
					}
				}));
			}
		} else {
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.default_group_key), new Runnable() {
				@Override
				public void run() {
					changePage(DefaultGroupActivity.class);
				}
			}));
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.temperature_default_indicator_key), new Runnable() {
				@Override
				public void run() {
					changePage(DefaultTemperatureActivity.class);
				}
			}));
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.search_options_key), new Runnable() {
				@Override
				public void run() {
					changePage(SearchOptionsActivity.class);
				}
			}));

		}
		// The auto-connect row is always added; changePage decides at click time whether a code is
		// needed first.
		settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.auto_connexion_key), new Runnable() {
			@Override
			public void run() {
				changePage(AutoConnectActivity.class);
			}
		}));
		final String configuratorAddress = connectionService.getConfiguratorAddress();
		// The configurator row needs both a known address and showSettings. For example, profiles
		// on with the settings shortcut off hides it even when an address exists.
		if (configuratorAddress != null && showSettings) {
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.settings_modify_configuration_key), new Runnable() {
				@Override
				public void run() {
					// When protected, the configurator opens only after onCorrectCodeTyped, which
					// first dismisses the code dialog.
					if (isSettingsProtected) {
						final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
						protectionFragment.setController(new ProtectionCodeFragment.Controller() {
							@Override
							public void onCorrectCodeTyped() {
								protectionFragment.dismiss();
								openConfigurator(Uri.parse(configuratorAddress));
							}

							@Override
							public void onPopupShown() {
							}

							@Override
							public void onPopupClosed() {
							}
						});
						protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
					} else {
						openConfigurator(Uri.parse(configuratorAddress));
					}
				}
			}));
		}

		// The about row skips changePage, so a protection code never gates it.
		settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.about_uppercase_key), new Runnable() {
			@Override
			public void run() {
				intentHelper.goToActivity(AboutActivity.class);
			}
		}));
		// The fragment comes from the layout by id, so it must exist in the layout set in
		// onCreate.
		SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
		settingsFragment.setSettingsViewModelList(settingsViewModelList);
	}

	private void openConfigurator(Uri address) {
		// ACTION_VIEW hands the parsed address to any app that handles it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, address);
		startActivity(browserIntent);
	}

	private void changePage(final Class<? extends Activity> activityClass) {
		// Only these two screens are gated. For example, with protection on, tapping auto connect
		// shows the code dialog tagged "CodeFragment", and the screen opens only after the correct
		// code dismisses it. The default group screen opens at once.
		if (isSettingsProtected && (activityClass.equals(AutoConnectActivity.class) || activityClass.equals(ProfileChooseActivity.class))) {
			final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
			protectionFragment.setController(new ProtectionCodeFragment.Controller() {
				@Override
				public void onCorrectCodeTyped() {
					protectionFragment.dismiss();
					SettingsActivity.this.intentHelper.goToActivity(activityClass);
				}

				@Override
				public void onPopupShown() {
				}

				@Override
				public void onPopupClosed() {
				}
			});
			protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
		} else {
			intentHelper.goToActivity(activityClass);
		}
	}
}
