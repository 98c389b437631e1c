/*
 * Base activity for screens that need a live server connection. Before the manager-ready and
 * restart callbacks go on, it checks the connection with its own ConnectionStatusListener. If the
 * link is down, a resume task runs first and then calls performOnManagerReady or
 * performOnRestartAndManagerReady. Listener events switch to the main thread and show a
 * connection-lost dialog, reload the configuration (silently on the builtin platform, after a
 * confirm dialog elsewhere) or reload the profile. The flags isVisible, reconnectionNeeded and
 * failedToShowReloadConfiguration carry events that cannot be handled at once over to the next
 * restart.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStatusListener;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public abstract class  BindedAndConnectedDomoveaActivity extends BindedDomoveaActivity {

	private static final String TAG = BindedAndConnectedDomoveaActivity.class.getSimpleName();
	
	private ConnectionStatusListener connectionStatusListener;
	/**
	 * Each wrapper builds a fresh task through instanciateTask; all four are cleaned in onDestroy.
	 */
	protected RetryableReconnectAsyncTask reconnectAsyncTask = new RetryableReconnectAsyncTask();
	protected RetryableReloadConfAsyncTask reloadConfAsyncTask = new RetryableReloadConfAsyncTask();
	protected RetryableResumeConnectionAsyncTask resumeConnectionAsyncTask = new RetryableResumeConnectionAsyncTask();
	protected RetryableReloadProfileAsyncTask reloadProfileAsyncTask = new RetryableReloadProfileAsyncTask();

    /**
     * Allows disabling the connection status listener during dialog popup display to avoid considering
     * the disconnection as a mishap (connection lost)
     */
    private boolean isListenerDesactivated = false;

    /**
     * Set when the reload dialog could not be shown and cleared once it is;
     * beforeOnRestartAndManagerReady retries the dialog while it is true.
     */
    private boolean failedToShowReloadConfiguration = false;

    /**
     * Set when the connection is lost while the activity is not visible; consumed on the next
     * restart, which reconnects automatically instead of showing a dialog.
     */
    private boolean reconnectionNeeded = false;

    /**
     * True from onResume until onStop; decides whether a lost connection is reported now or
     * deferred.
     */
    private boolean isVisible = false;

	
	/**
	 * Returns true only when the connection is already up; otherwise it returns false and the
	 * resume task calls performOnManagerReady once it succeeds. The listener is created before
	 * checkConnection because that call hands it to the connection service.
	 */
	@Override
	protected boolean beforeOnManagerReady() {
		// Initialize the listener
		this.connectionStatusListener = new ConnectionStatusListener() {
			@Override
			public void connectionLost() {
				// The first loss sets the flag, so later loss, configuration and availability
				// events are ignored until Cancel in reloadConfiguration or the restart
				// reconnection clears it again.
				if(!isListenerDesactivated) {
					isListenerDesactivated = true;
					
					// Dialogs must be built on the main thread; runOnUiThread posts there when the
					// callback arrives on another thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Example: a loss while the screen is in the background sets
							// reconnectionNeeded, and the next beforeOnRestartAndManagerReady
							// reconnects silently rather than showing this dialog.
							if(isVisible) {
								noConnection();
							}
							else {
								reconnectionNeeded = true;
							}
						}
					});


				}

			}

			@Override
			public void configurationChanged() {
				if(!isListenerDesactivated) {
					isListenerDesactivated = true;
                    // Reload the configuration without any possibility of canceling when the Platform is used as BuiltIn
					if(PlatformInfo.isBuiltIn(getApplicationContext())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								autoReloadConfiguration();
							}
						});
					}
					else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								reloadConfiguration();
							}
						});
                    }
				}
			}

			@Override
			public void profileChanged() {
				// This event is not gated by isListenerDesactivated and is ignored outside the
				// builtin platform. execute gets no runnable, so on success ReloadProfileAsyncTask
				// goes to the home activity.
				if(PlatformInfo.isBuiltIn(BindedAndConnectedDomoveaActivity.this)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadProfileAsyncTask.execute();
						}
					});
				}
			}

			@Override
			public void disponibilityChanged() {
				if(!isListenerDesactivated) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onDisponilibityChanged();

						}

					});

				}

			}

            @Override
            public void serverClosing() {
                // autoConnect is true only on the builtin platform; elsewhere the connection
                // screen receives preventAutoconnect.
                goBackToConnectionActivity(PlatformInfo.isBuiltIn(getApplicationContext()));
            }

            @Override
            public void knxStatusChanged(boolean isAvailable) {
                handleKnxStatus(isAvailable);
            }

		};
		
		return checkConnection(true);

	}


    /**
     * Hook for subclasses; the base class ignores KNX availability changes.
     */
    protected void handleKnxStatus(boolean isAvailable) {

    }

	/**
	 * The listener is passed along with the connection check. When the connection is down, the
	 * resume task starts with a continuation chosen by the caller: performOnManagerReady on first
	 * start, performOnRestartAndManagerReady on restart. It returns false in that case and true
	 * when already connected.
	 */
	private boolean checkConnection(boolean beforeOnManagerReady) {
		boolean isConnected = false;

		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		
		if (!connectionService.isConnected(this.connectionStatusListener)) {
			
			// Connection needs to be resumed
			if (beforeOnManagerReady) {
				this.resumeConnectionAsyncTask.execute(new Runnable() {
					
					@Override
					public void run() {
						performOnManagerReady();
					}
				});
			}
			else {
				this.resumeConnectionAsyncTask.execute(new Runnable() {
					
					@Override
					public void run() {
						performOnRestartAndManagerReady();
					}
				});
			}
		}
		else {
			isConnected = true;
		}
		
		return isConnected;
	}

	/**
	 * Pending work is handled in priority order: a reload dialog that failed to show, then a
	 * deferred reconnection, then a plain connection check. Only the last branch can return true.
	 * The reconnection branch re-enables the listener and then calls
	 * performOnRestartAndManagerReady once the resume succeeds.
	 */
	@Override
	protected boolean beforeOnRestartAndManagerReady() {
		boolean isConnected = false;
		
		if(this.failedToShowReloadConfiguration) {
			this.reloadConfiguration();
		}
		else if(this.reconnectionNeeded) {
			// Cleared before the task starts, so a later restart does not reconnect again for the
			// same loss.
			this.reconnectionNeeded = false;
			
			// Make an automatic reconnection
			this.resumeConnectionAsyncTask.execute(new Runnable() {
				
				@Override
				public void run() {
					isListenerDesactivated = false;
					performOnRestartAndManagerReady();
				}
			});
		}
		else {
			isConnected = checkConnection(false);
		}
		
		return isConnected;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Pop the "reloading" popup if concerned and off for 10 seconds
        if(getIntent().getBooleanExtra("ShowReloadPopup", false)) {
            // The extra is set by onConfigurationReloaded when it relaunches the activity.
            final AbstractDomoveaDialogPopup popup = new ReloadConfigurationPopup();

            popup.addButton(getString(R.string.builtin_popup_ok), new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Remove the popup
                    popup.dismiss();
                }
            });

            popup.show(getSupportFragmentManager(), "reloadConfPopup");

            // The timer runs on its own thread; its task dismisses only a popup that is still
            // visible, so an early OK tap leaves it nothing to do.
            Timer popupTimer = new Timer("popupTimer");
            // Dismiss the popup automatically after 10 seconds if it is still visible
            popupTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(popup != null && popup.isVisible()) {
                        // The activity may have saved its state by now.
                        popup.dismissAllowingStateLoss();
                    }

                }
            }, 10 *1000);

            // Clears the flag on this instance's intent, so later reads of it no longer report a
            // pending popup.
            getIntent().putExtra("ShowReloadPopup", false);
        }

	}

    /**
     * The "configuration reloaded" popup; a named public static class, as the support library
     * requires of a fragment it adds.
     */
    public static class ReloadConfigurationPopup extends AbstractDomoveaDialogPopup {

        @Override
        protected String getMessage() {
            return getString(R.string.builtin_house_configuration_changed_message);
        }

        @Override
        protected String getTitle() {
            return getString(R.string.builtin_server_content_changed_notification_title);
        }
    }

	@Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }
	
	@Override
	protected void onStop() {
        // Cleared first, so a connection loss reported from now on is deferred to the next
        // restart.
        isVisible = false;
        // Close the connection on manager when last visible activity stops
		if(isManagerReady() && this.application.getVisibleActivityCount() == 1) {
			// isManagerReady guards the use of manager; closeConnection runs on a separate thread
			// so the stop callback does not wait on it.
			final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					connectionService.closeConnection();

				}
			}).start();
			
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		// The tasks are cleaned before the listener is unregistered and nulled; the listener
		// exists only if beforeOnManagerReady ran, so manager is available when it is
		// unregistered.
		this.reconnectAsyncTask.clean();
		this.reloadConfAsyncTask.clean();
		this.resumeConnectionAsyncTask.clean();
		this.reloadProfileAsyncTask.clean();
		// In case of listener, unregister it
		if(this.connectionStatusListener != null) {
			final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			connectionService.unregisterConnectionLostListener(this.connectionStatusListener);
			this.connectionStatusListener = null;
		}
		
		super.onDestroy();
	}

    /**
     * Utility method that displays "no connection" popup and return to connection activity
     */
    private void noConnection() {


        // The dialog cannot be cancelled, so OK, which leaves for the connection screen, is the
        // only way out, and isListenerDesactivated stays set. If the activity is in a state where
        // the dialog cannot be shown, the exception is only logged.
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(BindedAndConnectedDomoveaActivity.this);
            dlgAlert.setMessage(R.string.connection_failed_key);
            dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    // Return to connection screen because the data is not available anymore
                    goBackToConnectionActivity(PlatformInfo.isBuiltIn(getApplicationContext()));

                }
            });

            dlgAlert.setCancelable(false);

            dlgAlert.create().show();
        } catch (Exception e) {
            // Cannot launch current popup because we are not in correct state of the activity
            Log.w(TAG, "failed to show no connection : will rechecked on next onStart()", e);
        }

    }

    /**
     * Utility method that reload configuration popup and actions if concerned
     */
    private void reloadConfiguration() {

        // OK brings the home screen to the top with reloadConfiguration set and leaves the
        // listener disabled; Cancel re-enables the listener and stays here. A failure to show sets
        // failedToShowReloadConfiguration so the next restart retries; success clears it.
        try {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(BindedAndConnectedDomoveaActivity.this);
            dlgAlert.setTitle(R.string.config_has_changed_key);
            dlgAlert.setMessage(R.string.config_will_be_reloaded_key);
            dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    // Go back to home screen and ask it to reload the configuration
                    Intent intent = DomoveaActivity.getGotoHomeIntent(BindedAndConnectedDomoveaActivity.this, isTablet());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("reloadConfiguration", true);
                    startActivity(intent);

                }
            });

            dlgAlert.setNegativeButton(R.string.cancel_key, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isListenerDesactivated = false;

                    // Remove dialog from screen
                    dialog.dismiss();

                }
            });

            dlgAlert.setCancelable(false);

            dlgAlert.create().show();

            this.failedToShowReloadConfiguration = false;

        } catch (Exception e) {
            // Cannot launch current popup because we are not in correct state of the activity
            // will show after next onRestart()
            Log.w(TAG, "failed to show reloadConfiguration : delayed", e);
            this.failedToShowReloadConfiguration = true;

        }
    }

    /**
     * Invoked when a configuration change is notified from the connected DomoveaServer
     * and we need to reload configuration without any possible cancel
     */
    private void autoReloadConfiguration() {

        // The reload task closes the connection, waits 500 ms, resets and resumes it, then calls
        // onConfigurationReloaded; on failure it shows the no-connection dialog instead.
        this.reloadConfAsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                onConfigurationReloaded();
            }
        });
    }

    /**
     * Method called by the runnable passed to reloadConfAsyncTask.execute() once the
     * configuration has been reloaded.
     */
    protected void onConfigurationReloaded() {
        // Restart the activity and show the reload popup
        Intent intent = this.getIntent();
        // Modifies this activity's own intent and starts it again in place of this one. onCreate of
        // the new instance shows the popup and closes it after 10 s if it is still visible.
        intent.putExtra("ShowReloadPopup", true);
        startActivity(intent);
        finish();
    }

	/**
	 * Hook for subclasses, run on the main thread when availability changes while the listener is
	 * enabled.
	 */
	protected void onDisponilibityChanged() {

	}


	/**
	 * Returns the connection status once the activity is restarted and the manager is ready
	 */
	protected boolean isRestartedAndConnected() {
		// Stays false before the restart and manager are ready, without touching the manager.
		boolean isConnected = false;
		if(isRestartedAndManagerReady()) {
			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			isConnected = connectionService.isConnected();
		}
		return isConnected;
	}

    /**
     * Utility method the go back to {@link ConnectionActivity}
     * @param autoConnect false to prevent the connection activity from connecting automatically
     */
    protected void goBackToConnectionActivity(boolean autoConnect) {

        Intent intent = new Intent();
        // On the builtin platform the builtin connection screen is chosen; elsewhere the
        // R.bool.isTablet resource picks the tablet or smartphone screen.
        if(PlatformInfo.isBuiltIn(this)) {
            intent.setClass(this, com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity.class);
        }
        else {
            if(getResources().getBoolean(R.bool.isTablet)) {
                intent.setClass(this, com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.ConnectionActivity.class);
            }
            else{
                intent.setClass(this, com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity.class);
            }
        }
        // CLEAR_TOP removes the activities above an existing instance of the target instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Insert an extra to force the activity not to autoconnect
        if(!autoConnect) {
            intent.putExtra("preventAutoconnect", true);
        }
        this.startActivity(intent);
    }

    /**
     * Supplies a new task for each run; the parameters are not used here.
     */
    protected class RetryableReconnectAsyncTask extends RetryableAsyncTask<Runnable, ReconnectAsyncTask> {

		@Override
		protected ReconnectAsyncTask instanciateTask(Runnable... parameters) {
			return new ReconnectAsyncTask(BindedAndConnectedDomoveaActivity.this);
		}

	}

	/**
	 * Shows a loading dialog with the connecting message, then closes the connection, sleeps 500
	 * ms, resets it and resumes it. On success it runs the stored runnable; on failure it shows
	 * the no-connection dialog.
	 */
	private class ReconnectAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Void> {
		private Runnable onSuccessRunnable;

		public ReconnectAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, R.string.label_connexionInProgress_display_key, true, false);
		}

		@Override
		protected Void doInBackgroundManaged(Runnable... onSuccessRunnable) throws Throwable {
			// Only the first runnable is kept; with none, success does nothing further.
			if(onSuccessRunnable.length > 0) {
				this.onSuccessRunnable = onSuccessRunnable[0];
			}

			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			connectionService.closeConnection();
			// Wait before reconnecting
			Thread.sleep(500L);
			connectionService.reset();
			connectionService.resumeConnection();

			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			if(this.onSuccessRunnable != null) {
				this.onSuccessRunnable.run();
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
            noConnection();
        }

	}

    protected class RetryableReloadConfAsyncTask extends RetryableAsyncTask<Runnable, ReloadConfAsyncTask> {

        @Override
        protected ReloadConfAsyncTask instanciateTask(Runnable... parameters) {
            return new ReloadConfAsyncTask(BindedAndConnectedDomoveaActivity.this);
        }

    }

    /**
     * Runs the same steps as ReconnectAsyncTask, but its loading dialog has no message.
     */
    private class ReloadConfAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Void> {
        private Runnable onSuccessRunnable;

        public ReloadConfAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, null , true, false);
        }

        @Override
        protected Void doInBackgroundManaged(Runnable... onSuccessRunnable) throws Throwable {
            if(onSuccessRunnable.length > 0) {
                this.onSuccessRunnable = onSuccessRunnable[0];
            }

            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            connectionService.closeConnection();
            // Wait before reconnecting
            Thread.sleep(500L);
            connectionService.reset();
            connectionService.resumeConnection();

            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void result) {
            super.doPostExecuteWithResult(result);
            if(this.onSuccessRunnable != null) {
                this.onSuccessRunnable.run();
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
            noConnection();

        }

    }


	protected class RetryableResumeConnectionAsyncTask extends RetryableAsyncTask<Runnable, ResumeConnectionAsyncTask> {

		@Override
		protected ResumeConnectionAsyncTask instanciateTask(Runnable... parameters) {
			return new ResumeConnectionAsyncTask(BindedAndConnectedDomoveaActivity.this);
		}

	}

	/**
	 * Only resumes the connection, without closing or resetting it first; this is the task used by
	 * checkConnection and the restart reconnection.
	 */
	private class ResumeConnectionAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Void> {
		private Runnable onSuccessRunnable;

		public ResumeConnectionAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, R.string.label_connexionInProgress_display_key, true, false);
		}

		@Override
		protected Void doInBackgroundManaged(Runnable... onSuccessRunnable) throws Throwable {
			if(onSuccessRunnable.length > 0) {
				this.onSuccessRunnable = onSuccessRunnable[0];
			}

			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			connectionService.resumeConnection();

			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			if(this.onSuccessRunnable != null) {
				this.onSuccessRunnable.run();
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
            noConnection();
        }

	}

	protected class RetryableReloadProfileAsyncTask extends RetryableAsyncTask<Runnable, ReloadProfileAsyncTask> {

		@Override
		protected ReloadProfileAsyncTask instanciateTask(Runnable... parameters) {
			return new ReloadProfileAsyncTask(BindedAndConnectedDomoveaActivity.this);
		}

	}

	/**
	 * Reloads the current profile through SettingsService; when no runnable was given, success
	 * calls gotoHomeActivity(false, true) instead.
	 */
	private class ReloadProfileAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Void> {
		private Runnable onSuccessRunnable;

		public ReloadProfileAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, null, true, false);
		}

		@Override
		protected Void doInBackgroundManaged(Runnable... onSuccessRunnable) throws Throwable {
			if(onSuccessRunnable.length > 0) {
				this.onSuccessRunnable = onSuccessRunnable[0];
			}

			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			settingsService.reloadCurrentProfile();
			
			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			if(this.onSuccessRunnable != null) {
				this.onSuccessRunnable.run();
			}
			else {
				// Reload the home activity
				gotoHomeActivity(false, true);
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
            noConnection();
        }

	}
}
