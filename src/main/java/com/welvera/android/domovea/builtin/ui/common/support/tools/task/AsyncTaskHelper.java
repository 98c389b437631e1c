package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.os.AsyncTask;

/**
 * Runs tasks on the thread pool, so that they run side by side as they did before Honeycomb
 * (where execute() became serial).
 */
public class AsyncTaskHelper {

    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
