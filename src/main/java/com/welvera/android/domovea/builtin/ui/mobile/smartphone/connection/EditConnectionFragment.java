package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop.DragSortListView;

import java.util.List;

/**
 * Fragment d'édition de la liste de connexion aux serveurs
 * 
 */
public class EditConnectionFragment extends AbstractConnectionFragment implements
		DragSortListView.TouchInterceptor
{

	// Services
	private ServerService serverService;

	// Adapters
	private DeleteServerAdapter deleteAdapter;
	/**
	 * This adapter is never given a server list here. It only holds the add-local action and the
	 * add-remote row.
	 */
	private ServerAdapter voidAdapter;

	// Vues
	private DragRoundedRectListView deleteServerListView;
	private ListView voidServerListView;
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View saveView = inflater.inflate(
				R.layout.mobile_smartphone_connection_editconnectionfragment,
				null);

		deleteServerListView = (DragRoundedRectListView) saveView.findViewById(R.id.deleteLocalServerlistView);

		// The drop listener checks serverService, which onManagerReady sets just before it creates
		// deleteAdapter.
		deleteServerListView.setDragListener(dragListener);
        deleteServerListView.setDropListener(dropListener);
        

		return saveView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Bouton OK : fermeture de l'écran
		Button okButton = (Button) getView().findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditConnectionFragment.this.getActivity().finish();
			}
		});

		// ListView des serveurs
		voidServerListView = (ListView) getView().findViewById(R.id.voidServerlistView);

		title = (TextView) getView().findViewById(R.id.title);
	}

	@Override
	protected void onManagerReady()
	{
		serverService = manager.getBusinessService(ServerService.class);
		navigationActionRepository = new NavigationActionRepository(ctx, manager);
		connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);

		// Création de l'adapter de la deleteListView
		deleteAdapter = new DeleteServerAdapter(ctx, savedInstanceState, null, null, null, deleteAction, deleteServerListView);
		deleteServerListView.setAdapter(deleteAdapter);
		deleteServerListView.setOnItemClickListener(deleteAdapter);

		// Création de l'adapter de la voidListView
		NavigationAction noLocalNavigationAction = navigationActionRepository.getAddLocal();
		voidAdapter = new ServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, null, null, voidServerListView, deleteAction);
		voidServerListView.setAdapter(voidAdapter);
		voidServerListView.setOnItemClickListener(voidAdapter);

		showFreshContent();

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

	// ############# Méthodes utilitaires ##############
	
	/**
	 * Mise à jour du contenu de l'écran
	 */
	protected void showFreshContent()
	{
		// Récupération de la liste des serveurs enregistrés
		List<Server> serverList = serverService.getServerList();

		// Mise à jour de la deleteListView
		if (serverList.size() > 0) {
			title.setText(R.string.my_houses_key);
			// With no servers the delete list is hidden rather than emptied, and the title
			// switches to adding a house.
			deleteServerListView.setVisibility(View.VISIBLE);
			deleteAdapter.setServerList(serverList);
			deleteAdapter.refresh();
		} else {
			title.setText(R.string.add_house_key);
			deleteServerListView.setVisibility(View.GONE);
		}

		// Mise à jour de la voidListView
		NavigationAction remoteNavigationAction = navigationActionRepository.getAddRemote();
		voidAdapter.setRemoteConfigurationSettings(remoteNavigationAction);
		voidAdapter.refresh();
	}

	@Override
	public void onDestroy() {
		// Releases the connection task before the fragment is destroyed.
		connectToServerAsyncTask.clean();
		super.onDestroy();
	}

	// ########### Implémentation du drag'n'drop ############
	
	private final DragRoundedRectListView.DragListener dragListener = new DragRoundedRectListView.DragListener() {

        // Nothing happens while dragging. Only the drop is applied.
        public void drag(int from, int to) {
        }
    };
    
    private final DragRoundedRectListView.DropListener dropListener = new DragRoundedRectListView.DropListener() {
        public void drop(int from, int to)
        {
        	
        	// Si le service est DEBIND, alors drag'n'drop impossible
        	if (serverService != null)
        	{
            	Server s = (Server)deleteAdapter.getItem(from);
            	
            	// la liste est 1-based et les position 0-based
            	serverService.changePosition(s, from + 1, to + 1);
            	// The adapter is updated after the service, so the order on screen matches the
            	// stored order.
            	deleteAdapter.switchItems(from, to);
        	}
        }
    };


	@Override
	public boolean cancelTouch() {
		// Returning false never asks the list to cancel a touch.
		return false;
	}

	// ########### Implémentation de la suppression d'un serveur via swipe ############
	private Runnable deleteAction = new Runnable() {
		@Override
		public void run() {
			// Récupération du serveur
			Server s = deleteAdapter.getServerInDeleteMode();

			// Si un serveur est en mode suppression
			if (s != null && serverService != null)
			{
				// Suppression du serveur
				serverService.removeServer(s);

				// Mise à jour de la ListView
				deleteAdapter.serverList.remove(s);
				// The delete list's adapter is notified. When the list becomes empty, the title and
				// the list's visibility are updated by showFreshContent.
				EditConnectionFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						deleteAdapter.notifyDataSetChanged();
						if (deleteAdapter.serverList.isEmpty())
							showFreshContent();
					}
				});
			}

		}
	};
}
