/*
 * Opens whatever a tapped data object leads to. A Group opens the devices screen with the group
 * added to the navigation history. A Shortcut opens ShortcutActivity with the current history and
 * the target group id. Anything else opens a device detail popup and reports its opening and
 * closing to the hosting activity through DataObjectActionListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.tools;

import android.app.Activity;
import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class DataObjectAction {
	private final DomoveaActivity activity;
	
	/**
	 * The activity must implement DataObjectActionListener, or this throws; it is also cast to
	 * DomoveaActivity, so it must be one.
	 */
	public DataObjectAction(Activity activity){
		if (activity instanceof DataObjectActionListener){
			this.activity = (DomoveaActivity) activity;
		} else {
			throw new IllegalStateException("Activity must implements DataObjectActionListener");
		}
	}
	
	public void run(final DataObject dataObject){
		if(dataObject instanceof Group){
			IntentHelper.goToActivity(activity, DevicesActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra(){
				@Override
				public void putExtra(Intent intent) {
					ArrayList<Group> groupHistory = new ArrayList<Group>(1); 
					// Inside DevicesActivity the current history is kept and the group appended.
					// For example, history [A] plus a tap on B gives [A, B]; from any other
					// activity the history starts as just [B].
					if (activity instanceof DevicesActivity){
						ArrayList<Group> oldHistory = activity.getIntent().getParcelableArrayListExtra("GroupHistory");
						groupHistory.addAll(oldHistory);
					}
					groupHistory.add((Group)dataObject);
					intent.putExtra("GroupHistory", groupHistory);
				}
			});
		} else if (dataObject instanceof Shortcut){
			IntentHelper.goToActivity(activity, ShortcutActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra(){
				@Override
				public void putExtra(Intent intent) {
					ArrayList<Group> groupHistory = new ArrayList<Group>(1); 
					if (activity instanceof DevicesActivity){
						ArrayList<Group> oldHistory = activity.getIntent().getParcelableArrayListExtra("GroupHistory");
						groupHistory.addAll(oldHistory);
					}
					// The target group is not appended here; ShortcutActivity looks it up by id
					// and adds it.
					intent.putExtra("GroupHistory", groupHistory);
					intent.putExtra("GroupId", ((Shortcut)dataObject).groupObjectId);

					// Keeps ShortcutActivity off the back stack, since it only forwards to the
					// devices screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				}
			});
		} else {
			// The popup receives the sibling objects of the current group as well as the tapped
			// object.
			final List<DataObject> fullList = ((DataObjectActionListener) activity).getCurrentGroupChildren();
			final DeviceDetailPopupFragment fragment = DeviceDetailPopupFragment.newInstance(fullList, dataObject);
			
			// Runs when the popup closes and hands it back to the activity.
			fragment.setCloseDetailRunnable(new Runnable(){
				@Override
				public void run(){
					((DataObjectActionListener) activity).onDetailPopupClosed(fragment);
				}
			});
			
			fragment.setStyle(DeviceDetailPopupFragment.STYLE_NORMAL, R.style.Builtin_DialogFragmentTheme);
			// The popup is shown first, then the activity is told it has opened.
			fragment.show(activity.getSupportFragmentManager(), "deviceDetail");
			((DataObjectActionListener) activity).onDetailPopupOpened(fragment);
		}
	}
	
	/**
	 * Delays the action until the returned Runnable runs, for example from a click handler.
	 */
	public Runnable getRunnable(final DataObject dataObject){
		return new Runnable(){
			@Override
			public void run() {
				DataObjectAction.this.run(dataObject);
			}
		};
	}
}
