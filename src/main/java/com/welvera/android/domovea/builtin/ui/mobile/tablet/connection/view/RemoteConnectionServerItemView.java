/*
 * Remote-mode card whose back face switches between a credentials panel and a list of houses
 * fetched from the portal. Opening the card with a stored password, or pressing the connect
 * button, runs the injected ConnectToPortalAsyncTask with a success callback and a failure
 * callback. On success the card is marked connected and shows the cached houses; it then syncs
 * houses on a background thread and posts the result back through the view's handler. On failure
 * the card shows the credentials panel again. Closing the card or entering edit mode disconnects
 * on a background thread. initBackView must run first, since it supplies the services, adapter and
 * task.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ConnectToPortalAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory.FlipDirection;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.RemoteServerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemoteConnectionServerItemView extends ConnectionServerItemView {
	private static final String TAG = RemoteConnectionServerItemView.class.getSimpleName();

	/**
	 * Fade length between the two panels; a duration of 0 is used when the target panel is already
	 * showing, so the swap is instant.
	 */
	private static final int LIST_AND_IDENTIFIER_ANIMATION_DURATION_MS = 600;

	/**
	 * The two panels the back face toggles between; after each switch one is VISIBLE and the other
	 * GONE.
	 */
	private View remoteIdentifier;
	private View remoteServerList;

	private EditText loginEdit;
	private EditText passwordEdit;
	private ToggleButton rememberToggle;
	private Button connectionButton;
	private ListView serverlistView;
	private RemoteServerAdapter remoteServerAdapter;

	private ProgressBar progressBar;

	private ServerService serverService;
	private ConnectionService connectionService;

	private ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask;

	public RemoteConnectionServerItemView(Context context) {
		super(context);
	}

	public RemoteConnectionServerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteConnectionServerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getDescriptionResourceId() {
		return R.string.label_remoteMode;
	}

	@Override
	protected int getImageResourceId() {
		return R.drawable.buttons_o_picmodedistant;
	}

	@Override
	protected FlipDirection getFlipDirection() {
		return FlipDirection.LEFT_RIGHT;
	}

	/**
	 * Runs during the super constructor; the fields it sets have no initializers, so the values
	 * survive construction.
	 */
	@Override
	protected void inflateBackView(ViewStub pStub) {
		pStub.setLayoutResource(R.layout.mobile_tablet_connection_view_remote_editview);
		pStub.inflate();

		remoteIdentifier = findViewById(R.id.remote_identifier);
		remoteServerList = findViewById(R.id.remote_serverlist);

		loginEdit = (EditText) findViewById(R.id.loginEditText);
		passwordEdit = (EditText) findViewById(R.id.passwordEditText);
		rememberToggle = (ToggleButton) findViewById(R.id.rememberPasswordToggleButton);
		connectionButton = (Button) findViewById(R.id.okButton);
		serverlistView = (ListView) findViewById(R.id.serverlistView);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	public void initBackView(final Manager manager, final RemoteServerAdapter remoteServerAdapter, final ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask) {
		serverService = manager.getBusinessService(ServerService.class);
		connectionService = manager.getBusinessService(ConnectionService.class);
		this.connectToPortalAsyncTask = connectToPortalAsyncTask;
		this.remoteServerAdapter = remoteServerAdapter;
		serverlistView.setAdapter(remoteServerAdapter);
		User remoteInfo = serverService.getRemoteUser();
		// Prefills the form from the saved remote user, if there is one; with no saved user the
		// fields stay as inflated.
		if (remoteInfo != null) {
			loginEdit.setText(remoteInfo.userName);
			passwordEdit.setText(remoteInfo.userPassword);
			rememberToggle.setChecked(remoteInfo.savePassword);
		}
		connectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View pArg0) {
				// Hides the keyboard so the list area is not covered while connecting.
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pArg0.getWindowToken(), 0);
				// The typed credentials are saved before connecting, so later opens of the card
				// see them through isUserReadyToLogIn.
				serverService.saveRemoteConfiguration(loginEdit.getText().toString(), passwordEdit.getText().toString(), rememberToggle.isChecked());
				// Clears any old houses so a stale list is not shown while the connection runs.
				remoteServerAdapter.setServerList(new ArrayList<Server>());
				remoteServerAdapter.refresh();
				// Disables the button until one of the callbacks re-enables it, so repeated taps
				// do not start more connections.
				setInProgress(true);
				if (isConnectedToPortal) { throw new IllegalStateException("Can't be connected to portal here, case not handled"); }

				// A failure after a button press also clears the stored and typed password. That
				// makes isUserReadyToLogIn false (an empty password has length 0), so the next
				// opening shows the form instead of retrying the rejected password.
				final Runnable actionIfConnectionToPortalFailAndResetPassword = new Runnable() {

					@Override
					public void run() {
						actionIfConnectionToPortalFail.run();
						serverService.saveRemoteConfiguration(loginEdit.getText().toString(), "", rememberToggle.isChecked());
						passwordEdit.setText("");
					}
				};

				ConnectToPortalAsyncTask.ConnectToPortalParams connectToPortalParams = new ConnectToPortalAsyncTask.ConnectToPortalParams(actionIfConnectionToPortalSucceed,
						actionIfConnectionToPortalFailAndResetPassword, passwordEdit.getText().toString());
				connectToPortalAsyncTask.execute(connectToPortalParams);
			}
		});
	}

	@Override
	protected void onEditingModeChanged() {
		// Edit mode, or a missing stored password, disconnects and shows the credentials panel.
		// Otherwise the list is shown, but no new connection is started here.
		if (isEditing || !isUserReadyToLogIn()) {
			disconnectFromPortalIfNeeded();
			showRemoteIdentifier();
		} else {
			showRemoteServerList();
		}
	}

	private void showRemoteIdentifier() {
		// Example: if the panel is GONE it fades in over 600 ms; if it is already VISIBLE the
		// duration is 0, so there is no visible re-fade. The list is hidden only when the fade
		// ends, so both panels overlap during the fade.
		final int durationMs = remoteIdentifier.getVisibility() != VISIBLE ? LIST_AND_IDENTIFIER_ANIMATION_DURATION_MS : 0;
		remoteIdentifier.setVisibility(View.VISIBLE);
		Animation anim = AnimationFactory.fadeInAnimation(durationMs, remoteIdentifier);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				remoteServerList.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		remoteIdentifier.startAnimation(anim);
	}

	private void showRemoteServerList() {
		// Fades the credentials panel out only if it was visible. The list is shown under it at
		// once, and the panel is set GONE when the fade ends.
		final int durationMs = remoteIdentifier.getVisibility() == View.VISIBLE ? LIST_AND_IDENTIFIER_ANIMATION_DURATION_MS : 0;
		remoteServerList.setVisibility(View.VISIBLE);
		Animation anim = AnimationFactory.fadeOutAnimation(durationMs, remoteIdentifier);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				remoteIdentifier.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		remoteIdentifier.startAnimation(anim);
	}

	@Override
	public void openItemView() {
		// When already connected, the card only flips; no new task is started.
		if (isConnectedToPortal) {
			super.openItemView();
			return;
		}
		// Without a stored password, or while editing, the card opens on the credentials panel and
		// does not connect.
		if (isEditing || !isUserReadyToLogIn()) {
			remoteServerList.setVisibility(View.GONE);
			remoteIdentifier.setVisibility(View.VISIBLE);
		} else {
			remoteIdentifier.setVisibility(View.GONE);
			remoteServerList.setVisibility(View.VISIBLE);
			// With a stored password the card connects at once, with the plain failure action, so
			// the stored password is kept if the connection fails.
			remoteServerAdapter.setServerList(new ArrayList<Server>());
			remoteServerAdapter.refresh();
			setInProgress(true);
			if (isConnectedToPortal) { throw new IllegalStateException("Can't be connected to portal here, case not handled"); }
			ConnectToPortalAsyncTask.ConnectToPortalParams connectToPortalParams = new ConnectToPortalAsyncTask.ConnectToPortalParams(actionIfConnectionToPortalSucceed,
					actionIfConnectionToPortalFail, passwordEdit.getText().toString());
			connectToPortalAsyncTask.execute(connectToPortalParams);
		}
		// The flip runs in both branches while any connection is still in progress.
		super.openItemView();
	}

	private boolean isUserReadyToLogIn() {
		User remoteInfo = serverService.getRemoteUser();
		// A null user gives false, a password of "" gives false, and a password "x" gives true.
		return remoteInfo != null && remoteInfo.userPassword != null && remoteInfo.userPassword.length() != 0;
	}

	@Override
	public void closeItemView(Runnable actionAfterClosing) {
		// The disconnect starts right away and does not wait for the closing flip to finish.
		super.closeItemView(actionAfterClosing);
		disconnectFromPortalIfNeeded();
	}

	private void disconnectFromPortalIfNeeded() {
		if (isConnectedToPortal) {
			// The network call runs off the UI thread and its exceptions are dropped. The flag is
			// reset immediately, without waiting for the disconnect to finish.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						connectionService.disconnectFromPortal();
					} catch (Exception e) {
						// Do nothing
					}
				}
			}).start();
			isConnectedToPortal = false;
		}
	}

	private void setInProgress(boolean inProgress) {
		if (inProgress) {
			connectionButton.setEnabled(false);
		} else {
			connectionButton.setEnabled(true);
		}
	}

	/**
	 * Set true by the success callback and false by failure or disconnect; both connect paths
	 * throw if it is already true.
	 */
	private boolean isConnectedToPortal = false;

	/**
	 * Updates views directly, so it must be invoked on the UI thread.
	 */
	private Runnable actionIfConnectionToPortalSucceed = new Runnable() {

		@Override
		public void run() {
			isConnectedToPortal = true;
			try {
				// Shows the cached houses first. If reading them fails, the failure is only logged
				// and the list stays empty until the sync result arrives.
				List<Server> transientServerList = serverService.getRemoteHouses();
				Server.orderServerList(transientServerList);
				remoteServerAdapter.setServerList(transientServerList);
				remoteServerAdapter.refresh();
			} catch (Exception e1) {
				Log.w(TAG, "Error during get remote houses from database");
			}

			showRemoteServerList();

			// Leave edit mode once the synchronized list is shown
			final boolean savedEditingMode = isEditing;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The sync runs on a worker thread and its result is posted back through
						// the view's handler, so the view must still be attached when the sync
						// finishes.
						final List<Server> remoteServerList = serverService.syncHouses();
						Server.orderServerList(remoteServerList);

						getHandler().post(new Runnable() {

							@Override
							public void run() {
								remoteServerAdapter.setServerList(remoteServerList);
								remoteServerAdapter.refresh();
								if (savedEditingMode) {
									setEditingMode(false);
								}
								// If the sync returns exactly one house, the card navigates
								// straight to it with the adapter's navigation action.
								if (remoteServerList.size() == 1) {
									NavigationAction navigationAction = remoteServerAdapter.getServerNagigationAction();
									navigationAction.action.run(remoteServerList.get(0));
								}
							}
						});
					} catch (NotConnectedException e) {
						Log.w(TAG, "NotConnected exception ignored", e);
					}
				}
			}).start();

			// When remember is off, the typed password is cleared from the field once the
			// connection has succeeded.
			if (!rememberToggle.isChecked()) {
				passwordEdit.setText("");
			}
			setInProgress(false);

		}

	};

	private Runnable actionIfConnectionToPortalFail = new Runnable() {

		@Override
		public void run() {
			// The credentials panel is shown immediately with no fade, and the button is enabled
			// again for a retry.
			isConnectedToPortal = false;
			remoteServerList.setVisibility(View.GONE);
			remoteIdentifier.setVisibility(View.VISIBLE);
			setInProgress(false);
		}
	};

}
