/*
 * Drives the tablet connection screen, which has two expandable items, one for local servers and
 * one for remote ones, each backed by adapters built once the manager is ready. showFreshContent
 * reloads the server list into both local adapters, refreshes the remote one and posts itself
 * again every 30 seconds until onStop clears it. Edit mode is shared: the edit button, the OK
 * button, a background tap and each item's own change callback keep both items and the button pair
 * in step. Deleting or dragging a local server in the edit list updates ServerService first and
 * then the adapters.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationActionRepository;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.ServerAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ConnectToPortalAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckLocalServerAvailabilityAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckRemoteServerAvailabilityAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view.ConnectionServerItemView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view.LocalConnectionServerItemView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view.RemoteConnectionServerItemView;

import java.util.List;

public class ConnectionFragment extends AbstractConnectionFragment implements ConnectionServerItemView.EditModeChangedListener {

    private static final String TAG = ConnectionFragment.class.getSimpleName();

    /**
     * Delay between two automatic refreshes: 30 × 1000 = 30000 ms.
     */
    private static final int REFRESH_TIME_MS = 30 * 1000;// 30 s
    /**
     * Height gap, in dp, above which the layout is taken to be shrunk by the soft keyboard;
     * converted to pixels in onViewCreated.
     */
    private static final int KEYBOARD_DETECTION_SENSIBILITY_DP = 100;

    /**
     * Request code for AddLocalConnectionActivity; onActivityResult throws on any other code.
     */
    private static final int ADD_SERVER_REQUEST = 1;

    private Button editButton;
    private Button okButton;
    private LocalServerAdapter localServerAdapter;
    private RemoteServerAdapter remoteServerAdapter;
    private EditLocalServerAdapter editLocalServerAdapter;
    private LocalConnectionServerItemView localServerItem;
    private RemoteConnectionServerItemView remoteServerItem;
    private View backgroundView;
    private ServerService serverService;
    /**
     * Wrapped action built by setConnectionAction; onManagerReady hands it to the server
     * connection task, so it must be set before that point.
     */
    private Runnable actionIfConnectionSucceed;
    /**
     * Created with the looper of the thread that builds the fragment; runs the refresh loop and
     * the adapter refresh that follows a delete.
     */
    private Handler handler = new Handler();

    private ConnectToPortalAsyncTask.Retryable connectToPortalAsyncTask = new ConnectToPortalAsyncTask.Retryable();

    private Runnable autoRefreshFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            // An exception is logged instead of thrown; since showFreshContent posts the next run
            // only as its last step, a failure before that ends the loop until showFreshContent is
            // called again.
            try {
                showFreshContent();
            } catch (Exception e) {
                Log.w(TAG, "Error on autoRefresh handling", e);
            }
        }
    };

    private Runnable deleteAction = new Runnable() {
        @Override
        public void run() {
            Server server = editLocalServerAdapter.getServerInDeleteMode();
            // Nothing happens when no server is marked for deletion or the manager has not yet
            // supplied the service.
            if ((server != null) && (serverService != null)) {
                serverService.removeServer(server);
                localServerAdapter.serverList.remove(server);
                editLocalServerAdapter.serverList.remove(server);
                // Posting the refresh defers it until the current callback returns, after both
                // lists have lost the server.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editLocalServerAdapter.refresh();
                        localServerAdapter.refresh();
                    }
                });
            }
        }
    };

    private final DragRoundedRectListView.DragListener dragListener = new DragRoundedRectListView.DragListener() {
        @Override
        public void drag(int from, int to) {
            // nothing to do while dragging, reordering is applied on drop
        }
    };

    private final DragRoundedRectListView.DropListener dropListener = new DragRoundedRectListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping onto a row that is not a Server, such as the trailing add row of the edit
            // adapter, is ignored; the service gets 1-based positions, so moving the first row
            // onto the third calls changePosition(server, 1, 3) before the adapter swaps the rows.
            if (serverService != null) {
                Object destinationItem = editLocalServerAdapter.getItem(to);
                if (destinationItem instanceof Server) {
                    Server server = (Server) editLocalServerAdapter.getItem(from);
                    serverService.changePosition(
                            server, from + 1, to + 1);
                    editLocalServerAdapter.switchItems(from, to);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.mobile_tablet_connection_connectionfragment, null);
    }

    @Override
    public void setConnectionAction(final Runnable actionIfConnectionSucceed) {
        // The caller's action runs first; then both items close and, once each close finishes,
        // leave edit mode.
        this.actionIfConnectionSucceed = new Runnable() {
            @Override
            public void run() {
                actionIfConnectionSucceed.run();
                localServerItem.closeItemView(new Runnable() {
                    @Override
                    public void run() {
                        localServerItem.setEditingMode(false);
                    }
                });
                remoteServerItem.closeItemView(new Runnable() {
                    @Override
                    public void run() {
                        remoteServerItem.setEditingMode(false);
                    }
                });
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        editButton = (Button) view.findViewById(R.id.edit_button);
        okButton = (Button) view.findViewById(R.id.ok_button);
        localServerItem = (LocalConnectionServerItemView) view.findViewById(R.id.local_servers_item);
        remoteServerItem = (RemoteConnectionServerItemView) view.findViewById(R.id.remote_servers_item);
        backgroundView = view.findViewById(R.id.background_view);

        localServerItem.setEditModeChangedListener(this);
        remoteServerItem.setEditModeChangedListener(this);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both items enter edit mode together; they are opened only when both are closed,
                // so if either is already open neither is opened here.
                localServerItem.setEditingMode(true);
                remoteServerItem.setEditingMode(true);
                if (!localServerItem.isOpen() && !remoteServerItem.isOpen()) {
                    localServerItem.openItemView();
                    remoteServerItem.openItemView();
                }
            }
        });
        // Shared by the OK button and taps on the background: restores the button pair, closes
        // both items, leaves edit mode after each close, and hides the keyboard using the tapped
        // view's window token.
        View.OnClickListener resetState = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                localServerItem.closeItemView(new Runnable() {
                    @Override
                    public void run() {
                        localServerItem.setEditingMode(false);
                    }
                });
                remoteServerItem.closeItemView(new Runnable() {
                    @Override
                    public void run() {
                        remoteServerItem.setEditingMode(false);
                    }
                });

                // hide the keyboard
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        };
        okButton.setOnClickListener(resetState);
        backgroundView.setOnClickListener(resetState);

        localServerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a closed item opens it and closes the other one if it is open; tapping
                // an item that is already open does nothing.
                if (!localServerItem.isOpen()) {
                    localServerItem.openItemView();
                    if (remoteServerItem.isOpen()) {
                        remoteServerItem.closeItemView();
                    }
                }
            }
        });
        remoteServerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!remoteServerItem.isOpen()) {
                    remoteServerItem.openItemView();
                    if (localServerItem.isOpen()) {
                        localServerItem.closeItemView();
                    }
                }
            }
        });

        final View mainLayout = view.findViewById(R.id.main_layout);
        final View bottomBar = view.findViewById(R.id.bottom_bar);
        final float keyboardDetectionSensibilityPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_DETECTION_SENSIBILITY_DP, getResources().getDisplayMetrics());
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the root view and the main layout grows when the keyboard
                // shrinks the window; at density 2 the threshold is 200 px, so a 1600 px root over
                // a 1100 px layout gives 500 and hides the bottom bar.
                int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                if (heightDiff > keyboardDetectionSensibilityPx) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onManagerReady() {
        // Runs once the manager exists and builds the service, adapters and task bindings;
        // showFreshContent dereferences them without checks, so it must not run before this.
        navigationActionRepository = new NavigationActionRepository(ctx, manager);

        // Only the server connection task gets the success action; the portal and autoconnect
        // tasks are bound with none.
        connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
        connectToPortalAsyncTask.setBinding(ctx, manager, null);
        autoconnectToServerAsyncTask.setBinding(ctx, manager, null);

        serverService = manager.getBusinessService(ServerService.class);

        NavigationAction remoteNavigationAction = navigationActionRepository.getConnectToRemote(connectToServerAsyncTask, true);

        CheckRemoteServerAvailabilityAction checkRemoteServerAvailabilityAction = new CheckRemoteServerAvailabilityAction(manager);
        remoteServerAdapter = new RemoteServerAdapter(ctx, savedInstanceState, remoteNavigationAction, checkRemoteServerAvailabilityAction);
        remoteServerItem.initBackView(manager, remoteServerAdapter, connectToPortalAsyncTask);

        // Used for the add row: opens AddLocalConnectionActivity for a result handled in
        // onActivityResult.
        NavigationAction noLocalNavigationAction = new NavigationAction(R.drawable.buttons_b_add, new ServerAction() {
            @Override
            public void run(Server server) {
                Intent intent = new Intent();
                intent.setClass(ctx, AddLocalConnectionActivity.class);
                startActivityForResult(intent, ADD_SERVER_REQUEST);
            }
        }, false);
        NavigationAction localNavigationAction = navigationActionRepository.getConnectToLocal(connectToServerAsyncTask);

        // Both local adapters share the navigation actions but each gets its own availability
        // check; only the edit adapter gets deleteAction.
        localServerAdapter = new LocalServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction,
                new CheckLocalServerAvailabilityAction(manager), localServerItem.getServerListView());

        DragRoundedRectListView editServerListView = localServerItem.getEditServerListView();
        editServerListView.setDragListener(dragListener);
        editServerListView.setDropListener(dropListener);
        editLocalServerAdapter = new EditLocalServerAdapter(ctx, savedInstanceState, noLocalNavigationAction, localNavigationAction,
                new CheckLocalServerAvailabilityAction(manager), editServerListView, deleteAction);

        localServerItem.initBackView(localServerAdapter, editLocalServerAdapter);

        // Makes the first load and starts the refresh loop.
        showFreshContent();

        // Autoconnect runs only when it is enabled in settings and the launching intent does not
        // carry preventAutoconnect set to true; the task gets a single null server.
        boolean autoconnect = manager.getBusinessService(SettingsService.class).isAutomaticConnectionEnabled()
                && !getActivity().getIntent().getBooleanExtra("preventAutoconnect", false);
        if (autoconnect) {
            autoconnectToServerAsyncTask.execute(new Server[]{null});
        }
    }

    @Override
    protected void onRestartAndManagerReady() {
        showFreshContent();
    }

    @Override
    public void onPause() {
        if (manager != null) {
            // Skipped when the manager was never supplied, since the settings service comes from
            // it.
            manager.getBusinessService(SettingsService.class).cancelAutoconnectBypass();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        // Removes every pending refresh, including extra ones posted by repeated showFreshContent
        // calls; onRestartAndManagerReady starts the loop again.
        handler.removeCallbacks(autoRefreshFragmentRunnable);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        connectToPortalAsyncTask.clean();
        super.onDestroy();
    }

    /**
     * Reloads all three adapters, giving both local ones the same list from the service, and
     * schedules the next run in 30 s; the new run is posted without removing any pending one.
     */
    protected void showFreshContent() {
        List<Server> serverList = serverService.getServerList();
        localServerAdapter.setServerList(serverList);
        editLocalServerAdapter.setServerList(serverList);
        editLocalServerAdapter.refresh();
        localServerAdapter.refresh();

        remoteServerAdapter.refresh();

        // autorefresh loop
        handler.postDelayed(autoRefreshFragmentRunnable, REFRESH_TIME_MS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add changes state: the local item leaves edit mode and the lists
        // reload; a cancelled add is ignored, and any other request code throws.
        switch (requestCode) {
            case ADD_SERVER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    localServerItem.setEditingMode(false);
                    showFreshContent();
                }
                break;
            default:
                throw new IllegalStateException("Unhandled requestCode : " + requestCode);
        }
    }

    @Override
    public void onEditingModeChanged(boolean isEditing, ConnectionServerItemView connectionServerItemView) {
        // Whichever item changed, the button pair follows its new mode and the change is passed on
        // to the other item.
        if (isEditing) {
            editButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }
        if (connectionServerItemView == localServerItem) {
            dispatchEditingModeChanged(isEditing, remoteServerItem);
        } else {
            dispatchEditingModeChanged(isEditing, localServerItem);
        }
    }

    private void dispatchEditingModeChanged(boolean isEditing, final ConnectionServerItemView connectionServerItemView) {
        // Leaving edit mode closes the other item only while it is still editing, so an item that
        // has already left edit mode is not closed again; entering edit mode is applied directly.
        if (!isEditing) {
            if (connectionServerItemView.isEditing()) {
                connectionServerItemView.closeItemView(new Runnable() {
                    @Override
                    public void run() {
                        connectionServerItemView.setEditingMode(false);
                    }
                });
            }
        } else {
            connectionServerItemView.setEditingMode(true);
        }
    }
}
