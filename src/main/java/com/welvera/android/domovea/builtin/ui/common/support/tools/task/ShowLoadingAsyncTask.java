/*
 * Adds a delayed loading dialog, and optionally a second dialog with a message, to BasicAsyncTask.
 * A subclass calls handleLoadingDialog or handleLoadingDialogWithMessage, which build the dialogs
 * and post their show actions to a Handler after fixed delays, so quick tasks end before anything
 * appears. When the background work ends, doFinallyAfterInBackground removes the pending show
 * actions and dismisses both dialogs; clean does the same before it cancels. Cancelling a
 * cancelable loading dialog cancels the task.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.view.LoadAndRetryLayout;

public abstract class ShowLoadingAsyncTask<Params, Progress, Result> extends BasicAsyncTask<Params, Progress, Result> {
    private static final String TAG = ShowLoadingAsyncTask.class.getSimpleName();
    /**
     * Delay in milliseconds before the plain loading dialog shows; a task whose finally hook runs
     * sooner never shows it.
     */
    protected static int SHOW_LOADING_MIN_TIME_MS = 200;
    /**
     * With 5000 ms, the message dialog appears only for tasks still running after five seconds.
     */
    protected static int SHOW_LOADING_WITH_MESSAGE_TIMEOUT_IN_MS = 5000;
    protected Dialog dialog;
    protected Dialog dialogWithMessage;
    protected final Runnable showDialog = new Runnable() {

        @Override
        public void run() {
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Error during show dialog", e);
            }
        }

    };
    /**
     * Only shows while the task status is RUNNING, so a delayed show that runs after the task
     * finished does nothing.
     */
    protected final Runnable showDialogWithMessage = new Runnable() {

        @Override
        public void run() {
            if (getStatus() == AsyncTask.Status.RUNNING) {
                try {
                    dialogWithMessage.show();
                } catch (Exception e) {
                    Log.e(TAG, "Error during show dialog with message", e);
                }
            }
        }

    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the task must be
     * created on a Looper thread, normally the main thread, where dialogs can be shown.
     */
    protected final Handler handler = new Handler();

    /**
     * stringRessource is passed to showLoading unchanged; the overload without it passes null.
     */
    protected void handleLoadingDialog(final Context ctx, Integer stringRessource, boolean alphaMask, boolean isCancelable) {
        LoadAndRetryLayout loadAndRetryLayout = new LoadAndRetryLayout(ctx);
        int loadingLayoutPadding = loadAndRetryLayout.getResources().getDimensionPixelSize(R.dimen.loading_layout_padding);
        loadAndRetryLayout.setPadding(loadingLayoutPadding, loadingLayoutPadding, loadingLayoutPadding, loadingLayoutPadding);
        loadAndRetryLayout.showLoading(stringRessource);
        dialog = new Dialog(ctx);

        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(loadAndRetryLayout);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);

        // A back-press cancel of the dialog cancels the task, using the subclass's interrupt
        // choice.
        if (isCancelable) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(mayInterruptIfRunning());
                }

            });
        }

        // Without the mask, nothing behind the dialog is dimmed and touches outside it go to the
        // window behind.
        if (!alphaMask) {
            window.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        handler.postDelayed(showDialog, SHOW_LOADING_MIN_TIME_MS);
    }

    protected void handleLoadingDialog(final Context ctx, boolean alphaMask, boolean isCancelable) {
        handleLoadingDialog(ctx, null, alphaMask, isCancelable);
    }

    protected void handleLoadingDialogWithMessage(final Context ctx, Integer titleResource, boolean alphaMask) {
        // The message variant also schedules a non-cancelable plain loading dialog, which appears
        // first after the short delay.
        handleLoadingDialog(ctx, alphaMask, false);
        dialogWithMessage = new Dialog(ctx);
        Window window = dialogWithMessage.getWindow();

        dialogWithMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWithMessage.setContentView(R.layout.load_with_message);
        TextView titleTextView = (TextView) dialogWithMessage.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogWithMessage.findViewById(R.id.message_textview);
        titleTextView.setText(titleResource);
        messageTextView.setText(R.string.builtin_loadin_view_message);
        dialogWithMessage.setCancelable(false);
        dialogWithMessage.setCanceledOnTouchOutside(false);

        if (!alphaMask) {
            window.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        handler.postDelayed(showDialogWithMessage, SHOW_LOADING_WITH_MESSAGE_TIMEOUT_IN_MS);
    }

    /**
     * Make the loading view transparent but keep the dialog shown during execution.
     */
    public void makeLoadingInvisible() {
        // Does nothing before a dialog is built or after hideLoadingIfNeeded, because dialog is
        // null then.
        if (dialog != null) {
            // Hide the loading view
            View loadingView = dialog.findViewById(R.id.loadingLayout);
            loadingView.setVisibility(View.INVISIBLE);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.transparent_drawable);
        }
    }

    protected void hideLoadingIfNeeded() {
        // Dropping the pending show means a dialog that was not yet shown never appears.
        handler.removeCallbacks(showDialog);

        // hide loading with message if shown
        if (dialogWithMessage != null) {
            handler.removeCallbacks(showDialogWithMessage);
            dialogWithMessage.dismiss();
            // Fields are nulled so that a second call, from clean and then the finally hook, finds
            // nothing left to dismiss.
            dialogWithMessage = null;
        }

        // hide loading if exist
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void clean() {
        // Dialogs are hidden before cancelling, because a cancel requested by clean makes
        // onCancelled skip the finally hook that would hide them.
        hideLoadingIfNeeded();
        super.clean();
    }

    @Override
    protected void doFinallyAfterInBackground() {
        // Called after the work ends and also from onCancelled unless clean caused the cancel, so
        // the dialogs close in both cases.
        super.doFinallyAfterInBackground();
        hideLoadingIfNeeded();
    }

}
