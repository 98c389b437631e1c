/*
 * Runs a portal login in the background with the password carried by a ConnectToPortalParams, then
 * reacts once the result is known. On success it runs the per-execution success callback first and
 * the constructor's success action second. On error it shows an error dialog, deleting the current
 * remote user's stored remote password first when the error is a BadCredentialException, and then
 * runs the per-execution error callback. The params object is kept in a field during the
 * background step because both result handlers read it later. Retryable creates fresh instances of
 * this task with its own context, manager and success action.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.BadCredentialException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableBindedAsyncTask;

public class ConnectToPortalAsyncTask extends BindedAsyncTask<ConnectToPortalAsyncTask.ConnectToPortalParams,Void,Void> {

	private ConnectToPortalParams connectToPortalParams;
	
	public ConnectToPortalAsyncTask(Context ctx, Manager manager, Runnable actionIfSucceed) {
		super(ctx, manager, actionIfSucceed);
	}

	@Override
	protected Void doInBackgroundManaged(ConnectToPortalParams... params) throws Throwable {
		// Only the first element is read, so execute needs at least one params object; storing it
		// here is what lets the result handlers reach its callbacks.
		connectToPortalParams = params[0];
		ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		connService.connectToPortal(connectToPortalParams.password);
		return null;
	}
	
	@Override
	protected void doPostExecuteWithResult(Void result) {
		super.doPostExecuteWithResult(result);
		
		if (connectToPortalParams.executionDependedActionIfSucceed != null) {
			connectToPortalParams.executionDependedActionIfSucceed.run();
		}
		
		runActionIfSucceed();
	}
	
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		
		if(ex instanceof BadCredentialException) {
			ServerService serverService = manager.getBusinessService(ServerService.class);
			// Bad credentials clear the saved remote password, keyed by the remote user's id,
			// before the authentication error is shown.
			serverService.deleteRemotePassword(serverService.getRemoteUser().id);
			showErrorDialog(ctx, R.string.authentication_error);
		}
		else {
			showErrorDialog(ctx, R.string.connection_failed_key);
		}
		// The per-execution error callback runs after the dialog is shown, for either kind of
		// error.
		if (connectToPortalParams.executionDependedActionIfError != null) {
			connectToPortalParams.executionDependedActionIfError.run();
		}
	}
	
	public static class ConnectToPortalParams{
		
		public Runnable executionDependedActionIfSucceed;

		public Runnable executionDependedActionIfError;

		public String password;

		public ConnectToPortalParams(Runnable executionDependedActionIfSucceed, Runnable executionDependedActionIfError, String password) {
			super();
			this.executionDependedActionIfSucceed = executionDependedActionIfSucceed;
			this.executionDependedActionIfError = executionDependedActionIfError;
			this.password = password;
		}
		
	}
	
	public static class Retryable extends RetryableBindedAsyncTask<ConnectToPortalParams,ConnectToPortalAsyncTask>{
		@Override
		protected ConnectToPortalAsyncTask instanciateTask(ConnectToPortalParams... params) {
			// The params are not used to build the task; the new instance only gets this wrapper's
			// context, manager and success action.
			return new ConnectToPortalAsyncTask(ctx, manager, actionIfSucceed);
		}
	}

}
