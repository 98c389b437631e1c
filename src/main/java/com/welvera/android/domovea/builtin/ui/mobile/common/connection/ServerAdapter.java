/*
 * Adapts a list of Server objects plus fixed rows (add a manual local server, default remote) to a
 * ListView, all built from one inflated layout whose views are cached in a ServerViewHolder set as
 * the row's tag. The row type comes from getItemViewType and selects the text, icons and listeners
 * to bind. Two position fields drive the row UI: deleteModePosition for edit rows, where tapping
 * the remove icon rotates it and slides in a delete button, and currentSwipedItemPosition for
 * swiped local rows. bypassNextClick lets one click be ignored after a repeated swipe, and clicks
 * end in onItemClick, which runs the matching NavigationAction. setServerList and refresh reset
 * both positions because they index rows that may have changed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.AsyncStateDisplayer;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckServerAvailabilityAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.CellSwipeHandler;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.CellTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to represent server list, meant to be used in {@link ListView}.
 */
public abstract class ServerAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener, CellSwipeHandler{

    /**
     * Label-only model for rows that have no Server behind them: the add-local row and the default
     * remote row.
     */
    protected class ServerViewModel {
        public String displayName;
        
        
        public ServerViewModel(String displayName) {
            super();
            this.displayName = displayName;
        }
    }
    
    /**
     * Cached child views of one row; server is filled only for edit-mode rows.
     */
    public static class ServerViewHolder {
    	public Server server;
    	public TextView displayName;
    	public ImageView stateIcon;
    	public ImageView slideIcon;
    	public ImageView icon;
    	public Button deleteButton;
    }

    
    private static final String TAG = ServerAdapter.class.getSimpleName();

    
    /**
     * The five values run from 0 to 4, matching getViewTypeCount, since ListView expects every
     * view type to lie below that count.
     */
    protected static final int LOCAL_SERVER_VIEWMODEL_TYPE = 0;
    protected static final int ADD_LOCAL_SERVER_VIEWMODEL_TYPE = 1;
    protected static final int DEFAULT_REMOTE_SERVER_VIEWMODEL_TYPE = 2;
    protected static final int EDIT_LOCAL_SERVER_VIEWMODEL_TYPE = 3;
    protected static final int REMOTE_SERVER_VIEWMODEL_TYPE = 4;

    protected NavigationAction addLocalNavigationAction;
    protected NavigationAction serverNavigationAction;
    protected NavigationAction defaultRemoteNavigationAction;
    protected final String remoteServerLabel;
    protected AsyncStateDisplayer asyncStateDisplayer;
    
    protected ServerViewModel noLocalServerViewModel;
    /**
     * Stays null until setRemoteConfigurationSettings runs, so that call must precede drawing a
     * DEFAULT_REMOTE_SERVER_VIEWMODEL_TYPE row.
     */
    protected ServerViewModel remoteServerViewModel;
    public ArrayList<Server> serverList;
    private ListView listView;
    protected Runnable deleteAction;


	/**
	 * Stored as the icon's tag under R.id.image_rotation_state to record whether the remove icon
	 * is turned.
	 */
	private static enum RotationState{HORIZONTAL,VERTICAL};


	/**
	 * Sentinel shared by deleteModePosition, currentSwipedItemPosition and bypassNextClick to mean
	 * that no row is selected.
	 */
	public static final int NO_DELETE_MODE = -1;
	private int deleteModePosition = NO_DELETE_MODE;
    private int currentSwipedItemPosition = NO_DELETE_MODE;

	/**
	 * Holds a position after a row that is already swiped is swiped again, so the click that
	 * follows is ignored once.
	 */
	private int bypassNextClick = NO_DELETE_MODE;

