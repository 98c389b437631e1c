/*
 * Shows a dialog panel anchored to the top-right corner that lists the group hierarchy and opens
 * the device screen for the group the user taps. Once the manager is ready, onManagerReady builds
 * a flat ranked list: the root group at rank 0, then every ranked group. It wraps that list in an
 * adapter whose selection hook starts DevicesActivity with the path of groups from the root to the
 * tapped group. When group protection is on, the launch waits for a correct code from a
 * ProtectionFragment. Tapping the area beside the panel or the panel's close button dismisses the
 * dialog.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ProtectionFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupHierarchyFragment extends DialogDomoveaFragment implements GroupHierarchyListView.Listener {

	private static final String TAG = GroupHierarchyFragment.class.getSimpleName();

	private GroupHierarchyListView rightPanelListView;
	
	private GroupHierarchyViewAdapter adapter;
	
	private IconUtils iconUtils;
	
	public static GroupHierarchyFragment newInstance()
	{
		return new GroupHierarchyFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		Window window = dialog.getWindow();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Top and right gravity pins the dialog to the right edge; a new LayoutParams replaces the
		// window's attributes, so every field except gravity keeps the default of a fresh
		// LayoutParams.
		lp.gravity = Gravity.TOP|Gravity.RIGHT;
		window.setAttributes(lp);
		dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.builtin_navigation_group_hierarchy_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own drawing visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		// Use custom view
		rightPanelListView = (GroupHierarchyListView) view.findViewById(R.id.list_view_panel);
		
		// The left part is the area outside the panel, so tapping it closes the dialog.
		view.findViewById(R.id.left_part).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GroupHierarchyFragment.this.dismiss();
			}
		});
		
		// This list belongs to the panel view inflated inside GroupHierarchyListView.
		view.findViewById(R.id.list_view).setBackgroundResource(R.drawable.transparent_drawable);
	}

	@Override
	protected void onManagerReady() {

		
		final ItemsService itemService = manager.getBusinessService(ItemsService.class);

		List<RankedObject<Group>> itemList = new ArrayList<RankedObject<Group>>();
		
		// If not connected, the error is only logged and the adapter is still built: an empty list
		// if getRootGroup fails, the root alone if getAllRankedGroup fails.
		try
		{
			// The root goes first at rank 0, so a path built by the adapter ends at the root when
			// it finds it.
			itemList.add(new RankedObject<Group>(itemService.getRootGroup(), 0));
			itemList.addAll(itemService.getAllRankedGroup());
		}
		catch (NotConnectedException e)
		{
			Log.e(TAG, "Not connected exception catched", e);
		}
		
		iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
	
		adapter = new GroupHierarchyViewAdapter(ctx, itemList, iconUtils) {
			@Override
			protected void onSelectedItem(final List<Group> historyList) {
				// With protection on, navigation happens only in the right-code action; the close
				// action does nothing, so the panel stays open.
				if(manager.getBusinessService(SettingsService.class).isProtectGroupEnabled()){
					final ProtectionFragment protectionCodeFragment = ProtectionFragment.newInstance();
					protectionCodeFragment.setOnCloseAction(new Runnable() {
						@Override
						public void run() {
							
						}
					});
					protectionCodeFragment.setOnRightCodeAction(new Runnable() {
						@Override
						public void run() {
							protectionCodeFragment.dismiss();
							IntentHelper.goToActivity(
									GroupHierarchyFragment.this.getActivity(), 
									DevicesActivity.class, 
									null, 
									new IntentHelper.IntentPutExtra() {
										
										@Override
										public void putExtra(Intent intent) {
											// The cast holds because the adapter always builds the
											// history as an ArrayList.
											intent.putParcelableArrayListExtra("GroupHistory", (ArrayList<Group>) historyList);//try to convert list to arraylist
										}
									});
							
							// The panel closes after the activity is started.
							GroupHierarchyFragment.this.dismiss();
						}
					});
					protectionCodeFragment.show(GroupHierarchyFragment.this.getFragmentManager(), "CodeKeyboard");
				}else{
					IntentHelper.goToActivity(
							GroupHierarchyFragment.this.getActivity(), 
							DevicesActivity.class, 
							null, 
							new IntentHelper.IntentPutExtra() {
								
								@Override
								public void putExtra(Intent intent) {
									intent.putParcelableArrayListExtra("GroupHistory", (ArrayList<Group>) historyList);
								}
							});
					
					GroupHierarchyFragment.this.dismiss();
				}
			}
		};
		
		rightPanelListView.setAdapter(adapter);
		// The fragment receives the close button's clicks through onCloseRequested.
		rightPanelListView.setListener(this);
	
	}
	
	@Override
	public void onCloseRequested() {
		dismiss();
	}
}
