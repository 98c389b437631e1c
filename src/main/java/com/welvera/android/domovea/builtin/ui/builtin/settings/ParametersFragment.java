/*
 * Builds a settings menu with profile, adjustment, about and doorphone entries once the manager is
 * ready, and shows the doorphone entry only while some camera's status marks it as a SIP
 * doorphone. The profile, adjustment and about entries run Runnables that the host supplies
 * through the setters, while the doorphone entry opens DoorphoneSettingsActivity with the last
 * recorded SIP call list. refreshModel runs on first readiness and again on every restart: it
 * resubscribes to camera statuses and rebuilds the SIP camera id list that the status handler and
 * manageDoorphoneButtonVisibility share.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public class ParametersFragment extends SecurityNotificationListenerDomoveaFragment {

	
	/**
	 * Click actions supplied by the host; each must be set before its entry is clicked, because
	 * the click handlers call run() on these fields directly.
	 */
	private Runnable adjustmentRunnable;
	private Runnable profileRunnable;
	private Runnable doorphoneRunnable;
	private Runnable aboutRunnable;
	
	private LinearLayout profileLayout;
	private LinearLayout adjustmentLayout;
	private LinearLayout aboutLayout;
	private LinearLayout doorphoneLayout;
	/**
	 * Call list of the SIP doorphone camera most recently added to sipCameraIdList; it is passed
	 * to DoorphoneSettingsActivity and is kept even after that camera stops reporting itself as a
	 * doorphone.
	 */
	private String sipCallList;
	
	/**
	 * Ids of cameras whose latest status marks them as SIP doorphones; each refreshModel replaces
	 * it with an empty list, and only its size decides whether the doorphone entry is visible.
	 */
	private List<BaseIdentifier> sipCameraIdList; 
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated without a parent, so the root's layout attributes are not resolved against
		// container.
		return inflater.inflate(R.layout.builtin_settings_parametersfragment, null);
	}
	
	@Override
	protected void onManagerReady() {
		// The boolean "Connection" extra of the hosting activity's intent, false when absent,
		// marks a restricted user: profile and adjustment are then dimmed to 0.6 alpha and
		// disabled, while doorphone is disabled without dimming.
		boolean restrictedUser = getActivity().getIntent().getBooleanExtra("Connection", false);
		
		profileLayout = (LinearLayout)getView().findViewById(R.id.profile_layout);
		profileLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				profileRunnable.run();
			}
		});
		if(restrictedUser) {
			profileLayout.setAlpha(0.6f);
			profileLayout.setEnabled(false);
		}
		
		adjustmentLayout = (LinearLayout)getView().findViewById(R.id.adjustment_layout);
		adjustmentLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		adjustmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustmentRunnable.run();
			}
		});
		if(restrictedUser) {
			adjustmentLayout.setAlpha(0.6f);
			adjustmentLayout.setEnabled(false);
		}
		// On the SEVEN builtin size the adjustment entry is removed from the layout, whether or
		// not the user is restricted.
		if (PlatformInfo.getBuiltinSize(getActivity()) == BuiltinSizeEnum.SEVEN){
			adjustmentLayout.setVisibility(View.GONE);
		}
		aboutLayout = (LinearLayout)getView().findViewById(R.id.about_layout);
		aboutLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutRunnable.run();
			}
		});
		doorphoneLayout = (LinearLayout)getView().findViewById(R.id.doorphone_layout);
		doorphoneLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		doorphoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built at click time, so it carries whatever call list the status handler
				// recorded last.
				Intent intent = new Intent();
				intent.setClass(getActivity(), DoorphoneSettingsActivity.class);
				intent.putExtra("SipCallList", sipCallList);
				getActivity().startActivity(intent);
			}
		});
		if(restrictedUser) {
			doorphoneLayout.setEnabled(false);
		}
		// Runs after every entry is bound, because status callbacks call
		// manageDoorphoneButtonVisibility, which uses doorphoneLayout.
		refreshModel();
	}

	@Override
	protected void onRestartAndManagerReady() {
		// A restart only reloads the camera model; the views and click listeners set up in
		// onManagerReady are kept.
		refreshModel();
		
	}

	private void refreshModel() {
		ItemsService itemService = manager.getBusinessService(ItemsService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		// Until the first camera status arrives after this reset, the doorphone entry keeps
		// whatever visibility it already had.
		sipCameraIdList = new ArrayList<BaseIdentifier>();
		List<DataObject> cameraList = itemService.getCameraList();
		List<BaseIdentifier> cameraIdList = new ArrayList<BaseIdentifier>();
		for(DataObject item : cameraList) {
			cameraIdList.add(BaseIdentifier.parse(item));
		}
		StatusSubsetListenerImpl cameraListener = new StatusSubsetListenerImpl(cameraIdList, statusService);
		// Unregistering first makes a refresh swap the status subscription for one built over the
		// current camera ids.
		unregisterStatusListener();
		registerStatusListener(cameraListener, statusService);
		
		StatusHandlerPattern<StatusCamera, Void, BaseIdentifier> handlerPattern = new StatusHandlerPattern<StatusCamera, Void, BaseIdentifier>() {

			@Override
			protected void handleStatus(Void holder, StatusCamera status) {
				// Example: cameras A and B both report SIP; A arrives first, giving [A] and A's
				// call list, then B gives [A, B] and B's call list; if A later reports non-SIP,
				// the list becomes [B] and B's call list stays. A repeated SIP status for an id
				// already in the list changes nothing.
				if(status.isSipDoophone) {
					if(!sipCameraIdList.contains(status.identifier)) {
						sipCallList = status.sipCallList;
						sipCameraIdList.add(status.identifier);
					}
				} else {
					sipCameraIdList.remove(status.identifier);
				}
				manageDoorphoneButtonVisibility();
			
			}
			@Override
			protected void handleDefaultStatus(Void holder) {
				// do nothing
			}
			@Override
			protected void handleHolderRecycling(Void holder) {}
		};
		// Every camera id is bound to the same handler and listener, so statuses from all cameras
		// update the one shared sipCameraIdList.
		for(BaseIdentifier id : cameraIdList) {
			handlerPattern.bind(statusService, cameraListener, id);
		}
	}
	
	/**
	 *  Shows the doorphone entry only while at least one SIP doorphone camera is known.
	 */
	private void manageDoorphoneButtonVisibility() {
		if(sipCameraIdList.size() == 0) {
			doorphoneLayout.setVisibility(View.GONE);
		} else {
			doorphoneLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setProfileRunnable(Runnable profileRunnable) {
		this.profileRunnable = profileRunnable;
	}
	
	public void setDoorphoneRunnable(Runnable doorphoneRunnable) {
		this.doorphoneRunnable = doorphoneRunnable;
	}
	
	public void setAdjustmentRunnable(Runnable adjustmentRunnable) {
		this.adjustmentRunnable = adjustmentRunnable;
	}
	public void setAboutRunnable(Runnable aboutRunnable) {
		this.aboutRunnable = aboutRunnable;
	}
}