    public ServerAdapter(Context context, Bundle savedInstanceState,
            NavigationAction addLocalNavigationAction,
            NavigationAction serverNavigationAction,
            CheckServerAvailabilityAction checkServerAvailabilityAction,
            ListView listView, Runnable deleteAction) {
        super(context);
        serverList = new ArrayList<Server>();
        noLocalServerViewModel = new ServerViewModel(ctx.getResources().getString(R.string.button_add_manual_display_key));

        this.addLocalNavigationAction = addLocalNavigationAction;
        this.serverNavigationAction = serverNavigationAction;
        this.asyncStateDisplayer = new AsyncStateDisplayer(context, checkServerAvailabilityAction);
        this.listView = listView;
        this.deleteAction = deleteAction;
        remoteServerLabel = context.getString(R.string.domovea_url);
    }

    /**
     * We need 5 types of views: one for local devices, one to display the default remote device, one to add a manual local device, one special for manual local devices in edit mode and one to display remote devices.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    
    /**
     * Represent local servers through a {@link ServerViewHolder} pattern, and remote server with the default remote device settings.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServerViewHolder serverHolder;
        // Recycled rows reuse the holder from their tag, so every branch below must reset whatever
        // an earlier row of another type may have left visible.
        if (convertView == null) {
        	serverHolder = new ServerViewHolder();
            convertView = inflater.inflate(R.layout.mobile_common_connection_connection_server, null);
            serverHolder.displayName = (TextView) convertView.findViewById(R.id.serverName);
            serverHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            serverHolder.stateIcon = (ImageView) convertView.findViewById(R.id.state_icon);
    		serverHolder.slideIcon = (ImageView) convertView.findViewById(R.id.drag);
            serverHolder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);

            convertView.setTag(serverHolder);
        } else {
            serverHolder = (ServerViewHolder) convertView.getTag();
        }

		switch(getItemViewType(position)) {
		
		case LOCAL_SERVER_VIEWMODEL_TYPE:
		case REMOTE_SERVER_VIEWMODEL_TYPE:
			// These types index serverList directly with the adapter position, so position must be
			// a valid serverList index.
			Server server = serverList.get(position);
            serverHolder.displayName.setText(server.friendlyName);
            
            serverHolder.deleteButton.setOnClickListener(new BackgroundOnClickListener(deleteAction, R.anim.slide_out_right, 2));
	        handleIcon(serverHolder, serverNavigationAction, server);
			// Only the swiped row gets a delete button, and only if it is a local server; remote
			// rows never show it.
			serverHolder.deleteButton.setVisibility(position == currentSwipedItemPosition && getItemViewType(position) == LOCAL_SERVER_VIEWMODEL_TYPE ? View.VISIBLE : View.GONE);

            // The touch listener receives this adapter as its CellSwipeHandler, which gives it a
            // route to handleCellSwipe and handleCellClick.
            convertView.setOnTouchListener(new CellTouchListener(this, position));
			break;
        case ADD_LOCAL_SERVER_VIEWMODEL_TYPE:
        	// Clicks on fixed rows go through ItemClickListener so that they respect
        	// bypassNextClick.
        	convertView.setOnClickListener(new ItemClickListener(position));

        	serverHolder.displayName.setText(noLocalServerViewModel.displayName);
            handleIcon(serverHolder, addLocalNavigationAction, null);
			serverHolder.deleteButton.setVisibility(View.GONE);
			serverHolder.slideIcon.setVisibility(View.GONE);
			break;
        case DEFAULT_REMOTE_SERVER_VIEWMODEL_TYPE:
        	convertView.setOnClickListener(new ItemClickListener(position));
        	serverHolder.displayName.setText(remoteServerViewModel.displayName);
	        handleIcon(serverHolder, defaultRemoteNavigationAction, null);
			serverHolder.deleteButton.setVisibility(View.GONE);
			serverHolder.slideIcon.setVisibility(View.GONE);
			break;
		case EDIT_LOCAL_SERVER_VIEWMODEL_TYPE:
			final Server localServer = serverList.get(position);
			serverHolder.server = localServer;
        	serverHolder.displayName.setText(localServer.friendlyName);
    		serverHolder.slideIcon.setVisibility(View.VISIBLE);
			serverHolder.icon.setVisibility(View.VISIBLE);
			serverHolder.icon.setImageResource(R.drawable.buttons_b_remove);
			// Tapping the remove icon toggles delete mode for this row.
			serverHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleCellDeleteMode(position);
				}
			});
			serverHolder.stateIcon.setVisibility(View.GONE);

            serverHolder.deleteButton.setOnClickListener(new BackgroundOnClickListener(deleteAction, R.anim.slide_out_right, 2));
			convertView.setOnClickListener(new ItemClickListener(position));
			
			// A recycled view may carry the rotation of another row, so it is brought in line with
			// zero-duration animations: unset or horizontal plus this being the delete row turns
			// it vertical, and vertical on any other row turns it back.
			RotationState rotationState = (RotationState) serverHolder.icon.getTag(R.id.image_rotation_state);
			if((rotationState == null || RotationState.HORIZONTAL.equals(rotationState)) && position == deleteModePosition) {
    			showDeleteActionIcon(serverHolder, false);
			} else if(RotationState.VERTICAL.equals(rotationState) && position != deleteModePosition) {
    			hideDeleteActionIcon(serverHolder, false);
			}

			serverHolder.deleteButton.setVisibility(position == deleteModePosition ? View.VISIBLE : View.GONE);
			serverHolder.slideIcon.setVisibility(position != deleteModePosition ? View.VISIBLE : View.GONE);
			break;
		default:
			// Reached for any type outside the five handled above.
			throw new IllegalStateException("Unhandled server type : "+getItemViewType(position));
		}
        return convertView;
    }    

	/**
	 * With null settings nothing is changed, so the icons keep whatever visibility the recycled
	 * view had; the server passed for the state lookup is null for fixed rows.
	 */
	private void handleIcon(ServerViewHolder serverHolder, NavigationAction settings, Server server) {
		if(settings != null) {
            if(settings.iconRessource != null) {
                serverHolder.icon.setVisibility(View.VISIBLE);
                serverHolder.icon.setImageResource(settings.iconRessource);
            }
            else {
                serverHolder.icon.setVisibility(View.GONE);
            }
            
            if(settings.needState) {
                serverHolder.stateIcon.setVisibility(View.VISIBLE);
                asyncStateDisplayer.displayState(server, serverHolder.stateIcon);
            }
            else {
                serverHolder.stateIcon.setVisibility(View.GONE);
            }
        }
	}
    
