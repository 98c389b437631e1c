/*
 * Adds a server from a host typed by the user, an IP address or a NetBIOS name. An editor action
 * in the text field launches the shared add-server task with the text. While that task runs, the
 * field is disabled and a loading dialog is shown. Each error dialog, when dismissed, reopens the
 * keyboard so the host can be corrected. The retry panel reruns the add, and the success action is
 * supplied by the host through setActionIfSucceed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.local;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.ServerAlreadyExistException;
import com.welvera.android.domovea.builtin.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.view.LoadAndRetryLayout;

public class ManualAddLocalConnectionFragment extends BindedDomoveaFragment
{
    /**
     * Must be set before an add succeeds; the base task throws IllegalStateException when it is
     * null.
     */
    private Runnable actionIfSucceed;
    private RetryableAddLocalServerAsyncTask addLocalServerAsyncTask =
            new RetryableAddLocalServerAsyncTask();
    private LoadAndRetryLayout loadAndRetryLayout;
    private EditText houseInfoEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mobile_common_connection_local_manualaddlocalconnectionfragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        houseInfoEditText = (EditText) getView().findViewById(R.id.house_info_edit_text);

        loadAndRetryLayout = (LoadAndRetryLayout) getView().findViewById(R.id.load_and_retry_layout);
        loadAndRetryLayout.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reruns the add through the retryable wrapper, which builds a new task instance.
                addLocalServerAsyncTask.retry();
            }
        });
    }

    @Override
    protected void onManagerReady()
    {
        // The listener is attached only once the manager is ready, because the task reads manager
        // through getManager.
        houseInfoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any editor action starts the add, whatever the actionId, except a hardware key
                // release. The text is sent exactly as typed.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                {
                    return true;
                }
                addLocalServerAsyncTask.execute(v.getText().toString());
                // The keyboard is hidden once the add has started; error dialogs reopen it.
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Cleans the retryable task before the fragment is destroyed.
        addLocalServerAsyncTask.clean();
        super.onDestroy();
    }

    public void setActionIfSucceed(Runnable actionIfSucceed)
    {
        this.actionIfSucceed = actionIfSucceed;
    }

    private class AddLocalServerAsyncTask extends AbstractAddLocalServerAsyncTask
    {
        @Override
        protected Context getContext()
        {
            return ctx;
        }

        @Override
        protected Manager getManager()
        {
            return manager;
        }

        @Override
        protected Runnable getActionIfSucceed()
        {
            return actionIfSucceed;
        }

        @Override
        protected void onPreExecute()
        {
            // Disabling the field keeps a second add from starting while one runs;
            // doFinallyAfterInBackground enables it again.
            houseInfoEditText.setEnabled(false);
            // The loading dialog carries the search-running label while the host is resolved.
            handleLoadingDialog(ctx, R.string.label_searchrunning_display_key, true, false);
            super.onPreExecute();
        }

        @Override
        protected void doFinallyAfterInBackground()
        {
            super.doFinallyAfterInBackground();
            houseInfoEditText.setEnabled(true);
        }

        @Override
        protected void doPostExecuteWithError(Throwable throwable)
        {
            // This override does not call the base version, so the base dialogs are replaced by
            // these, each with the keyboard listener.
            DialogInterface.OnClickListener forceKeyboardOpen =
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Dismissing first, then toggling the soft input, puts the keyboard
                            // back up for another attempt.
                            dialog.dismiss();
                            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        }
                    };

            // Same message per exception type as the base task; other errors get the generic
            // dialog.
            if (throwable instanceof NoLocalConnectedException)
            {
                showErrorDialog(getContext(), R.string.connection_failed_key, forceKeyboardOpen);
            } else if (throwable instanceof AbstractAddLocalServerAsyncTask.ServerNotFoundException)
            {
                showErrorDialog(getContext(), R.string.server_not_found_key, forceKeyboardOpen);
            } else if (throwable instanceof ServerAlreadyExistException)
            {
                showErrorDialog(getContext(), R.string.server_already_exist_key, forceKeyboardOpen);
            } else
            {
                showErrorDialog(getContext(), forceKeyboardOpen);
            }

        }
    }

    public class RetryableAddLocalServerAsyncTask extends
            RetryableAsyncTask<String, AddLocalServerAsyncTask>
    {
        @Override
        protected AddLocalServerAsyncTask instanciateTask(String... params)
        {
            // A new task per run, because an Android AsyncTask instance can be executed only once.
            return new AddLocalServerAsyncTask();
        }
    }
}
