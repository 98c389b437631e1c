/*
 * A loading-dialog task that receives its context, its Manager and an optional success action
 * through the constructor, for subclasses to use. runActionIfSucceed runs that action, or only
 * logs a warning when none was given. Subclasses decide when to call it.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.content.Context;
import android.util.Log;

import com.welvera.android.domovea.builtin.services.Manager;

public abstract class BindedAsyncTask<Params, Progress, Result> extends ShowLoadingAsyncTask<Params, Progress, Result> {
    private static final String TAG = BindedAsyncTask.class.getSimpleName();
    
    protected Context ctx;
    protected Manager manager;
    private Runnable actionIfSucceed;

    public BindedAsyncTask(Context context, Manager manager, Runnable runOnSucceed) {
        super();
        this.ctx = context;
        this.manager = manager;
        actionIfSucceed = runOnSucceed;
    }

    protected void runActionIfSucceed() {
        if (actionIfSucceed != null) {
            actionIfSucceed.run();
        } else {
            Log.w(TAG, "no action on succeed set");
        }
    }
}
