package com.welvera.android.domovea.builtin.ui.common.connection;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.BadCredentialException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.connection.NoHouseAvailableException;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableBindedAsyncTask;

/**
 * Try to connect to the server.
 * Parameters : {@link ConnectToServerParams}
 */
public class ConnectToServerAsyncTask extends BindedAsyncTask<ConnectToServerAsyncTask.ConnectToServerParams, String, Void> {

	/* Constructor */
	public ConnectToServerAsyncTask(final Context ctx, final Manager manager, final Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// display connecting dialog
		handleLoadingDialog(ctx, R.string.label_connexionInProgress_display_key, true,false);
	}

	@Override
	protected Void doInBackgroundManaged(final ConnectToServerParams... paramsArray) throws Throwable {
		// Only the first element is read, so exactly one params object must be passed.
		final ConnectToServerParams params = paramsArray[0];
		
		// try to connect
		final ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		// When forceDisconnect is set, the current connection is closed before the new one is
		// opened.
		if(params.forceDisconnect){
			connService.closeConnection();
		}
		connService.openConnection(params.server, params.password, null);
		
		return null;
	}
	
	@Override
	protected void doPostExecuteWithResult(Void result) {
		super.doPostExecuteWithResult(result);
		
		// Reached only when openConnection returned without throwing, so the action runs only
		// after a successful connection.
		runActionIfSucceed();
	}
	
	@Override
	protected void doPostExecuteWithError(final Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		// On bad credentials, the stored remote password of the current remote user is deleted so
		// it is not tried again.
		if(ex instanceof BadCredentialException){
			// the password we used is wrong. Therefore we delete it.
			final ServerService serverService = manager.getBusinessService(ServerService.class);
			serverService.deleteRemotePassword(serverService.getRemoteUser().id);

			showErrorDialog(ctx,R.string.authentication_error);
		}else if (ex instanceof NoHouseAvailableException){
			// The two messages are joined on separate lines using the platform line separator.
			final String message = ctx.getString(R.string.connection_failed_key)+System.getProperty("line.separator")+
							ctx.getString(R.string.message_noHouseDefinedForAccount_key);
			showErrorDialog(ctx,message,null);
		} else{
			showErrorDialog(ctx, R.string.connection_failed_key);
		}

	}
	
	/**
	 * Parameters of the connection :
	 * 
	 * 	- server : the server we want to connect to
	 *  - password : the password we want to use
	 *  - forceDisconnect : Disconnect from the current server before trying to login to this server
	 */
	public static class ConnectToServerParams{
		
		public Server server;
		
		public String password;
		
		/**
		 * The default false keeps any current connection open while connecting.
		 */
		public boolean forceDisconnect = false;
		
	}
	
	/**
	 * Implementation of the {@link RetryableBindedAsyncTask} class for this task
	 */
	public static class Retryable extends RetryableBindedAsyncTask<ConnectToServerAsyncTask.ConnectToServerParams, ConnectToServerAsyncTask>{
		@Override
		protected ConnectToServerAsyncTask instanciateTask(ConnectToServerParams... params) {
			// The parameters are ignored; each retry builds a new single-use task.
			return new ConnectToServerAsyncTask(ctx,manager, actionIfSucceed);
		}
	}
}
