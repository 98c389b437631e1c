package com.welvera.android.domovea.builtin.ui.common.connection;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

/**
 * Abstract class that propose to the children a field called connectToServerAsyncTask,
 * already implemented.
 */
public abstract class AbstractConnectionFragment extends BindedDomoveaFragment{
	
	/**
	 * Runnable that we launch if the connection succeeds
	 */
	protected Runnable actionIfConnectionSucceed;
	
	/**
	 * Async Task to automatically connect to a server
	 */
	protected AutoconnectToServerAsyncTask.Retryable autoconnectToServerAsyncTask = new AutoconnectToServerAsyncTask.Retryable();
	
	/**
	 * Async Task for connecting to a Server
	 */
	protected ConnectToServerAsyncTask.Retryable connectToServerAsyncTask = new ConnectToServerAsyncTask.Retryable();
	
	protected NavigationActionRepository navigationActionRepository;

	/**
	 * Setting an action again replaces the previous one.
	 */
	public void setConnectionAction(final Runnable action){
		actionIfConnectionSucceed = action;
	}
	
	@Override
	public void onDestroy() {
		// Both connection tasks are cleaned while the fragment still exists, before the parent
		// teardown runs.
		connectToServerAsyncTask.clean();
		autoconnectToServerAsyncTask.clean();
		
		super.onDestroy();
	}
}
