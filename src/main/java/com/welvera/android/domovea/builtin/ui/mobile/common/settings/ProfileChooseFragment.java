/*
 * Lists the user profiles in a single-choice list and switches the current profile when another
 * one is checked. onManagerReady starts a LoadProfilesTask that fetches all profiles through the
 * settings service. That task then sorts them, marks the current one, and puts them in a
 * CheckableAdapter. A data-set observer calls changeProfile for the checked row after each change,
 * and changeProfile makes the service call on a new thread. The task is cleaned up in onDestroy.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.CheckableAdapter.CheckableViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * ProfileChooseFragment.
 */
public class ProfileChooseFragment extends BindedDomoveaFragment {

	/**
	 * TAG.
	 */
	private static final String TAG = ProfileChooseFragment.class.getSimpleName();

	/**
	 * LoadProfilesTask.
	 */
	private class LoadProfilesTask extends BindedAsyncTask<Void, Void, List<Profile>> {

		/**
		 * constructeur.
		 * @param context
		 *            context
		 * @param manager
		 *            manager
		 * @param actionIfSucceed
		 *            actionIfSucceed
		 */
		public LoadProfilesTask(Context context, Manager manager, Runnable actionIfSucceed) {
			// A null actionIfSucceed is passed from onManagerReady, so there is no follow-up
			// action after a successful load.
			super(context, manager, actionIfSucceed);
		}

		/**
		 * doInBackgroundManaged.
		 * @param params
		 *            params
		 * @return List< Profile>
		 * @throws Throwable
		 *             Throwable
		 */
		@Override
		protected List<Profile> doInBackgroundManaged(Void... params) throws Throwable {
			// Fetches every profile from the settings service.
			return manager.getBusinessService(SettingsService.class).getAllProfile();
		}

		/**
		 * doPostExecuteWithResult.
		 * @param profileList
		 *            profileList
		 */
		@Override
		protected void doPostExecuteWithResult(List<Profile> profileList) {
			super.doPostExecuteWithResult(profileList);
			// The profiles are sorted before the rows are built, so the list shows them in this
			// order.
			Profile.orderDataObjectList(profileList);

			final List<CheckableViewModel> checkableViewModelList = new ArrayList<CheckableViewModel>();
			// The current profile is read once here, and its id decides which row starts checked.
			Profile currentProfile = manager.getBusinessService(SettingsService.class).getCurrentProfile();
			for (Profile profile : profileList) {
				// The row label is the profile's NAME property, found at that enum constant's
				// ordinal index.
				CheckableViewModel checkableViewModel = new CheckableViewModel(profile.id, profile.properties.get(ProfilePropertyEnum.NAME.ordinal()),
						profile.id == currentProfile.id);
				checkableViewModelList.add(checkableViewModel);
			}

			// One profile at a time, and the last checked row cannot be unchecked.
			CheckableAdapter adapter = new CheckableAdapter(ctx, checkableViewModelList, false, true);
			// The fragment's view must still exist when the load finishes for this lookup to work.
			ListView profileListView = (ListView) getView().findViewById(R.id.profile_choose_listview);
			profileListView.setAdapter(adapter);
			profileListView.setOnItemClickListener(adapter);
			// Une case est toujours cochée
			adapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					super.onChanged();
					for (CheckableViewModel checkableCA : checkableViewModelList) {
						if (checkableCA.isChecked) {
							// Switches to the first checked profile after each click. Single
							// selection leaves exactly one checked row to find.
							changeProfile(checkableCA.id);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * LoadProfilesTask.
	 */
	private LoadProfilesTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_settings_profilechoosefragment, null);
	}

	/**
	 * onManagerReady.
	 */
	@Override
	protected void onManagerReady() {
		// Récupération des éléments nécessaires
		task = new LoadProfilesTask(getActivity(), manager, null);
		// Kept in a field so that onDestroy can clean the task.
		task.execute();
	}

	/**
	 * onDestroy.
	 */
	@Override
	public void onDestroy() {
		if (task != null) {
			// The null check covers a fragment destroyed before onManagerReady ever created the
			// task.
			task.clean();
		}
		super.onDestroy();
	}

	/**
	 * changeProfile.
	 * @param profileId
	 *            profileId
	 */
	private void changeProfile(final int profileId) {
		// The service is looked up on the calling thread and then captured by the runnable.
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		Runnable daemon = new Runnable() {

			@Override
			public void run() {
				try {
					// A NotConnectedException is only logged, so the list can show a profile that
					// was not actually applied.
					settingsService.chooseCurrentProfile(profileId);
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		};

		// Each change starts a new thread that nothing keeps or joins, so the service call does
		// not run on the click's thread.
		Thread demon = new Thread(daemon);
		demon.start();
	}
}