	/**
	 * The elements are copied into this adapter's own list, and both modes are reset because their
	 * positions referred to the old contents; no change notification is sent here.
	 */
	public void setServerList(List<Server> serverList) {
		this.serverList.clear();
		this.deleteModePosition = NO_DELETE_MODE;
		this.currentSwipedItemPosition = NO_DELETE_MODE;
		this.serverList.addAll(serverList);
	}

    public void setRemoteConfigurationSettings(NavigationAction remoteNavigationAction) {
        this.defaultRemoteNavigationAction = remoteNavigationAction;
        this.remoteServerViewModel = new ServerViewModel(remoteServerLabel);
    }

    /**
     * force refresh of views and availability for each item
     */
    public void refresh() {
        // Clearing the cached availability makes rows look up their state again when they are
        // redrawn.
        asyncStateDisplayer.clear(); // clean servers availability tags
		deleteModePosition = NO_DELETE_MODE;
		currentSwipedItemPosition = NO_DELETE_MODE;
        notifyDataSetChanged();
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Local and remote rows open the chosen server, the add row passes null, and the default
		// remote row passes a new empty Server.
		switch(getItemViewType(position)) {
		case LOCAL_SERVER_VIEWMODEL_TYPE:
			ServerViewHolder serverHolder = (ServerViewHolder) v.getTag();
			serverHolder.stateIcon.getTag(R.id.server_availability);
    		serverNavigationAction.action.run(serverList.get(position));
			break;
		case ADD_LOCAL_SERVER_VIEWMODEL_TYPE:
			addLocalNavigationAction.action.run(null);
			break;
		case DEFAULT_REMOTE_SERVER_VIEWMODEL_TYPE:
	        defaultRemoteNavigationAction.action.run(new Server());
			break;
		case EDIT_LOCAL_SERVER_VIEWMODEL_TYPE:
			// Passing NO_DELETE_MODE only closes any open delete row.
			handleCellDeleteMode(NO_DELETE_MODE);
			break;
		case REMOTE_SERVER_VIEWMODEL_TYPE:
			serverNavigationAction.action.run(serverList.get(position));
			break;
		default:
			throw new IllegalStateException("Unhandled server type : "+getItemViewType(position));
		}
	}
    
