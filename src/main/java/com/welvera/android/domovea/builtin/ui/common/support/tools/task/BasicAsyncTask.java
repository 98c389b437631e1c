/*
 * Base for AsyncTask subclasses that catches anything thrown by the background work and stores it
 * instead of letting it escape the worker, then sends the outcome to a result or an error callback
 * on the main thread. Subclasses implement doInBackgroundManaged and may override the before,
 * finally, result and error hooks. On normal completion the finally hook runs before the result or
 * error hook. On cancellation it runs only when the cancel did not come from clean. Static helpers
 * build non-cancelable error alerts with an OK button.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;

public abstract class BasicAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements CleanableTask {
    private static final String TAG = BasicAsyncTask.class.getSimpleName();
    /**
     * Written on the worker thread and read in onPostExecute, where a non-null value selects the
     * error callback.
     */
    private Throwable ex;
    private boolean paramsInConstructor;
    private Params[] params;
    /**
     * Set by clean so that onCancelled can skip the finally hook.
     */
    private boolean cleanRequested = false;

    public BasicAsyncTask() {
        paramsInConstructor = false;
    }

    public BasicAsyncTask(Params... params) {
        paramsInConstructor = true;
        this.params = params;
    }

    /**
     * Returns the params given to the varargs constructor, and throws when the no-argument
     * constructor was used, since params is then unset.
     */
    protected Params[] getParamsOnPreExecute() {
        if (!paramsInConstructor) {
            throw new IllegalStateException("No params specified in task constructor");
        }
        return params;
    }

    @Override
    public void clean() {
        cleanRequested = true;
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and cleanRequested
        // suppresses the finally hook there; a finished task is left alone.
        if (getStatus() != Status.FINISHED) {
            cancel(mayInterruptIfRunning());
        }
    }

    /**
     * Subclasses return true to let cancel interrupt the worker thread.
     */
    protected boolean mayInterruptIfRunning() {
        return false;
    }
    
    // ERROR BOX

    protected static void showErrorDialog(final Context ctx) {
        showErrorDialog(ctx, R.string.error_key);
    }

    public static void showErrorDialog(final Context ctx, final int stringResource) {
        showErrorDialog(ctx, stringResource, (DialogInterface.OnClickListener)null);
    }
    
    protected static void showErrorDialog(final Context ctx, final DialogInterface.OnClickListener onClickListener) {
    	showErrorDialog(ctx, R.string.error_key, onClickListener);
    }
    
    /**
     * With setCancelable(false) the alert closes only through its OK button; a null listener just
     * dismisses it.
     */
    protected static void showErrorDialog(final Context ctx, final int stringResource, final DialogInterface.OnClickListener onClickListener) {
    	final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
    	dlgAlert.setMessage(stringResource);
    	dlgAlert.setPositiveButton(R.string.ok_key, onClickListener);
    	dlgAlert.setCancelable(false);
    	dlgAlert.create().show();
    }
    
    protected static void showErrorDialog(final Context ctx, final String string, final DialogInterface.OnClickListener onClickListener) {
    	final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
    	dlgAlert.setMessage(string);
    	dlgAlert.setPositiveButton(R.string.ok_key, onClickListener);
    	dlgAlert.setCancelable(false);
    	dlgAlert.create().show();
    }

    @Override
    final protected Result doInBackground(Params... params) {
        // Stays null when the task was cancelled before it started or when the work threw, so
        // onPostExecute then receives null.
        Result result = null;
        if (!isCancelled()) {
            try {
                doBeforeInBackgroundManaged();
                result = doInBackgroundManaged(params);
            } catch (Throwable ex) {
                // Catching Throwable also stores Errors; the stored value later routes
                // onPostExecute to doPostExecuteWithError.
                Log.e(TAG, String.format("Unexpected error occurred while executing task[%s]. Cause: %s", getClass().getSimpleName(), ex), ex);
                this.ex = ex;
            }
        }
        return result;
    }

    protected abstract Result doInBackgroundManaged(Params... params) throws Throwable;

    protected void doBeforeInBackgroundManaged() {
        // override if needed
    }

    @Override
    protected void onCancelled(Result result) {
        // A cancel started by clean skips the finally hook; any other cancel, such as from the
        // loading dialog, still runs it.
        if (!cleanRequested) {
            doFinallyAfterInBackground();
        }
    }

    @Override
    final protected void onPostExecute(Result result) {
        // The finally hook runs first, so loading UI and bindings are released before the result
        // or error is handled.
        doFinallyAfterInBackground();
        if (ex == null) {
            doPostExecuteWithResult(result);
        } else {
            doPostExecuteWithError(ex);
        }
    }

    protected void doFinallyAfterInBackground() {
        // override if needed
    }

    protected void doPostExecuteWithResult(Result result) {
        // override if needed
    }

    protected void doPostExecuteWithError(Throwable ex) {
        // override if needed
    }
}
