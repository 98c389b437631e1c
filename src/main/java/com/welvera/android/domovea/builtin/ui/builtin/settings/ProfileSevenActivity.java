/*
 * Shows and edits the current settings profile. Once the manager is ready, a background task loads
 * every profile, sorts them and snapshots the current one. It then wires the section buttons, the
 * OK/Cancel bar and the profile picker. Each section button opens a detail fragment over the
 * content area; the detail fragment edits `currentProfile` and `localSettings` in place and calls
 * `onValueChanged` to reveal the OK/Cancel bar. OK pushes the profile to the settings service,
 * saves autostart and takes a fresh backup. Cancel restores the backup. Picking another profile in
 * the right panel runs a retryable task that makes it current and then goes to the home screen.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;

import java.util.List;

public class ProfileSevenActivity extends MenuActivity implements ProfileFragment.ValueChangeListener {

    private static final String TAG = ProfileSevenActivity.class.getSimpleName();

	private DomoButton generalButton;
    private DomoButton protectionButton;
    private DomoButton displayButton;
    private DomoButton menuButton;
    private DomoButton okButton;
    private DomoButton cancelButton;
    /**
     * Working profile that the detail fragments edit directly; OK sends it to the settings
     * service, and Cancel replaces it with a clone of the backup.
     */
    private Profile currentProfile;
    /**
     * Clone taken after loading and after each successful OK, so Cancel returns to the last saved
     * state rather than the last edit.
     */
    private Profile currentProfileBackup;
    private SettingsService settingsService;
    private View buttonsPart;
	private RightListViewAdapter adapter;
	private DropDownButton profileButton;

	private LoadProfilesTask task;
	/**
	 * Holds the autostart flag, which comes from `PlatformInfo` rather than from the profile, so
	 * it is read, edited and saved separately.
	 */
	private LocalSettings localSettings;
    private RightListPanelContextFragment profilesFragment;
    /**
     * Created with the activity, so `onDestroy` can call `clean` on it even when no profile change
     * was ever started.
     */
    private RetryableChangeProfileAsyncTask changeProfileAsyncTask = new RetryableChangeProfileAsyncTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileButton = (DropDownButton)findViewById(R.id.profile_button);
        generalButton = (DomoButton)findViewById(R.id.general);
        protectionButton = (DomoButton)findViewById(R.id.protection);
        displayButton = (DomoButton)findViewById(R.id.display);
        menuButton = (DomoButton)findViewById(R.id.menu);
        okButton = (DomoButton)findViewById(R.id.ok_button);
        cancelButton = (DomoButton)findViewById(R.id.cancel_button);
        buttonsPart = findViewById(R.id.buttons_part);



        // Configure titles
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // All four section fragments are added under this tag, so when one of them is
                // visible on top its own title is shown; otherwise the activity title comes back.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("profileFragment");
                if (fragment != null && fragment.isVisible()) {
                    setTitleText(((ProfileFragment) fragment).getTitle());
                }
                else
                {
                    setTitleText(getString(getTitleResourceId()));
                }
            }
        });

    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // A null success action means nothing beyond `doPostExecuteWithResult` runs after loading;
        // the listeners wired there read `settingsService` and `localSettings` only when clicked.
        task = new LoadProfilesTask(this, manager, null);
        task.execute();
        settingsService = manager.getBusinessService(SettingsService.class);
        localSettings = new LocalSettings();
        localSettings.autostart = PlatformInfo.getAutostart(getApplicationContext());
    }

    @Override
	protected void selectMenuItem() {
		// Does nothing
	}

	@Override
	protected int getFragmentLayoutResource() {
        return R.layout.builtin_settings_profile_activity_seven;
    }

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_profile_settings_settings;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    public void onValueChanged() {
        // Reveals the OK/Cancel bar on the first edit in any detail fragment; in this class only
        // Cancel hides it again.
        buttonsPart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The retry wrapper is cleaned before the activity's own teardown runs.
        changeProfileAsyncTask.clean();
        super.onDestroy();
    }

	private void initButtons() {
        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMainFragment fragment = ProfileMainFragment.newInstance(
                        currentProfile,
                        localSettings,
                        getResources().getString(R.string.builtin_profile_settings_general_parameters));
                fragment.setOnValueChangedListener(ProfileSevenActivity.this);
                // `add` keeps the settings screen underneath, and the back-stack entry lets Back
                // pop the detail fragment, which fires the title listener above.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "profileFragment").addToBackStack("detail").show(fragment).commit();
            }
        });

        protectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileProtectionFragment fragment = ProfileProtectionFragment.newInstance(
                        currentProfile,
                        localSettings,
                        getResources().getString(R.string.builtin_profile_settings_protection_options));
                fragment.setOnValueChangedListener(ProfileSevenActivity.this);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "profileFragment").addToBackStack("detail").show(fragment).commit();
            }
        });

        displayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileDisplayFragment fragment = ProfileDisplayFragment.newInstance(
                        currentProfile,
                        localSettings,
                        getResources().getString(R.string.builtin_profile_settings_display_options));
                fragment.setOnValueChangedListener(ProfileSevenActivity.this);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "profileFragment").addToBackStack("detail").show(fragment).commit();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileMenuDisplayFragment fragment = ProfileMenuDisplayFragment.newInstance(
                        currentProfile,
                        localSettings,
                        getResources().getString(R.string.builtin_profile_settings_display_menu_options));
                fragment.setOnValueChangedListener(ProfileSevenActivity.this);
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "profileFragment").addToBackStack("detail").show(fragment).commit();
            }
        });

        // The error dialog is posted with `runOnUiThread` because this runnable is handed to
        // `BackgroundOnClickListener` instead of being a plain click handler.
        okButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // A NotConnectedException from updateProfile also skips the autostart write below
                // it, and the user is told that the connection failed.
                try {
                    settingsService.updateProfile(currentProfile);
                    PlatformInfo.setAutostart(getApplicationContext(), localSettings.autostart);
                    // The backup is refreshed only after both writes succeed, so a failed save
                    // leaves Cancel pointing at the previous saved state.
                    currentProfileBackup = (Profile)currentProfile.clone();
                } catch (NotConnectedException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BasicAsyncTask.showErrorDialog(ProfileSevenActivity.this, R.string.connection_failed_key);
                        }
                    });
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Restores a clone rather than the backup itself, so later edits cannot alter
                    // the backup. Re-reading autostart from the platform drops any unsaved toggle.
                    currentProfile = (Profile)currentProfileBackup.clone();
                    localSettings.autostart = PlatformInfo.getAutostart(getApplicationContext());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                buttonsPart.setVisibility(View.GONE);
            }
        });
    }


    private void updateProfileDisplay() {
        // The display name is the property stored at the `NAME` ordinal in the profile's
        // properties list.
        profileButton.setText(currentProfile.properties.get(ProfilePropertyEnum.NAME.ordinal()));
    }

    /**
     * The retry wrapper asks `instanciateTask` for a new `ChangeProfileAsyncTask` bound to this
     * activity; the profile itself arrives through `execute`, not through this method.
     */
    protected class RetryableChangeProfileAsyncTask extends RetryableAsyncTask<Profile, ChangeProfileAsyncTask> {
        @Override
        protected ChangeProfileAsyncTask instanciateTask(Profile... params) {
            return new ChangeProfileAsyncTask(ProfileSevenActivity.this);
        }
    }

    private class ChangeProfileAsyncTask extends SelfBindedAsyncTask<Profile, Void, Void> {

        public ChangeProfileAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ProfileSevenActivity.this, null, true, false);
        }

        @Override
        protected Void doInBackgroundManaged(Profile... params) throws Throwable {

            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            // Only the profile id is sent; the service performs the switch.
            settingsService.chooseCurrentProfile(params[0].id);
            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void unused) {
            super.doPostExecuteWithResult(unused);
            // After a successful switch the app moves to the home screen; this screen does not
            // reload its own profile list.
            gotoHomeActivity(false, true);
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
            // Only the log entry is added here; any user-facing handling comes from the superclass
            // call above.
            Log.e(TAG, "Error during loading profile", ex);

        }
    }

    private class LoadProfilesTask extends BindedAsyncTask<Void, Void, List<Profile>> {

        public LoadProfilesTask(Context context, Manager manager, Runnable actionIfSucceed) {
            super(context, manager, actionIfSucceed);
        }

        @Override
        protected List<Profile> doInBackgroundManaged(Void... params) throws Throwable {
            SettingsService settingsService = manager.getBusinessService(SettingsService.class);
            return settingsService.getAllProfile();
        }

        @Override
        protected void doPostExecuteWithResult(final List<Profile> profileList) {
            super.doPostExecuteWithResult(profileList);
            // Sorted in place before the adapter is built, so the panel lists profiles in that
            // order.
            Profile.orderDataObjectList(profileList);
            // The current profile is asked of the service rather than picked from the loaded list.
            currentProfile = manager.getBusinessService(SettingsService.class).getCurrentProfile();
            try {
                // The clone gives Cancel its restore point; a failed clone is swallowed and leaves
                // the backup unset.
                currentProfileBackup = (Profile)currentProfile.clone();
            } catch (CloneNotSupportedException e) {
                // Ignore exception
            }
            // Buttons are wired only now, because their listeners read `currentProfile` and
            // `currentProfileBackup`, which are set just above.
            initButtons();
            updateProfileDisplay();

            adapter = new RightListViewAdapter<Profile>(ProfileSevenActivity.this, profileList) {
                @Override
                protected String format(Profile item) {
                    return item.properties.get(ProfilePropertyEnum.NAME.ordinal());
                }

                // Left empty; a selection reaches `onSelectedItem` instead.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                protected void onSelectedItem(Profile item) {
                    // `profilesFragment` was assigned by the profile button click that opened this
                    // panel, so it can be dismissed before the change task starts.
                    adapter.setSelectedItem(item);
                    profilesFragment.dismiss();
                    changeProfileAsyncTask.execute(item);
                }

                @Override
                protected Integer getImageRessource(Profile item) {
                    // No icon is shown next to a profile name.
                    return null;
                }
            };

            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating and showing the right panel context
                    adapter.setSelectedItem(currentProfile);
                    // A new panel is built on each click but shares the one adapter, whose
                    // selection was just reset to the current profile.
                    profilesFragment = RightListPanelContextFragment.newInstance(adapter);
                    profilesFragment.show(getSupportFragmentManager(), "ProfilesFragment");
                }
            });
        }
    }
}
