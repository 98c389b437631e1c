/*
 * Lets the user edit the current profile across four tabs and switch to a different profile. Once
 * the manager is ready, LoadProfilesTask fetches and orders all profiles, reads the current one
 * and clones it as a backup; only then does it build the tabs, the OK/Cancel buttons and the
 * profile picker. The tabs receive the same currentProfile and localSettings and report edits
 * through onValueChanged, which reveals the button bar. OK saves the profile and the autostart
 * flag and then re-clones the backup, while Cancel restores the profile from that backup. Choosing
 * another profile in the picker runs a retryable task that selects it on the settings service and
 * then returns home.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Context;
import android.os.Bundle;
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
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTabs;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends MenuActivity implements ProfileFragment.ValueChangeListener{
	
	private static final String TAG = ProfileActivity.class.getSimpleName();
	
	/**
	 * Profile being edited, handed to every tab. The backup is a clone taken at load time and
	 * after each successful save, and Cancel restores from it.
	 */
	private Profile currentProfile;
	private Profile currentProfileBackup;
	
	private DomoTabs tabs;
	private List<ProfileFragment> fragments;

	private DomoButton okButton;
	private DomoButton cancelButton;
	private View buttonsPart;

	private DropDownButton profileButton;
	private RightListViewAdapter adapter;
	
	private RightListPanelContextFragment  profilesFragment; 
	
	private LoadProfilesTask task;
	/**
	 * Holds the autostart flag read from the platform; it is written back only when OK gets past
	 * updateProfile.
	 */
	private LocalSettings localSettings;
	
	/**
	 * Created once with the activity. Each execute builds a fresh ChangeProfileAsyncTask through
	 * instanciateTask, and onDestroy cleans it up.
	 */
	private RetryableChangeProfileAsyncTask changeProfileAsyncTask=new RetryableChangeProfileAsyncTask();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileButton = (DropDownButton) findViewById(R.id.profile_button);
		tabs = (DomoTabs) findViewById(R.id.tabs);
		buttonsPart = findViewById(R.id.buttons_part);
		okButton = (DomoButton) findViewById(R.id.ok_button);
		cancelButton = (DomoButton) findViewById(R.id.cancel_button);
	}
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Tabs, buttons and the picker are built only in this task's result callback, because they
		// all need currentProfile.
		task = new LoadProfilesTask(this, manager, null);
		task.execute();
		localSettings=new LocalSettings();
		localSettings.autostart=PlatformInfo.getAutostart(getApplicationContext());
	}
	
	@Override
	public void onDestroy() {
		changeProfileAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	protected void selectMenuItem() {}
	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.builtin_settings_profile_activity;
	}
	@Override
	protected List<SubMenuFragment.Model> getSubMenuModelList() {
		return null;
	}
	@Override
	protected int getTitleResourceId() {
		return R.string.builtin_parameter;
	}
	@Override
	protected boolean showMenu() {
		return false;
	}
	
	@Override
	public void onValueChanged() {
		// An edit in any tab reveals OK/Cancel. Only Cancel hides the bar again; OK leaves it
		// visible.
		buttonsPart.setVisibility(View.VISIBLE);
	}
	
	private void initButtons() {
		okButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				try {
					// updateProfile comes first, so when it throws NotConnectedException the
					// autostart value is not saved either, and the user is told that the connection
					// failed.
					manager.getBusinessService(SettingsService.class).updateProfile(currentProfile);
					PlatformInfo.setAutostart(getApplicationContext(), localSettings.autostart);
					// Re-cloning after a successful save makes a later Cancel return to the saved
					// values rather than to those loaded at start.
					currentProfileBackup = (Profile) currentProfile.clone();
				} catch (NotConnectedException e) {
					// The click work runs through BackgroundOnClickListener, so the error dialog
					// is posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BasicAsyncTask.showErrorDialog(ProfileActivity.this, R.string.connection_failed_key);
						}
					});
				} catch (CloneNotSupportedException e) {
					// On a clone failure, the backup keeps its previous contents.
					e.printStackTrace();
				}
			}
		}));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cancel restores a clone, so later edits never touch the backup. Autostart is
					// reread from the platform, and every tab is refreshed.
					currentProfile = (Profile) currentProfileBackup.clone();
					localSettings.autostart = PlatformInfo.getAutostart(getApplicationContext());
					for (ProfileFragment fragment : fragments) {
						fragment.setCurrentProfile(currentProfile, localSettings);
					}
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				// Reached even when cloning fails, so Cancel always hides the bar.
				buttonsPart.setVisibility(View.GONE);
			}
		});
	}
	
	private void initTabs() {
		fragments = new ArrayList<ProfileFragment>();
		// List order gives tab order, and all four tabs receive the same currentProfile and
		// localSettings references.
		fragments.add(ProfileMainFragment.newInstance(currentProfile, localSettings, getResources().getString(R.string.builtin_profile_settings_general_parameters)));
		fragments.add(ProfileProtectionFragment.newInstance(currentProfile, localSettings, getResources().getString(R.string.builtin_profile_settings_protection_options)));
		fragments.add(ProfileDisplayFragment.newInstance(currentProfile, localSettings, getResources().getString(R.string.builtin_profile_settings_display_options)));
		fragments.add(ProfileMenuDisplayFragment.newInstance(currentProfile,localSettings, getResources().getString(R.string.builtin_profile_settings_display_menu_options)));
		
		for (ProfileFragment fragment : fragments) {
			// Each tab reports its edits back to this activity, which then shows the button bar.
			fragment.setOnValueChangedListener(this);
			tabs.addFragment(fragment, fragment.getTitle());
		}
	}
	
	private void updateProfileDisplay() {
		// The name is read from properties at the NAME constant's ordinal, so properties is
		// indexed in ProfilePropertyEnum order.
		profileButton.setText(currentProfile.properties.get(ProfilePropertyEnum.NAME.ordinal()));
	}
	
	 protected class RetryableChangeProfileAsyncTask extends RetryableAsyncTask<Profile, ChangeProfileAsyncTask> {
		   @Override
		    protected ChangeProfileAsyncTask instanciateTask(Profile ... params) {
			   // A new task is returned for each run, and the Profile params are not used to build
			   // it.
			   return new ChangeProfileAsyncTask(ProfileActivity.this);
		   }
	 }
	
	/**
	 * Switches the current profile, then goes back to the home activity.
	 */
	private class ChangeProfileAsyncTask extends SelfBindedAsyncTask<Profile, Void, Void> {
		public ChangeProfileAsyncTask(Context context){
			super(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(ProfileActivity.this, null, true, false);
		}

		@Override
		protected Void doInBackgroundManaged(Profile... params) throws Throwable {
			SettingsService service = manager.getBusinessService(SettingsService.class);
			// Only params[0] and its id are used, so execute must be given at least one profile.
			service.chooseCurrentProfile(params[0].id);
			return null;
		}

		
		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			gotoHomeActivity(false, true);
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// A failure is only logged, after the superclass has handled it.
			Log.e(TAG, "Error during loading profile", ex);
		}
	}
	private class LoadProfilesTask extends BindedAsyncTask<Void, Void, List<Profile>> {

		public LoadProfilesTask(Context context, Manager manager,
				Runnable actionIfSucceed) {
			// No success action is passed; the follow-up work happens in doPostExecuteWithResult.
			super(context, manager, actionIfSucceed);
		}

		@Override
		protected List<Profile> doInBackgroundManaged(Void... params) throws Throwable {
			return manager.getBusinessService(SettingsService.class).getAllProfile();
		}

		@Override
		protected void doPostExecuteWithResult(List<Profile> profileList) {
			super.doPostExecuteWithResult(profileList);
			// Sorted before it reaches the adapter, so the picker lists profiles in this order.
			Profile.orderDataObjectList(profileList);
			// The current profile comes from the service on its own, separate from the fetched
			// list.
			currentProfile = manager.getBusinessService(SettingsService.class).getCurrentProfile();
			try {
				currentProfileBackup = (Profile) currentProfile.clone();
			} catch (CloneNotSupportedException e) {
			}
			// Tabs are created before the buttons because Cancel iterates over fragments, and the
			// name display needs currentProfile.
			initTabs();
			initButtons();
			updateProfileDisplay();
			adapter = new RightListViewAdapter<Profile> (ProfileActivity.this, profileList){
				@Override
				protected String format(Profile item) {
					return item.properties.get(ProfilePropertyEnum.NAME.ordinal());
				}
					
				@Override
				protected void onSelectedItem(Profile item) {
					// Selecting a profile marks it, closes the panel and starts the change task,
					// which goes home on success.
					adapter.setSelectedItem(item);
					profilesFragment.dismiss();
					changeProfileAsyncTask.execute(item);
	
				}
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
				@Override
				protected Integer getImageRessource(Profile item) {		return null;		}
			};
			profileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each opening resets the highlighted item to currentProfile and pushes
					// currentProfile and localSettings into every tab before a new panel is
					// created and shown.
					adapter.setSelectedItem(currentProfile);
					for (ProfileFragment fragment : fragments) {
						fragment.setCurrentProfile(currentProfile, localSettings);
					}
					profilesFragment = RightListPanelContextFragment.newInstance(adapter);
					profilesFragment.show(getSupportFragmentManager(), "ProfilesFragment");
				}
			});
		}
	}
}
