/*
 * Lists servers found on the local network during a five-second UPnP search and adds the one the
 * user taps. The views are wired in onActivityCreated, while the adapter is only built in
 * onManagerReady, which then either starts the search or shows the saved result count. Each
 * discovered server is published from the background thread to the adapter. When the search ends,
 * the retry panel shows how many servers were found. The manual-add button and the success
 * callback are runnables supplied by the host through the two setters.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.local;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.builtin.services.network.PortAlreadyInUseException;
import com.welvera.android.domovea.builtin.services.network.ServerDiscoverer;
import com.welvera.android.domovea.builtin.services.network.ServerDiscovererListener;
import com.welvera.android.domovea.builtin.services.network.ServerInfo;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.view.LoadAndRetryLayout;

public class AddLocalConnectionFragment extends BindedDomoveaFragment
{
    private static final String TAG = AddLocalConnectionFragment.class.getSimpleName();
    /**
     * Must be set through setAddmanualLocalAction before the add button is tapped, since the click
     * handler runs it unchecked.
     */
    protected Runnable actionAddManualLocalServer;
    /**
     * The retryable wrappers live as long as the fragment; each execute or retry builds a fresh
     * inner task through instanciateTask.
     */
    private RetryableDiscoverLocalServerAsyncTask discoverLocalServerAsyncTask =
            new RetryableDiscoverLocalServerAsyncTask();
    private RetryableAddLocalServerAsyncTask addLocalServerAsyncTask =
            new RetryableAddLocalServerAsyncTask();
    private LocalServerDiscoverAdapter adapter;
    private LoadAndRetryLayout loadAndRetryLayout;
    private Runnable actionIfSucceed;
    /**
     * Two SSDP/event-subscription port pairs: the alternate pair is tried only when the default
     * pair is already in use.
     */
    private static final int DEFAULT_SSDP_PORT = 8008;
    private static final int DEFAULT_EVENTSUB_PORT = 8058;
    private static final int ALTERNATE_SSDP_PORT = 8009;
    private static final int ALTERNATE_EVENTSUB_PORT = 8059;
    /**
     * How long the discovery listens before it is stopped.
     */
    private static final int SEARCH_TIMEOUT_MS = 5000;
    /**
     * True by default so a first creation searches; a restored state can turn it off when no
     * search was running at save time.
     */
    private boolean needSearchWhenManagerReader = true;

    public void setAddmanualLocalAction(Runnable actionAddManualLocalServer)
    {
        this.actionAddManualLocalServer = actionAddManualLocalServer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.mobile_common_connection_local_addlocalconnectionfragment, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Button addHouseButton = (Button) getView().findViewById(R.id.add_house_button);
        addHouseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionAddManualLocalServer.run();
            }
        });
        loadAndRetryLayout = (LoadAndRetryLayout) getView().findViewById(R.id.load_and_retry_layout);
        loadAndRetryLayout.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the list first keeps servers from an earlier search from showing
                // alongside the new results.
                adapter.clear();
                discoverLocalServerAsyncTask.retry();
            }
        });

        // The flag saved in onSaveInstanceState records whether a search was running, so only an
        // interrupted search is restarted.
        if (savedInstanceState != null && savedInstanceState.containsKey("isSearching"))
        {
            needSearchWhenManagerReader = savedInstanceState.getBoolean("isSearching");
        }
    }

    @Override
    protected void onManagerReady()
    {

        ListView serverInfoListView = (ListView) getView().findViewById(R.id.serverInfolistView);
        // The adapter gets the add task so that tapping a row starts adding that server.
        adapter = new LocalServerDiscoverAdapter(ctx, savedInstanceState, addLocalServerAsyncTask);
        serverInfoListView.setAdapter(adapter);
        serverInfoListView.setOnItemClickListener(adapter);

        if (needSearchWhenManagerReader)
        {
            discoverLocalServerAsyncTask.execute();
        } else
        {
            // No new search: the panel shows the count of servers the adapter already holds.
            loadAndRetryLayout.showRetry(generateResultMessage(), R.string.refresh_key);
        }

    }

    private class DiscoverLocalServerAsyncTask extends BasicAsyncTask<Void, ServerInfo, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadAndRetryLayout.showLoading(R.string.label_searchrunning_display_key);
        }

        @Override
        protected boolean mayInterruptIfRunning()
        {
            return true;
        }

        private void startDiscover(ServerDiscoverer serverDiscover) throws NoLocalConnectedException, PortAlreadyInUseException
        {

            serverDiscover.startDiscoveringServer(new ServerDiscovererListener()
            {

                @Override
                public void serverDiscovered(ServerInfo serverInfo)
                {
                    // publishProgress hands each server to onProgressUpdate, which updates the
                    // adapter on the UI thread.
                    publishProgress(serverInfo);
                }

                @Override
                public void serverDisappeared(String udn)
                {
                    // nothing
                }
            });
        }

        @Override
        protected Void doInBackgroundManaged(Void... params) throws Throwable
        {
            NetworkService networkService = manager.getBusinessService(NetworkService.class);

            ServerDiscoverer serverDiscover = networkService.getServerDiscoverer(DEFAULT_SSDP_PORT,
                    DEFAULT_EVENTSUB_PORT);

            // A PortAlreadyInUseException on the default pair triggers one retry on the alternate
            // pair; a second one on the alternate pair goes to the error handler and its generic
            // dialog.
            try
            {
                startDiscover(serverDiscover);
            } catch (PortAlreadyInUseException ex)
            {
                Log.e(TAG, "UPnP discoverer : default port already in use, try alternate port.", ex);
                serverDiscover = networkService.getServerDiscoverer(ALTERNATE_SSDP_PORT,
                        ALTERNATE_EVENTSUB_PORT);
                startDiscover(serverDiscover);

            }
            // Let the discovery run for a fixed time before stopping it
            try
            {
                // An interruption just ends the wait early; discovery is still stopped below.
                Thread.sleep(SEARCH_TIMEOUT_MS);
            } catch (InterruptedException e)
            {
            }

            serverDiscover.stopDiscoveringServer();
            return null;
        }

        @Override
        protected void onProgressUpdate(ServerInfo... values)
        {
            // Several servers may arrive in one update; the adapter replaces duplicates by udn and
            // re-sorts.
            adapter.addServerInfoArray(values);
        }

        @Override
        protected void doFinallyAfterInBackground()
        {
            super.doFinallyAfterInBackground();
            loadAndRetryLayout.hideLoading();
            // The panel then reads, for example, "3 " followed by the plural found-servers string.
            loadAndRetryLayout.showRetry(generateResultMessage(), R.string.refresh_key);
        }

        @Override
        protected void doPostExecuteWithError(Throwable throwable)
        {
            super.doPostExecuteWithError(throwable);
            // Only a missing local connection gets a specific message; port and other failures
            // show the generic dialog.
            if (throwable instanceof NoLocalConnectedException)
            {
                showErrorDialog(ctx, R.string.connection_failed_key);
            } else
            {
                showErrorDialog(ctx);
            }

        }
    }

    private class RetryableDiscoverLocalServerAsyncTask extends
            RetryableAsyncTask<Void, DiscoverLocalServerAsyncTask>
    {
        @Override
        protected DiscoverLocalServerAsyncTask instanciateTask(Void... params)
        {
            return new DiscoverLocalServerAsyncTask();
        }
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
            // The blocking loading dialog is shown before the base pre-execute step runs.
            handleLoadingDialog(ctx, true, false);
            super.onPreExecute();
        }
    }

    public class RetryableAddLocalServerAsyncTask extends
            RetryableAsyncTask<String, AddLocalServerAsyncTask>
    {
        @Override
        protected AddLocalServerAsyncTask instanciateTask(String... params)
        {
            return new AddLocalServerAsyncTask();
        }
    }

    @Override
    public void onDestroy()
    {
        // Both wrappers are cleaned before the fragment goes away so no running task reports to a
        // destroyed view.
        discoverLocalServerAsyncTask.clean();
        addLocalServerAsyncTask.clean();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        adapter.saveState(outState);
        // Saves the discovered list and whether discovery is still running; onActivityCreated
        // reads "isSearching" back.
        outState.putBoolean("isSearching", discoverLocalServerAsyncTask.isRunning());
    }

    public void setActionIfSucceed(Runnable actionIfSucceed)
    {
        this.actionIfSucceed = actionIfSucceed;
    }

    /**
     * Builds the count label: 0 or 1 uses the singular string ("1 " + singular), 2 or more the
     * plural ("4 " + plural).
     */
    private String generateResultMessage()
    {
        int servercount = adapter.count();
        String resultMessage = String.valueOf(servercount);
        if (servercount <= 1)
        {
            resultMessage += " " + getResources().getString(R.string.discovered_server_key);
        } else
        {
            resultMessage += " " + getResources().getString(R.string.discovered_servers_key);
        }
        return resultMessage;
    }

}
