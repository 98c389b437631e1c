/*
 * Dashboard popup that holds the settings menu and its sub-pages in one frame. onManagerReady
 * reads the profile and protection flags from SettingsService and builds a list of labelled
 * entries, each with a Runnable that opens a sub-page. It then shows the main SettingsFragment
 * with that list. Opening a sub-page replaces the frame with a slide animation and shows the back
 * button, and the back button goes through showMainFragment to rebuild the menu from the same
 * list. Cancelling the popup notifies the controller taken from DashboardActivity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.AboutFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.AutoConnectFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.DefaultGroupFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.DefaultTemperatureFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.ProfileChooseFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.SettingsAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.SettingsFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingsWrapperFragment extends DomoveaTabletActionBarPopupFragment<SettingsWrapperController, DashboardActivity>
{
	private Button backButton;
	private TextView title;
	private ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
	private List<SettingsAdapter.SettingsViewModel> settingsViewModelList;
	/**
	 * Set in onManagerReady and read only when an entry is tapped, so taps use the value from the
	 * last successful read. It stays false when the service is not connected, and then no code is
	 * asked.
	 */
	private boolean isSettingsProtected;

	public static SettingsWrapperFragment newInstance()
	{
		return new SettingsWrapperFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The views come from the layout inflated in prepareContent, and showMainFragment and
		// doChangeFragment use these fields, so they rely on this lookup having run.
		backButton = (Button) getView().findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showMainFragment();
			}
		});
		title = (TextView) getView().findViewById(R.id.title);
	}

	@Override
	protected void onManagerReady()
	{
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		settingsViewModelList = new ArrayList<>();

		// Defaults used when NotConnectedException is thrown: no profile and settings shown, which
		// yields the group and temperature entries.
		boolean profileEnabled = false;
		boolean showSettings = true;

		// If isProfileEnabled throws, all three values keep their defaults. If a later call
		// throws, profileEnabled is already true, showSettings stays true and isSettingsProtected
		// keeps its earlier value.
		try
		{
			profileEnabled = settingsService.isProfileEnabled();
			if (profileEnabled)
			{
				showSettings = settingsService.showSettingsShortcut();
			}
			isSettingsProtected = settingsService.isProtectSettingsEnabled();
		}
		catch (NotConnectedException e)
		{
		}
		// Example: with a profile enabled and the shortcut hidden, the list holds only
		// auto-connect and about, because showSettings is false and hides both the profile and the
		// configurator entries.
		if (profileEnabled)
		{
			if (showSettings && settingsService.isProfileChangeEnabled())
			{
				settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.profile_key), new Runnable()
				{
					@Override
					public void run()
					{
						changeFragment(new ProfileChooseFragment(), R.string.profile_key);
					}
				}));
			}
		}
		else
		{
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.default_group_key), new Runnable()
			{
				@Override
				public void run()
				{
					// The menu label and the sub-page title are different strings:
					// default_group_key in the list, settings_groups_key in the header.
					changeFragment(new DefaultGroupFragment(), R.string.settings_groups_key);
				}
			}));
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.temperature_default_indicator_key), new Runnable()
			{
				@Override
				public void run()
				{
					changeFragment(new DefaultTemperatureFragment(), R.string.settings_temperature_key);
				}
			}));
		}

		settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.auto_connexion_key), new Runnable()
		{
			@Override
			public void run()
			{
				changeFragment(new AutoConnectFragment(), R.string.label_connection);
			}
		}));

		// Declared final so that the entry's Runnable can capture it. The entry exists only when
		// there is an address and settings are shown.
		final String configuratorAddress = connectionService.getConfiguratorAddress();

		if (configuratorAddress != null && showSettings)
		{
			settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.settings_modify_configuration_key), new Runnable()
			{
				@Override
				public void run()
				{

					// The flag is checked when the entry is tapped, not when it is built.
					if (isSettingsProtected)
					{
						final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
						protectionFragment.setController(new ProtectionCodeFragment.Controller()
						{

							@Override
							public void onCorrectCodeTyped()
							{
								// The code popup is closed first, and then the address is opened
								// outside the app.
								protectionFragment.dismiss();
								openConfigurator(Uri.parse(configuratorAddress));

							}

							@Override
							public void onPopupClosed()
							{
							}

							@Override
							public void onPopupShown()
							{
							}
						});
						protectionFragment.show(getChildFragmentManager(), "CodeFragment");
					}
					else
					{
						openConfigurator(Uri.parse(configuratorAddress));
					}
				}
			}));
		}
		settingsViewModelList.add(new SettingsAdapter.SettingsViewModel(getString(R.string.about_uppercase_key), new Runnable()
		{
			@Override
			public void run()
			{
				changeFragment(new AboutFragment(), R.string.about_key);
			}
		}));

		// Runs last, so the menu is shown with the complete list.
		showMainFragment();
	}

	private void showMainFragment()
	{
		backButton.setVisibility(View.GONE);
		title.setText(R.string.settings_key);
		// A new SettingsFragment is made each time, but it gets the same list instance. The
		// replace is not animated, unlike the one for sub-pages.
		SettingsFragment mainFragment = SettingsFragment.newInstance();
		mainFragment.setSettingsViewModelList(settingsViewModelList);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.frameLayout, mainFragment);
		transaction.commit();
	}

	private void changeFragment(final DomoveaFragment fragment, final int titleResource)
	{
		// Profile and connection settings ask for the protection code when settings are protected
		if (isSettingsProtected && (fragment instanceof ProfileChooseFragment || fragment instanceof AutoConnectFragment))
		{
			// The fragment and the title are captured, so the page opens only after the correct
			// code. Closing the code popup does nothing, so the menu stays as it was.
			final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
			protectionFragment.setController(new ProtectionCodeFragment.Controller()
			{
				@Override
				public void onCorrectCodeTyped()
				{
					protectionFragment.dismiss();

					doChangeFragment(fragment, titleResource);
				}

				@Override
				public void onPopupShown()
				{
				}

				@Override
				public void onPopupClosed()
				{
				}
			});
			protectionFragment.show(getChildFragmentManager(), "CodeFragment");
		}
		else
		{
			doChangeFragment(fragment, titleResource);
		}
	}

	private void openConfigurator(Uri address)
	{
		// ACTION_VIEW with the configurator URI lets the system choose an app that can open that
		// address.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, address);
		startActivity(browserIntent);
	}

	private void doChangeFragment(DomoveaFragment fragment, int titleResource)
	{
		backButton.setVisibility(View.VISIBLE);
		title.setText(titleResource);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// The sub-page slides in from the right. The transaction is not added to the back stack,
		// so the back button in the header is the way back to the menu.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.frameLayout, fragment);
		transaction.commit();
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub)
	{
		// This layout provides back_button, title and frameLayout, which the other methods look up
		// or replace.
		viewStub.setLayoutResource(R.layout.mobile_common_settings_settingswrapperfragment);
		return viewStub.inflate();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The controller is told about the closing before the base class handles the cancel.
		controller.onPopupClosed();

		super.onCancel(dialog);
	}

	@Override
	public void initController(DashboardActivity activity)
	{
		// The controller comes from the hosting DashboardActivity, which matches the activity type
		// of the popup base.
		controller = activity.getSettingsController();
	}
}
