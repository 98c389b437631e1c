package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckLocalServerAvailabilityAction;

import java.util.List;

/**
 * Fragment pour se connecter
 */
public class ConnectionFragment extends AbstractConnectionFragment
{

	// Constantes
	private static final String TAG = ConnectionFragment.class.getSimpleName();
	/**
	 * Delay between automatic refreshes of the server list: 30000 ms, so 30 seconds.
	 */
	private static final int REFRESH_TIME_MS = 30000;

	// Services
	private ServerService serverService;

	// Vues
	private TextView title;
	private ServerAdapter adapter;

	// Autres attributs
	private Handler handler = new Handler();
	/**
	 * Set from the launching intent. When true, onManagerReady skips auto-connection even if the
	 * setting enables it.
	 */
	private boolean preventAutoconnect = false;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.mobile_smartphone_connection_connectionfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Bouton d'édition de la liste des serveurs
		Button editButton = (Button) getView().findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();
				i.setClass(ctx, EditConnectionActivity.class);
				ctx.startActivity(i);
			}
		});


		title = (TextView) getView().findViewById(R.id.title);

		// récup bundle
	    Bundle b = getActivity().getIntent().getExtras();
	    if(b != null) {
	      // Only an extra set to true raises the flag. An absent or false extra leaves it false.
	      if (b.containsKey("preventAutoconnect") && b.getBoolean("preventAutoconnect")) {
	    	  preventAutoconnect = true;
	      }
	    }
	}


	/**
	 * Runs once the manager is bound. Services, the navigation repository and the adapter are
	 * built here, and showFreshContent needs all of them first.
	 */
	@Override
	protected void onManagerReady()
	{
		serverService = manager.getBusinessService(ServerService.class);
		navigationActionRepository = new NavigationActionRepository(ctx, manager);
		connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
		// Auto-connection gets no success action, unlike the manual connection task above.
		autoconnectToServerAsyncTask.setBinding(ctx, manager, null);

		// Création de l'adapter de la listview
		ListView serverListView = (ListView) getView().findViewById(R.id.serverlistView);
		NavigationAction noLocalNavigationAction = navigationActionRepository.getAddLocal();
		NavigationAction localNavigationAction = navigationActionRepository.getConnectToLocal(connectToServerAsyncTask);

		adapter = new ServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction,
				new CheckLocalServerAvailabilityAction(manager), serverListView, deleteAction);

		serverListView.setAdapter(adapter);

		showFreshContent();

		// #### Si la connexion automatique est activée (et non empêchée), on lance l'autoconnexion ####
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		boolean doAutoconnection = (settingsService.isAutomaticConnectionEnabled() && !preventAutoconnect);
		if (doAutoconnection)
		{
			// on appelle autoconnectToServerAsyncTask en passant en paramètre 'null'.
			autoconnectToServerAsyncTask.execute((Server)null);
		}

	}// onManagerReady

	// ############# Cycle de vie de l'activité ##############



	@Override
	public void onStart()
	{
		super.onStart();

		// Only on a restart with the manager ready. The first start already refreshes from
		// onManagerReady.
		if (isRestartedAndManagerReady())
			showFreshContent();

	}

	@Override
	public void onPause()
	{
		// The manager is null if the fragment was never bound, so the bypass is only cancelled
		// when it exists.
		if (manager != null) {
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			settingsService.cancelAutoconnectBypass();
		}

		super.onPause();
	}

	/**
	 * Stops the periodic refresh. showFreshContent reschedules it when the fragment starts again.
	 */
	@Override
	public void onStop()
	{
		// arrêt du timer de rafraîchissement
		handler.removeCallbacks(autoRefreshFragmentRunnable);

		super.onStop();
	}
	
	
	// ############# Méthodes utilitaires ##############

	private Runnable autoRefreshFragmentRunnable = new Runnable() {
		public void run() {
			// Errors are logged rather than thrown. A failed refresh also ends the cycle, because
			// the next post happens only at the end of showFreshContent.
			try {
				showFreshContent();
			} catch (Exception e) {
				Log.w(TAG, "Error on autoRefresh handling", e);
			}
		}
	};

	/**
	 * Mise à jour du contenu du dashboard
	 */
	protected void showFreshContent()
	{
		// Récupération de la liste des serveurs enregistrés
		ServerService serverService = manager.getBusinessService(ServerService.class);
		// An empty list gets the "add a house" title, and the adapter then shows its placeholder
		// row.
		List<Server> serverList = serverService.getServerList();

		// Titre selon la présence de serveurs
		if (serverList.size() == 0)
			title.setText(R.string.add_house_key);
		else
			title.setText(R.string.select_house_key);

		adapter.setServerList(serverList);

		// affichage d'une autre vue si le serveur distant est configuré
		// ou bien s'il n'est pas configuré...
		if (serverService.hasRemoteConfiguration())
		{

			// ... mais qu'en fait l'utilisateur choisi de ne pas enregistrer son mot de passe
			if (serverService.getRemoteUser().savePassword == false || serverService.getRemoteUser().userPassword == null)
			{
				// Remote is configured but no password is stored, so the row leads to the remote
				// configuration instead of connecting.
				NavigationAction navigationAction = navigationActionRepository.getConfRemote();
				adapter.setRemoteConfigurationSettings(navigationAction);
			}// L'utilisateur est connu et son mot de passe a été sauvegardé
			else
			{
				NavigationAction navigationAction = navigationActionRepository.getConnectToRemote(connectToServerAsyncTask);
				adapter.setRemoteConfigurationSettings(navigationAction);
			}
		}// pas encore de configuration distante enregistrée
		else
		{
			NavigationAction navigationAction = navigationActionRepository.getAddRemote();
			adapter.setRemoteConfigurationSettings(navigationAction);
		}

		adapter.refresh();

		// déclenchement du timer de rafraîchissement (un seul en attente à la fois)
		handler.removeCallbacks(autoRefreshFragmentRunnable);
		// Each refresh schedules the next one, giving one refresh every 30 s until onStop removes
		// it.
		handler.postDelayed(autoRefreshFragmentRunnable, REFRESH_TIME_MS);
	}

	// ########### Implémentation de la suppression d'un serveur via swipe ############
	private Runnable deleteAction = new Runnable() {

		// The server is removed from the service and from the adapter's list before the refresh,
		// which reloads the list from the service.
		@Override
		public void run() {
			// Récupération du serveur
			Server s = adapter.getServerInSwipeMode();

			// Si action de swipe correctement détectée
			if (s != null && serverService != null) {
				// Suppression du serveur
				serverService.removeServer(s);

				// Mise à jour de la ListView
				adapter.serverList.remove(s);
				// The refresh touches views, so it goes through runOnUiThread.
				ConnectionFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						ConnectionFragment.this.showFreshContent();
					}
				});
			}

		}
	};
}
