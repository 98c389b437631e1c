/*
 * Adds a required binding step to the retryable wrapper. setBinding stores the context, the
 * manager and the success action for subclasses that build tasks. execute throws
 * IllegalStateException until setBinding has been called. Calling setBinding again replaces the
 * stored binding.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.content.Context;

import com.welvera.android.domovea.builtin.services.Manager;

public abstract class RetryableBindedAsyncTask<Params, Tasks extends BasicAsyncTask<Params, ?, ?>> extends RetryableAsyncTask<Params, Tasks> {

    private boolean isBinded = false;

    protected Manager manager;
    protected Context ctx;
    protected Runnable actionIfSucceed;

    public void setBinding(Context ctx, Manager manager, Runnable actionIfSucceed) {
        this.ctx = ctx;
        this.manager = manager;
        this.isBinded = true;
        this.actionIfSucceed = actionIfSucceed;
    }

    @Override
    public void execute(Params... params) {
        if (!isBinded) {
            throw new IllegalStateException("You must call setBinding before execute");
        }
        super.execute(params);
    }
}
