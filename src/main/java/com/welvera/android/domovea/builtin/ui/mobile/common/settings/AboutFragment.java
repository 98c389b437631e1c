/*
 * Shows the server version, whether the server is online, and the client app's version on an about
 * screen. The layout is inflated first, and onManagerReady then fills its three text views. Server
 * details come from the settings service. The client version comes from the Android package
 * manager. A failure in either source leaves the matching fields empty or at their layout defaults
 * instead of stopping the screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.settings.AboutInfos;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

/**
 * AboutFragment.
 */
public class AboutFragment extends BindedDomoveaFragment {

	/**
	 * TAG.
	 */
	private static final String TAG = AboutFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root is not attached to the container
		// here.
		return inflater.inflate(R.layout.mobile_common_settings_aboutfragment, null);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment
	 * #onManagerReady()
	 */
	@Override
	protected void onManagerReady() {
		// getView() must be non-null at this point, so this relies on onCreateView having already
		// run.
		TextView serverVersion = ((TextView) getView().findViewById(R.id.server_version));
		TextView workingState = ((TextView) getView().findViewById(R.id.working_state));

		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		try {
			// If this throws NotConnectedException, neither text view is changed and the error is
			// only logged.
			AboutInfos aboutInfos = settingsService.getAbout();
			serverVersion.setText(aboutInfos.serverVersion);
			// The online flag alone picks which of the two status strings is shown.
			if (aboutInfos.online) {
				workingState.setText(R.string.about_available_key);
			} else {
				workingState.setText(R.string.about_unavailable_key);
			}
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		TextView clientVersion = ((TextView) getView().findViewById(R.id.client_version));
		// Stays empty when the package lookup fails, so the client version field is shown blank
		// rather than left unset.
		String clientVersionText = "";
		try {
			// Looks up this app's own package; flag 0 asks for no extra package details.
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			clientVersionText = packageInfo.versionName;
		} catch (Exception ignore) {
			// nothing to do
		}
		clientVersion.setText(clientVersionText);
	}

}
