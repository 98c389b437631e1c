/*
 * Drives the connection screen. Once the manager is ready, it starts a five-second UPnP discovery
 * of local servers. Unless the launching intent sets preventAutoconnect, it also looks up the last
 * connected house and connects to it. Discovered servers fill serverList, which backs the
 * drop-down panel. Picking an entry or typing an address starts the same add-local-server task,
 * which resolves the host, finds or creates the stored Server and opens the connection while a
 * progress dialog shows each step. The userHasMadeManualAction flag decides whether a failure
 * shows a dialog or schedules a timed retry on the shared timer.
 */
package com.welvera.android.domovea.builtin.ui.builtin.connection;

import com.welvera.android.domovea.builtin.ui.mobile.common.connection.local.AbstractAddLocalServerAsyncTask.ServerNotFoundException;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.BadCredentialException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionAbordedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepCallback;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepEnum;
import com.welvera.android.domovea.builtin.services.connection.NoHouseAvailableException;
import com.welvera.android.domovea.builtin.services.network.NetBIOSNameResolver;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.builtin.services.network.PortAlreadyInUseException;
import com.welvera.android.domovea.builtin.services.network.ServerDiscoverer;
import com.welvera.android.domovea.builtin.services.network.ServerDiscovererListener;
import com.welvera.android.domovea.builtin.services.network.ServerInfo;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableBindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.view.ConnectionProgressLayout;
import com.welvera.android.domovea.builtin.utils.network.NetworkHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionFragment extends AbstractConnectionFragment implements RightListPanelContextFragment.Listener {

	private static final String TAG = ConnectionFragment.class.getSimpleName();
	
	/**
	 * Discovery listens for this long, 5000 ms, by sleeping the background thread, then stops the
	 * discoverer.
	 */
	private static final int 	SEARCH_TIMEOUT_MS		= 5000;
	/**
	 * Port pair tried first for discovery; if it is reported in use, the alternate pair 8009/8059
	 * is tried once, and a second PortAlreadyInUseException ends the task through
	 * doPostExecuteWithError.
	 */
	private static final int 	DEFAULT_SSDP_PORT 	= 8008;
	private static final int 	DEFAULT_EVENTSUB_PORT 	= 8058;
	private static final int 	ALTERNATE_SSDP_PORT 	= 8009;
	private static final int 	ALTERNATE_EVENTSUB_PORT 	= 8059;
	/**
	 * Delay before a timed retry of a failed automatic connection attempt, 30 000 ms.
	 */
	public static final int 	RETRY_DELAY 			= 30 * 1000;
	/**
	 * Port handed to the NetBIOS resolver when the typed or selected host is not a literal IP
	 * address.
	 */
	private static final Integer LISTENING_PORT = 13725;

	/**
	 * The same wrapper instance serves the initial run, the refresh button and the rediscovery
	 * after the first failure; instanciateTask supplies a new DiscoverLocalServerAsyncTask.
	 */
	private RetryableDiscoverLocalServerAsyncTask discoverLocalServerAsyncTask = 
		new RetryableDiscoverLocalServerAsyncTask();

	/**
	 * Shared by auto-connection, list selection, manual entry and timed retries; onManagerReady
	 * sets its binding before any of them can start.
	 */
	private RetryableAddLocalServerAsyncTask addLocalServerAsyncTask = 
		new RetryableAddLocalServerAsyncTask();

	/**
	 * Created only when autoconnection is allowed, so it can be null; onDestroy checks for that.
	 */
	private FindLastServerAsyncTask findLastServerAsyncTask;
	
	/**
	 * The panel adapter reads this list directly; discovery clears it at start and fills it from
	 * progress updates.
	 */
	private List<ServerInfo> serverList = new ArrayList<ServerInfo>();

	private ImageButton refreshButton;

	private DropDownButton serverButton;

	private ImageButton editButton;

	private View buttonBar;

	private View addressView;

	private EditText manualAddress;

	private ImageButton cancelButton;

	private RightListPanelContextFragment serverListFragment;
	/**
	 * True until the first connection failure after onManagerReady, which then triggers one extra
	 * discovery run.
	 */
	private boolean isFirstTry;
	/**
	 * Reset in onManagerReady and set by list selection, manual entry or a cancelled attempt.
	 * While true, failures show dialogs and a pending timed retry does nothing.
	 */
	private boolean userHasMadeManualAction;

	/**
	 * One timer holds every scheduled retry; cancelling it in onDestroy drops any retry still
	 * pending.
	 */
	private Timer timer = new Timer();
	/**
	 * Taken from the intent extra and set again once the last-server lookup finishes;
	 * onManagerReady skips that lookup while it is true.
	 */
	private boolean preventAutoconnection;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing extra yields false, so autoconnection is allowed by default.
		preventAutoconnection = getActivity().getIntent().getBooleanExtra("preventAutoconnect", false);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.builtin_connection_fragment, null);
		
		refreshButton = (ImageButton) view.findViewById(R.id.refresh_button);
		editButton = (ImageButton) view.findViewById(R.id.edit_button);
		serverButton = (DropDownButton) view.findViewById(R.id.server_button);
		buttonBar = view.findViewById(R.id.button_bar);
		addressView = view.findViewById(R.id.address_view);
		manualAddress = (EditText) view.findViewById(R.id.manual_address);
		cancelButton = (ImageButton) view.findViewById(R.id.cancel_button);
		
		return view;
	}

	@Override
	protected void onManagerReady () {

		// The binding comes first because the last-server lookup, list selection and manual entry
		// all end in addLocalServerAsyncTask.execute.
		addLocalServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
		userHasMadeManualAction = false;
		isFirstTry = true;

		// Discovery and, if allowed, the last-server lookup are both started here.
		discoverLocalServerAsyncTask.execute();
		if (!preventAutoconnection) {
			findLastServerAsyncTask = new FindLastServerAsyncTask(ctx, manager, null);
			findLastServerAsyncTask.execute();
		}
		
		refreshButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				discoverLocalServerAsyncTask.execute();
			}
		});

		// The adapter wraps serverList itself, so discovered servers appear without copying;
		// labels are upper-cased display names with no image, and selection is routed through
		// onSelectedItem rather than onItemClick.
		final RightListViewAdapter<ServerInfo> rightListViewAdapter = new RightListViewAdapter<ServerInfo>(ctx, serverList) {

			@Override
			protected String format(ServerInfo object) {
				return object.getDisplayName().toUpperCase();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			protected Integer getImageRessource(ServerInfo item) {
				return null;
			}

			@Override
			protected void onSelectedItem(ServerInfo item) {
				ConnectionFragment.this.onServerSelected(item);
			}
		};

		serverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new panel is built on each click and kept in serverListFragment, so
				// onServerSelected can dismiss it.
				serverListFragment = RightListPanelContextFragment.newInstance(rightListViewAdapter);
				serverListFragment.show(getFragmentManager(), "serverList");
			}
		});

		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonBar.setVisibility(View.GONE);
				addressView.setVisibility(View.VISIBLE);
				// The address row starts with the current server label, with the cursor after it;
				// a 6-character label puts it at index 6.
				manualAddress.setText(serverButton.getText());
				manualAddress.setSelection(manualAddress.getText().length());
				manualAddress.requestFocus();
				InputMethodManager inputMethodManager= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInputFromWindow(manualAddress.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0); 
			}
		});
		
		// Any editor action, without checking actionId, submits the text as a host name or IP and
		// counts as a manual action, so a failure shows a dialog instead of retrying.
		manualAddress.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				userHasMadeManualAction = true;
				addLocalServerAsyncTask.execute(manualAddress.getText().toString());
				buttonBar.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.GONE);
				
				InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				return true;
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonBar.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		});
		
		manager.getBusinessService(StatusDoorphoneService.class).cleanCommunication();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled before the tasks are cleaned, so no queued retry can restart the
		// connection task.
		timer.cancel();
		addLocalServerAsyncTask.clean();
		discoverLocalServerAsyncTask.clean();
		if (findLastServerAsyncTask != null)
			findLastServerAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	public void onServerSelected(ServerInfo serverInfo) {
		// Selection counts as manual. The display name is sent as the host, so it goes through
		// NetBIOS resolution unless it parses as an IP.
		userHasMadeManualAction = true;
		addLocalServerAsyncTask.execute(serverInfo.getDisplayName());
		serverListFragment.dismiss();
	}

	private void scheduleConnectionRetry() {
		// The Handler binds to the calling thread, so the timer thread only posts and the retry
		// itself runs on that thread's looper.
		final Handler handler = new Handler();

		// Retry on the UI thread unless the user has taken over in the meantime
		TimerTask task = new TimerTask()
		{  
		    public void run()  
		    {  
		        handler.post(new Runnable()  
		        {  
		            public void run()  
		            {  
		            	if (!userHasMadeManualAction) {
		            		addLocalServerAsyncTask.retry();
		            	}
		            }  
		        });  
		    }  
		};
		// One-shot schedule; a retry that fails again schedules the next one from
		// doPostExecuteWithError.
		timer.schedule(task, RETRY_DELAY);
	}
	
	public class RetryableAddLocalServerAsyncTask extends RetryableBindedAsyncTask<String, AddLocalServerAsyncTask> {
		
		@Override
		protected AddLocalServerAsyncTask instanciateTask(String ... params) {
			// The params are ignored here; each task is built with the binding's context, manager
			// and success action.
			return new AddLocalServerAsyncTask(ctx, manager, actionIfSucceed);
		}
	}
	
	private class AddLocalServerAsyncTask extends BindedAsyncTask<String, ConnectionStepEnum, Void> {

		/**
		 * Stays false unless the connection opens without cancellation; hideLoadingIfNeeded keeps
		 * the dialog open only when it is true.
		 */
		private boolean successed;
		/**
		 * Set by the progress layout's cancel control and read on the background thread at each
		 * connection step.
		 */
		private boolean canceled;
		private ConnectionProgressLayout connectionProgressLayout;
		
		private AddLocalServerAsyncTask(Context context, Manager manager, Runnable actionIfSucceed) {
			super(context, manager, actionIfSucceed);
		}

		@Override
		protected Void doInBackgroundManaged(String[] params) throws Throwable {

			// Cleared first so that any exception below leaves it false and the dialog is
			// dismissed.
			successed = false;
			String host = params[0];	

			ServerService serverService = manager.getBusinessService(ServerService.class);
			InetAddress ip;
			// A literal IP skips name lookup; any other text is treated as a NetBIOS name, such as
			// a display name chosen from the list.
			if (NetworkHelper.validateIPAddress(host)) {
				ip = InetAddress.getByName(host);
			}
			else {
				NetworkService networkService = manager.getBusinessService(NetworkService.class);
				NetBIOSNameResolver nameResolver = networkService.getNetBIOSNameResolver();
				ip = nameResolver.resolveNetBIOSName(host, LISTENING_PORT);
			}
			
			// An unresolvable name and an IP without a NetBIOS name both end as
			// ServerNotFoundException on the error path.
			if (ip == null) {
				throw new ServerNotFoundException();
			}
			
			// Even a literal IP is mapped back to its NetBIOS name, which is the key used to find
			// or create the stored Server.
			NetworkService networkService = manager.getBusinessService(NetworkService.class);
			String netBIOSName = networkService.getServerNetBIOSName(ip);
			
			if (netBIOSName == null) {
				throw new ServerNotFoundException();
			}
			
			// A stored server with that friendly name is reused; otherwise one is created with the
			// IP, the NetBIOS name in both name arguments and the current time.
			Server server = serverService.getLocalServerByFrindlyName(netBIOSName);
			if (server == null)
				server = serverService.createServer(ip.getHostAddress(), netBIOSName, netBIOSName, null, null, new Date(System.currentTimeMillis()), true);

			final String serverName = server.friendlyName;
			// This runs on the background thread, so the label update is posted to the handler.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					connectionProgressLayout.setServerName(serverName);
					
				}
			});
			
			ConnectionService connService = manager.getBusinessService(ConnectionService.class);
			// Each step first checks canceled. A cancel therefore aborts at the next step with
			// ConnectionAbordedException, and otherwise the step is published to the progress
			// layout.
			connService.openConnection(server, null, new ConnectionStepCallback() {

				@Override
				public void onStepChanged(ConnectionStepEnum step) throws ConnectionAbordedException {
					if (canceled)
						throw new ConnectionAbordedException();
					publishProgress(step);
				}
			});

			// A cancel after the last step still leaves successed false, so the dialog is
			// dismissed and doPostExecuteWithResult closes the connection.
			if (!canceled)
				successed = true;
			return null;
		}
		
		@Override
		protected void hideLoadingIfNeeded() {
			// Removing the pending delayed show keeps a fast attempt from ever displaying the
			// dialog.
			handler.removeCallbacks(showDialog);

			if (!successed && dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		protected void onProgressUpdate(ConnectionStepEnum... values) {
			super.onProgressUpdate(values);
			// The layout may not exist yet if a step arrives before handleLoadingDialog has built
			// it.
			if (connectionProgressLayout != null)
				connectionProgressLayout.onProgressUpdate(values[0]);
		}
		
		@Override
		protected void onPreExecute() {
			handleLoadingDialog(ctx, true, false);
			super.onPreExecute();
		}
		
		@Override
		protected void doFinallyAfterInBackground() {
			super.doFinallyAfterInBackground();
		}
		
		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			
			// This is a cancel raised after the last step. The attempt counts as manual, the
			// success action is skipped, and the connection service is reset and closed on a new
			// thread.
			if (canceled) {
				userHasMadeManualAction = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						ConnectionService connService = manager.getBusinessService(ConnectionService.class);
						connService.reset();
						if (connService.isConnected())
							connService.closeConnection();
					}
				}).start();
			}
			else
				runActionIfSucceed();
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			
			// Failures of automatic attempts (the last-server connection at startup or a timed
			// retry) show nothing and schedule another retry, so these attempts repeat every 30 s
			// until one succeeds or the user acts. After a user action a dialog is shown instead
			// and no retry is scheduled. An abort caused by the cancel button counts as a user
			// action and shows no dialog.
			if (canceled)
				userHasMadeManualAction = true;
			// A ConnectionAbordedException falls through every branch, so it shows no dialog.
			if (userHasMadeManualAction) {
				if (ex instanceof BadCredentialException) {
					ServerService serverService = manager.getBusinessService(ServerService.class);
					// The saved password of the current remote user is deleted before the
					// authentication error is shown.
					serverService.deleteRemotePassword(serverService.getRemoteUser().id);

					showErrorDialog(ctx, R.string.authentication_error);

				} else if (ex instanceof NoHouseAvailableException) {
					// Two strings are joined by the platform line separator into one message.
					String message = ctx.getString(R.string.connection_failed_key) + System.getProperty("line.separator") + ctx.getString(R.string.message_noHouseDefinedForAccount_key);
					showErrorDialog(ctx, message, null);

				} else if (!(ex instanceof ConnectionAbordedException)) {
					showErrorDialog(ctx, R.string.connection_failed_key);
				}
			}
			else {
				scheduleConnectionRetry();
			}
			// Only the first failure after onManagerReady reruns discovery; later failures leave
			// the list alone.
			if (isFirstTry) {
				discoverLocalServerAsyncTask.execute();
				isFirstTry = false;
			}
		}
		
		@Override
		protected void handleLoadingDialog(Context ctx, Integer stringRessource,
				boolean alphaMask, boolean isCancelable) {
			// A ConnectionProgressLayout replaces the standard loading view. The dialog appears
			// only after SHOW_LOADING_MIN_TIME_MS through showDialog, which hideLoadingIfNeeded
			// can still cancel.
			connectionProgressLayout = new ConnectionProgressLayout(ctx);
			
			dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(connectionProgressLayout);
			dialog.setCancelable(isCancelable);
			dialog.setCanceledOnTouchOutside(false);
			
			if (isCancelable) {
				// When cancelable, back or dismissal cancels the task itself, unlike the layout's
				// control, which only sets the flag.
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						cancel(mayInterruptIfRunning());
					}
				});
			}
			
			connectionProgressLayout.setCancelRunnable(new Runnable() {
				
				@Override
				public void run() {
					// Work stops at the next connection step, not at once, because
					// doInBackgroundManaged checks the flag only in onStepChanged.
					canceled = true;
				}
			});
			
			if (!alphaMask) {
				// Without the alpha mask the screen behind is not dimmed, and touches outside the
				// dialog pass through to it.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			}

			handler.postDelayed(showDialog, SHOW_LOADING_MIN_TIME_MS);
		}

		@Override
		public void clean() {
			// Dismisses the dialog even after a success, which hideLoadingIfNeeded leaves open.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			
			super.clean();
		}
	}
	
	private class FindLastServerAsyncTask extends BindedAsyncTask<Void, Void, Server>
	{

		public FindLastServerAsyncTask (Context context, Manager manager, Runnable actionIfSucceed) {
			super(context, manager, actionIfSucceed);
		}

		@Override
		protected Server doInBackgroundManaged(Void... params) throws Throwable {
			ServerService serverService = manager.getBusinessService(ServerService.class);
			// Runs on the background thread; a null result means there is no previous server, and
			// nothing is connected.
			return serverService.getLastConnectedHouse(true);
		}
		
		@Override
		protected void doPostExecuteWithResult(Server server) {
			// Set whether or not a server was found, so a later onManagerReady does not start
			// another lookup.
			preventAutoconnection = true;
			if (server != null) {
				// The button shows the stored friendly name while the connection uses hostName.
				// This attempt is automatic, so failures retry every 30 s.
				serverButton.setText(server.friendlyName.toUpperCase());
				addLocalServerAsyncTask.execute(server.hostName);
			}
		}
	}

	private class RetryableDiscoverLocalServerAsyncTask extends RetryableAsyncTask<Void, DiscoverLocalServerAsyncTask> {
		@Override
		protected DiscoverLocalServerAsyncTask instanciateTask(Void...params) {
			return new DiscoverLocalServerAsyncTask();
		}
	}
	
	private class DiscoverLocalServerAsyncTask extends BasicAsyncTask<Void, ServerInfo, Void> {
		
		private Server lastConnectedServer;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The panel adapter shares this list, so the panel is empty until servers are found
			// again.
			serverList.clear();
			serverButton.startAnimation();
			refreshButton.setEnabled(false);
		}
		
		private void startDiscover(ServerDiscoverer serverDiscover) throws NoLocalConnectedException, PortAlreadyInUseException {
			// Each announcement goes to onProgressUpdate; disappearances are ignored, so a server
			// stays listed until the next refresh.
			serverDiscover.startDiscoveringServer(new ServerDiscovererListener() {

				@Override
				public void serverDiscovered(ServerInfo serverInfo) {
					publishProgress(serverInfo);
				}

				@Override
				public void serverDisappeared(String udn) {
				}
			});
		}

		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			NetworkService networkService = manager.getBusinessService(NetworkService.class);
			ServerDiscoverer serverDiscover = networkService.getServerDiscoverer(DEFAULT_SSDP_PORT, DEFAULT_EVENTSUB_PORT);
			
			try {
				startDiscover(serverDiscover);
			} catch (PortAlreadyInUseException ex) {
				Log.e(TAG, "UPnP discoverer : default port already in use, try alternate port.", ex);
				serverDiscover = networkService.getServerDiscoverer(ALTERNATE_SSDP_PORT, ALTERNATE_EVENTSUB_PORT);
				startDiscover(serverDiscover);
			}
			
			try {
				// An interrupt only ends the wait early; the discoverer is stopped either way.
				Thread.sleep(SEARCH_TIMEOUT_MS);
			} catch (InterruptedException e) {
			}
			serverDiscover.stopDiscoveringServer();

			return null;
		}

		@Override
		protected void onProgressUpdate(ServerInfo... values) {
			// Each server is appended and the list is re-sorted by ServerInfo's natural order, so
			// index 0 is the one offered by default.
			synchronized(serverList) {
				for (ServerInfo serverInfo : values)
					serverList.add(serverInfo);
				Collections.sort(serverList);
			}
		}

		@Override
		protected void doFinallyAfterInBackground () {
			super.doFinallyAfterInBackground();
			serverButton.stopAnimation();
			refreshButton.setEnabled(true);
			// A discovered server becomes the label only when none is shown, so a name set by the
			// last-server lookup or typed by the user is kept.
			if (!serverList.isEmpty() && serverButton.getText().length() == 0) {
				serverButton.setText(serverList.get(0).getDisplayName().toUpperCase());
			}
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// No local network gets the connection-failed message; any other error gets the
			// default dialog.
			if (ex instanceof NoLocalConnectedException)
				showErrorDialog(ctx, R.string.connection_failed_key);
			else
				showErrorDialog(ctx);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			// Returning true allows a cancel that uses this value to interrupt the sleeping
			// discovery thread.
			return true;
		}
	}
}
