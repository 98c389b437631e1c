/*
 * Disconnects from the server in the background, reporting no result and running no success
 * action. It first asks the settings service to skip the next automatic connection once. Only then
 * does it close the connection and reset the connection service.
 */
package com.welvera.android.domovea.builtin.ui.common.connection;

import android.content.Context;

import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableBindedAsyncTask;

/**
 * Try to disconnect from a server.
 * We ignore the result
 */
public class DisconnectFromServerAsyncTask extends BindedAsyncTask<Void, Void, Void> {
		
	/* Constructor */
	public DisconnectFromServerAsyncTask(final Context ctx, final Manager manager) {
		// Passes null as the success action, so no callback runs after disconnecting.
		super(ctx, manager, null);
	}

	@Override
	protected Void doInBackgroundManaged(final Void... params) throws Throwable {
		//skip the next automatic connection
		manager.getBusinessService(SettingsService.class).bypassAutomaticConnectionOneTime();
		
		// try to disconnect
		final ConnectionService connService = manager.getBusinessService(ConnectionService.class);
		// The connection is closed before the service is reset.
		connService.closeConnection();
		connService.reset();
		
		return null;
	}
	
	/**
	 * Implementation of the {@link RetryableBindedAsyncTask} class for this task
	 */
	public static class Retryable extends RetryableBindedAsyncTask<Void, DisconnectFromServerAsyncTask>{
		@Override
		protected DisconnectFromServerAsyncTask instanciateTask(Void... params) {
			// The params are unused; each retry builds a new task from the stored context and
			// manager.
			return new DisconnectFromServerAsyncTask(ctx,manager);
		}
	}
}
