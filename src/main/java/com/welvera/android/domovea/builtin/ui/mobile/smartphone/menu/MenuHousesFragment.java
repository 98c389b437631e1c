/*
 * Shows the list of remote houses and lets the user reconnect to one of them or close the panel.
 * onActivityCreated wires the disconnect and cancel buttons. onManagerReady runs once the
 * inherited manager is available and fills the list from ServerService, sorted with
 * Server.orderServerList. Tapping a row runs the inherited connection task with forced
 * disconnection, after that task has been bound to the context, the manager and the success
 * action.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.builtin.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.ServerAction;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

public class MenuHousesFragment extends AbstractConnectionFragment {
	
	public static MenuHousesFragment newInstance() {
		return new MenuHousesFragment();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_smartphone_menu_housesfragment, null);
    }
	    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	Button disconnectButton = (Button)getView().findViewById(R.id.disconnect_button);
    	disconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disconnect hands off to the activity's back handling, so disconnecting here does
				// whatever the host activity does on back.
				getActivity().onBackPressed();
			}
		});
    	
    	final Button cancelButton = (Button)getView().findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel removes only this fragment and then re-enables the action bar; the cast
				// requires the host to be a DomoveaSmartphoneActionBarActivity.
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(MenuHousesFragment.this);
				ft.commit();
				((DomoveaSmartphoneActionBarActivity)getActivity()).enableActionBar();
			}
		});
    }
    
    @Override
	protected void onManagerReady() {
    	ServerService serverService = manager.getBusinessService(ServerService.class);
    	// The binding is set before any row can be tapped, so every execute call made by the click
    	// action below finds the task already bound.
    	connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
    	List<Server> serverList = serverService.getRemoteHouses();
        Server.orderServerList(serverList);
        ListView serverListView = (ListView)getView().findViewById(R.id.remoteServerlistView);
        RemoteServerAdapter serverAdapter = new RemoteServerAdapter(ctx, serverList, new ServerAction() {
			@Override
			public void run(Server server) {
				ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
				params.server = server;
				params.forceDisconnect = true;
				connectToServerAsyncTask.execute(params);
			}
		});
        serverListView.setAdapter(serverAdapter);
        // The same adapter object supplies the rows and receives item clicks, and it holds the
        // ServerAction that starts the connection for the tapped server.
        serverListView.setOnItemClickListener(serverAdapter);
    }
}