    /**
     * Slides the delete button in, rotates the icon with animation, and hides the drag and state
     * icons that share that space.
     */
    private void showDeleteButton(final ServerViewHolder cellHolder) {
	    Animation deleteButtonAnim = AnimationUtils.loadAnimation(cellHolder.deleteButton.getContext(),R.anim.slide_in_right);
	    showDeleteActionIcon(cellHolder, true);
	    cellHolder.deleteButton.startAnimation(deleteButtonAnim);
	    cellHolder.deleteButton.setVisibility(View.VISIBLE);
	    cellHolder.slideIcon.setVisibility(View.GONE);
	    cellHolder.stateIcon.setVisibility(View.GONE);
    }
    
    /**
     * The drag and state icons return only when the slide-out ends; withDrag restores the drag
     * icon after edit mode and withState restores the state icon after a swipe.
     */
    private void hideDeleteButton(final ServerViewHolder cellHolder, final boolean withDrag, final boolean withState) {
	    Animation deleteButtonAnim = AnimationUtils.loadAnimation(cellHolder.deleteButton.getContext(),R.anim.slide_out_right);
        deleteButtonAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(withDrag) {
					cellHolder.slideIcon.setVisibility(View.VISIBLE);
				}
				if(withState) {
					cellHolder.stateIcon.setVisibility(View.VISIBLE);
				}
				cellHolder.deleteButton.setVisibility(View.GONE);
			}});

        hideDeleteActionIcon(cellHolder, true);
	    cellHolder.deleteButton.startAnimation(deleteButtonAnim);	    
    }
    
    private void showDeleteActionIcon(final ServerViewHolder cellHolder, final boolean withAnimation) {
    	Animation deleteIconAnim = AnimationUtils.loadAnimation(cellHolder.icon.getContext(),R.anim.rotate_quarter_on_left);
    	deleteIconAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The tag changes only once the rotation ends, so a redraw during the animation
				// still sees the previous state.
				cellHolder.icon.setTag(R.id.image_rotation_state,RotationState.VERTICAL);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
    	
		if(!withAnimation) {
			// A zero duration applies the final rotation at once, which getView uses when
			// re-binding recycled rows.
			deleteIconAnim.setDuration(0);
		}

    	cellHolder.icon.startAnimation(deleteIconAnim);
    }
    
    private void hideDeleteActionIcon(final ServerViewHolder cellHolder, final boolean withAnimation) {
    	Animation deleteIconAnim = AnimationUtils.loadAnimation(cellHolder.icon.getContext(),R.anim.rotate_quarter_on_left_back);
    	deleteIconAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				cellHolder.icon.setTag(R.id.image_rotation_state,RotationState.HORIZONTAL);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		if(!withAnimation) {
			deleteIconAnim.setDuration(0);
		}

    	cellHolder.icon.startAnimation(deleteIconAnim);
    }

	public boolean isInDeleteMode() {
		return deleteModePosition != NO_DELETE_MODE;
	}
    
	/**
	 * Toggles delete mode: opening a row closes any other open row, tapping the open row closes
	 * it, and NO_DELETE_MODE only closes. Example: row 2 is open and row 4 is tapped, so row 2
	 * hides and 4 becomes deleteModePosition.
	 */
	public void handleCellDeleteMode(final int position) {
		// clean previous delete mode
		if(deleteModePosition != NO_DELETE_MODE && deleteModePosition != position) {
			// The child index converts an adapter position to a visible child; for example
			// position 5, first visible 3 and one header give child 3. An off-screen row yields
			// null, so only the field changes and getView re-syncs it later.
			RelativeLayout view = (RelativeLayout) listView.getChildAt(deleteModePosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
		    if(view != null) {
			    // In this method the holder is read from the row's first child.
			    ServerViewHolder cellHolder = (ServerViewHolder) view.getChildAt(0).getTag();
			    hideDeleteButton(cellHolder, true, false);
		    }
		    deleteModePosition = NO_DELETE_MODE;
		}

	    if(position != NO_DELETE_MODE && deleteModePosition != position) {
	    	// enter delete mode
		    RelativeLayout view = (RelativeLayout) listView.getChildAt(position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
		    if(view != null) {
			    ServerViewHolder cellHolder = (ServerViewHolder) view.getChildAt(0).getTag();
			    showDeleteButton(cellHolder);
		    }
		    deleteModePosition = position;
	    }
	    else if (position != NO_DELETE_MODE && deleteModePosition == position){
		    RelativeLayout view = (RelativeLayout) listView.getChildAt(deleteModePosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
		    if(view != null) {
			    ServerViewHolder cellHolder = (ServerViewHolder) view.getChildAt(0).getTag();
			    hideDeleteButton(cellHolder, true, false);
		    }
	    	deleteModePosition = NO_DELETE_MODE;
	    }
	}

	@Override
	public void handleCellSwipe(int position) {
	    // Swiping has no effect unless a delete action was supplied.
	    if(deleteAction != null) {
	    	
	    	if(position == currentSwipedItemPosition) {
	    		bypassNextClick = position;
	    	}
    	    
    		// The previously swiped row, if visible, hides its button and gets its state icon back
    		// without the drag icon.
    		if(currentSwipedItemPosition != NO_DELETE_MODE && currentSwipedItemPosition != position) {
    		    
    		    View view = listView.getChildAt(currentSwipedItemPosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                if(view!=null){
        			ServerViewHolder cellHolder = (ServerViewHolder) view.getTag();
        		    hideDeleteButton(cellHolder, false, true);
                }
    		}
    		
    		// Only local rows show a delete button, but the position is recorded for any row, so
    		// swiping a remote row still closes the previous one.
    		if(position != NO_DELETE_MODE && this.getItemViewType(position) == LOCAL_SERVER_VIEWMODEL_TYPE) {
    			
    		    View view = listView.getChildAt(position - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
                if(view!=null){
        			ServerViewHolder cellHolder = (ServerViewHolder) view.getTag();
        			showDeleteButton(cellHolder);
                }
    		}
    		
    		currentSwipedItemPosition = position;
	    }
	}
	
	@Override
	public void handleCellClick(View view, int position) {
		// A pending bypass swallows exactly this one click and is then cleared.
		if(bypassNextClick == NO_DELETE_MODE) {
			onItemClick(null, view, position, 0);
		}
		else {
			bypassNextClick = NO_DELETE_MODE;
		}
	}
	
	@Override
	public int getCurrentSwipedItemPosition() {
		return currentSwipedItemPosition;
	}
	
	public Server getServerInDeleteMode() {
		// Relies on getItem returning a Server at that position.
		return deleteModePosition != NO_DELETE_MODE ? (Server) this.getItem(deleteModePosition) : null;
	}
	
	public Server getServerInSwipeMode() {
		return currentSwipedItemPosition != NO_DELETE_MODE ? (Server) this.getItem(currentSwipedItemPosition) : null;
	}

	/**
	 * The server is removed first, so destPosition counts in the shortened list; for example
	 * [A,B,C,D] with src 1 and dest 3 gives [A,C,D,B].
	 */
	public void switchItems(int srcPosition, int destPosition) {
		Server server = serverList.get(srcPosition);
		serverList.remove(server);
		serverList.add(destPosition, server);
		
		this.notifyDataSetChanged();
	}
	

    /**
     * Keeps the position it was bound with and follows the same bypass rule as handleCellClick.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
			if(bypassNextClick == NO_DELETE_MODE) {
				onItemClick(null, view, position, 0);
			}
			else {
				bypassNextClick = NO_DELETE_MODE;
			}
        }
    }
}
