/*
 * A loading-dialog task that binds to the Manager service itself before the background work and
 * unbinds afterwards. On the worker thread, doBeforeInBackgroundManaged starts the bind and blocks
 * on a one-shot latch until onServiceConnected stores the manager, so doInBackgroundManaged sees
 * it set. doFinallyAfterInBackground then unbinds on the main thread.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvera.android.domovea.builtin.services.Manager;

import java.util.concurrent.CountDownLatch;

public abstract class SelfBindedAsyncTask<Params, Progress, Result> extends ShowLoadingAsyncTask<Params, Progress, Result> implements ServiceConnection {

	protected final Context context;
	protected Manager manager;
	private boolean needUnbind = false;
	/**
	 * A count of one means the first connection releases the wait; later reconnections neither
	 * block nor reset it.
	 */
	private final CountDownLatch signal = new CountDownLatch(1);
	
	public SelfBindedAsyncTask(final Context ctx) {
		context = ctx.getApplicationContext();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		manager = ((Manager.LocalBinder) binder).getService();
		signal.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager = null;
	}
	
	void doBindManager() {
		Intent intent = new Intent(context, Manager.class);
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		needUnbind = true;
	}
	
	void doUnbindManager() {
		// needUnbind keeps this from unbinding twice or unbinding without a prior bind.
		if(needUnbind) {
			context.unbindService(this);
			needUnbind = false;
		}
	}

	@Override
    protected void doBeforeInBackgroundManaged() {
		super.doBeforeInBackgroundManaged();
		doBindManager();
		try {
	        // An interrupt ends the wait early, and manager may then still be null.
	        signal.await();
        } catch (InterruptedException e) {
	        // ignore on purpose
        }
	};
	
	@Override
    protected void doFinallyAfterInBackground() {
		doUnbindManager();
		super.doFinallyAfterInBackground();
	};

}
