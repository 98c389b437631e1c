/*
 * Runs the connection service's autoconnect in the background while a connecting dialog is shown,
 * then acts on the result. On CONNECTED it starts the home activity, picking the tablet or phone
 * variant from resources, and then runs the optional success action. On NO_DATA it shows a
 * connection-failed dialog, any other result does nothing, and a thrown error shows a generic
 * error dialog. Retryable builds fresh instances from its stored context, manager and success
 * action.
 */
package com.welvera.android.domovea.builtin.ui.common.connection;

import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.AutoconnectResult;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableBindedAsyncTask;

/**
 * Try to automatically connect to the server.
 */
public class AutoconnectToServerAsyncTask extends BindedAsyncTask<Server, Void, AutoconnectResult> {
		
	/* Constructor */
	private final Runnable onConnectedAction;

	public AutoconnectToServerAsyncTask(final Context ctx, final Manager manager, final Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
		// Kept here as well as passed to super so the CONNECTED branch can run it after starting
		// the home activity.
		this.onConnectedAction = actionIfSucceed;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// display connecting dialog
		handleLoadingDialog(ctx, R.string.label_connexionInProgress_display_key, true,false);
		
	}

	@Override
	protected AutoconnectResult doInBackgroundManaged(final Server... params) throws Throwable {
		// try to connect
		final ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		
		// The Server parameters are not used; the service chooses what to connect to.
		return connService.autoconnect();
	}
	
	@Override
	protected void doPostExecuteWithResult(AutoconnectResult result) {
		super.doPostExecuteWithResult(result);
		
		switch(result){
			case CONNECTED:{
				// launch the home activity 
				final Intent intent = DomoveaActivity.getGotoHomeIntent(ctx, ctx.getResources().getBoolean(R.bool.isTablet));
				// The home activity is started before the success action runs.
				ctx.startActivity(intent);
				// A null success action is allowed and simply skipped.
				if (onConnectedAction != null) {
					onConnectedAction.run();
				}
				break;
			} 
			
			case NO_DATA : {
				// This dialog uses a specific message, while thrown errors get the generic one
				// below.
				showErrorDialog(ctx, R.string.connection_failed_key);
				break;
			}
			default : {
				//do nothing
				break;
			}
		}
	}
	
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		//display error dialog
		showErrorDialog(ctx);
	}
	
	/**
	 * Implementation of the {@link RetryableBindedAsyncTask} class for this task
	 */
	public static class Retryable extends RetryableBindedAsyncTask<Server, AutoconnectToServerAsyncTask>{
		@Override
		protected AutoconnectToServerAsyncTask instanciateTask(Server... params) {
			// The task parameters are ignored; only the stored context, manager and action are
			// used.
			return new AutoconnectToServerAsyncTask(ctx, manager, actionIfSucceed);
		}
	}
}
