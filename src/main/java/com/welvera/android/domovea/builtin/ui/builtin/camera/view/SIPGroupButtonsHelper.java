/*
 * Tracks which call state a doorphone camera view is in and applies that state to a group of SIP
 * buttons keyed by action. Each doorphone state value maps to one state object that holds a
 * reference back to this helper and reaches the buttons, services and camera through its getters.
 * Construction picks the first state from the status service and forces CALL_BUSY when the client
 * is busy with another peer. setState later swaps the state, rebinds the five click listeners and
 * enables the buttons, while refreshState only recomputes which state is current.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;

import java.util.HashMap;
import java.util.Map;

public class SIPGroupButtonsHelper {

	private  CommandService commandService;
	private StatusDoorphoneService statusDoorphoneService;
	/**
	 * Volatile so a value written on one thread is seen by readers on another; it starts true and
	 * changes only through setEnabledDoorButtons.
	 */
	private volatile Boolean isEnabledDoorButtons = true;
	
	/**
	 * Rebuilt with six entries on each init call; getState returns null for any enum value without
	 * an entry.
	 */
	private Map<SIPContext.DoorphoneStateEnum, CameraSIPState> cameraSIPStates;
	private CameraSIPState currentState;
	
	/**
	 * Supplied by the caller; setOnClickListenerSIPButtonsFromState looks up CALL, HANGUP, IGNORE,
	 * OPEN_THE_DOOR and LIGHT, so each needs an entry.
	 */
	private Map<SIPGroupButton.SIPActionEnum,View> sipGroupButtons;
	
	private final String sipPeerNumber;

	private final Camera camera;
	
	public SIPGroupButtonsHelper(final Camera camera, final CommandService commandService, StatusDoorphoneService statusDoorphoneService, 
			final Map<SIPGroupButton.SIPActionEnum, View> sipGroupButtons, final String sipPeerNumber) {
		super();		
		
		this.camera = camera;
		
		this.commandService = commandService;
		this.statusDoorphoneService = statusDoorphoneService;
		
		this.sipGroupButtons = sipGroupButtons;
		this.sipPeerNumber =sipPeerNumber;
		
		// statusDoorphoneService must be non-null here, because the no-argument init asks it for
		// this peer's reported state.
		initDefaultCameraSIPState();
	}
	
	public StatusDoorphoneService getStatusDoorphoneService() {
		return statusDoorphoneService;
	}
	
	public SIPGroupButtonsHelper(final Camera camera, final CommandService commandService, StatusDoorphoneService statusDoorphoneService, final Map<SIPGroupButton.SIPActionEnum, View> sipGroupButtons, final SIPContext.DoorphoneStateEnum callDefaultState, final String sipPeerNumber) {
		this(camera, commandService, statusDoorphoneService, sipGroupButtons,sipPeerNumber);	
		// Builds the state map a second time and replaces the state taken from the service with
		// callDefaultState, which is still subject to the busy override.
		initDefaultCameraSIPState(callDefaultState);
	}

	private void initDefaultCameraSIPState(SIPContext.DoorphoneStateEnum callState) {
		cameraSIPStates = new HashMap<SIPContext.DoorphoneStateEnum, CameraSIPState>(4);
		
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.CALL_OFF, new CallOffState(this));
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.CALL_ON, new CallOnState(this));
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.CALL_RINGING, new CallRingingState(this));
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.UNREGISTERED, new UnregisteredState(this));
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.CALL_IGNORE, new CallIgnoreState(this));
		cameraSIPStates.put(SIPContext.DoorphoneStateEnum.CALL_BUSY, new BusyState(this));
		
		SIPContext.DoorphoneStateEnum doorphoneStatus = callState;
		// Busy override: if the client is busy with peer A while this helper serves peer B, the
		// view shows CALL_BUSY; a busy call with B itself keeps the given state.
		if(statusDoorphoneService != null && statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.BUSY && !sipPeerNumber.equals(statusDoorphoneService.getPeerNumberOfDoorphoneInCall())){
			doorphoneStatus = SIPContext.DoorphoneStateEnum.CALL_BUSY;
		}
		currentState = getState(doorphoneStatus);		
	}

	private void initDefaultCameraSIPState() {
		initDefaultCameraSIPState(statusDoorphoneService.getStateDoorphoneService(sipPeerNumber));
	}

	
	public CommandService getCommandService() {
		return commandService;
	}

	public Camera getCamera() {
		return camera;
	}

	public CameraSIPState getCurrentState() {
		return currentState;
	}

	public CameraSIPState getState(SIPContext.DoorphoneStateEnum doorphoneState) {
		return cameraSIPStates.get(doorphoneState);
	}
	
	public View getButton(SIPGroupButton.SIPActionEnum sipAction) {
		return sipGroupButtons.get(sipAction);
	}

	public void setState(SIPContext.DoorphoneStateEnum doorphoneState) {
		currentState = cameraSIPStates.get(doorphoneState);
		// Listeners are rebound before enabling, so the buttons already carry the new state's
		// handlers by the time they become clickable.
		setOnClickListenerSIPButtonsFromState();
		currentState.enableCallButtons();
		currentState.enableDoorButtons();
	}

	public void setOnClickListenerSIPButtonsFromState() {
		// CALL gets the hang-on handler and HANGUP gets the hang-off handler; a missing map entry
		// for any of the five actions ends in a NullPointerException.
		sipGroupButtons.get(SIPGroupButton.SIPActionEnum.CALL).setOnClickListener(currentState.onClickHangOnButton());
		sipGroupButtons.get(SIPGroupButton.SIPActionEnum.HANGUP).setOnClickListener(currentState.onClickHangOffButton());
		sipGroupButtons.get(SIPGroupButton.SIPActionEnum.IGNORE).setOnClickListener(currentState.onClickIgnoreButton());
		
		sipGroupButtons.get(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR).setOnClickListener(currentState.onClickLockButton());
		sipGroupButtons.get(SIPGroupButton.SIPActionEnum.LIGHT).setOnClickListener(currentState.onClickLightButton());
	}

	public void enableCallButtons() {
		currentState.enableCallButtons();
	}

	public void setStatusDoorphoneService(StatusDoorphoneService statusDoorphoneService) {
		this.statusDoorphoneService = statusDoorphoneService;
	}

	public void setCommandService(CommandService commandService) {
		this.commandService = commandService;
	}

	public void enableDoorButtons() {
		currentState.enableDoorButtons();		
	}

	public void refreshState(){
		// Applies the same busy override as construction; in addition, an UNREGISTERED client
		// forces UNREGISTERED, and a busy call with this same peer keeps the reported state.
		SIPContext.DoorphoneStateEnum doorphoneStatus = statusDoorphoneService.getStateDoorphoneService(sipPeerNumber);
		if(statusDoorphoneService != null){
			if(statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.BUSY && !sipPeerNumber.equals(statusDoorphoneService.getPeerNumberOfDoorphoneInCall())){
				doorphoneStatus = SIPContext.DoorphoneStateEnum.CALL_BUSY;
			}else if(statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.UNREGISTERED){
				doorphoneStatus = SIPContext.DoorphoneStateEnum.UNREGISTERED;
			}
		}
		// Only currentState changes here; listeners and enabled flags stay as they were until
		// setState or the enable methods run.
		currentState = getState(doorphoneStatus);
		
	}

	public boolean isEnabledDoorButtons() {
		return isEnabledDoorButtons;
	}

	public void setEnabledDoorButtons(boolean isEnabled) {
		this.isEnabledDoorButtons = isEnabled;
		
	}

	public String getSipPeerNumber() {
		return sipPeerNumber;
	}

	

}
