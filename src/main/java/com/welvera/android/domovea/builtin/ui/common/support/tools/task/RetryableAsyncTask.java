/*
 * Wraps a replaceable BasicAsyncTask so the same work can be rerun. execute cleans any previous
 * task, builds a fresh one through instanciateTask, starts it and keeps the params for retry.
 * cancel, clean and the status checks go to the current task and do nothing while none exists.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.os.AsyncTask;
import android.util.Log;

public abstract class RetryableAsyncTask<Params, Task extends BasicAsyncTask<Params, ?, ?>>  implements CleanableTask {

    protected Task task;
    private Params[] lastparams;

    public void execute(Params... params) {
        if (task != null) {
            task.clean();
        }
        task = instanciateTask(params);
        AsyncTaskHelper.execute(task, params);
        lastparams = params;
    }

    @Override
    public void clean() {
        if (task != null) {
            task.clean();
        }
    }

    protected abstract Task instanciateTask(Params... params);

    public void retry() {
        // A new run starts only when no task exists or the last one has finished, so a pending or
        // running task is never duplicated.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            execute(lastparams);
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task != null && !task.isCancelled() ? task.cancel(mayInterruptIfRunning) : false;
    }

    public boolean isRunning() {
        if (task != null)
            Log.e("TRACKING", task.getStatus().name());
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }
}
