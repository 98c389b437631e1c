/*
 * Keeps a SIP doorphone background service in step with the camera statuses of the current house,
 * and turns that service's broadcast messages into notifications. init loads the house's cameras,
 * then subscribes a listener that stores each status. For a SIP doorphone camera with a peer
 * number and call list, the listener may seed saved credentials. When the IP, credentials, DTMF
 * mode or codes differ from the last applied set, it stops ZoiperDoorphoneService, then restarts
 * and rebinds it with the new values. The stored statuses feed lookups and notification building,
 * and call commands go to the bound service; clear undoes init.
 */
package com.welvera.android.domovea.builtin.doorphoneserver.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.doorphoneserver.util.SipUtil;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.camera.DtmfModeEnum;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.ui.builtin.settings.SipAuthModel;
import com.welvera.android.domovea.builtin.ui.builtin.settings.SipPreferences;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorphoneSIPClientService extends BroadcastReceiver implements StatusDoorphoneService {
	
	private static final String TAG = "DOORPHONE_CLIENT";
	private final Context context;
	
	private final NotificationService notificationService;
	// Status
	private List<DataObject> cameraList = new ArrayList<DataObject>();
	
	/**
	 * Latest status per camera identifier, filled only by the listener's statusChanged; it stays
	 * empty until the status service delivers events, so lookups return null or false before then.
	 */
	private Map<BaseIdentifier, StatusCamera> statusMap = new HashMap<BaseIdentifier, StatusCamera>();
	private final StatusService statusService;
	/**
	 * Created by init only when the house has at least one camera, so it stays null otherwise;
	 * clear unsubscribes it and resets it to null.
	 */
	private StatusSubsetListener<BaseIdentifier, AbstractStatusObject> statusListener = null;
	
	// doorphone service part
	private ZoiperDoorphoneService doorphoneService;
	/**
	 * Set as soon as bindService is called, not when the connection arrives, so it can be true
	 * while doorphoneService is still null; the call methods therefore test doorphoneService
	 * rather than this flag.
	 */
	private boolean doorphoneServiceBound = false;
	private ServiceConnection doorphoneServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ZoiperDoorphoneService.DoorphoneServiceBinder doorphoneServiceBinder = (ZoiperDoorphoneService.DoorphoneServiceBinder) binder;
			doorphoneService = doorphoneServiceBinder.getService();			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			doorphoneService = null;
		}
	};
		
	/**
	 * Last configuration passed to the service; null means none applied yet, so the first complete
	 * status always compares as different and starts the service.
	 */
	private String lastIp = null;
	private Integer lastSipNumber = null;
	private String lastPassword = null;
	private DtmfModeEnum lastDtmfMode = null;
	private Integer lastDoorCode = null;
	private Integer lastLightCode = null;
	
	public DoorphoneSIPClientService(final Context context, NotificationService notificationService, StatusService statusService) {
		this.notificationService = notificationService; 
    	this.statusService = statusService;
    	this.context = context;    	   	   
    }
	
	/**
     * init the module
     */
	public void init()  {	
		// Resetting the last applied values makes the next complete camera status restart the
		// service even if its values match a previous run.
		cameraList.clear();
		lastIp = null;
		lastSipNumber = null;
		lastPassword = null;
		lastDtmfMode = null;
		lastDoorCode = null;
		lastLightCode = null;
		
		// The database is closed again whether or not a current house exists, and cameraList stays
		// empty when there is none.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		if (ServicesContext.getInstance().currentHouse != null) {
			// load all cameras of the current house
			cameraList = DataObjectTable.getListByTypes(db, ServicesContext.getInstance().currentHouse.id, DeviceOrderType.CAMERA, ItemTypeEnum.PTZ_CAMERA, ItemTypeEnum.IP_CAMERA);			
		}
		DatabaseManager.getInstance().closeDatabase();
		
		// With no cameras, no listener is subscribed, so the doorphone service is never started by
		// this instance.
		if (cameraList.size() > 0) {
			// define ids of list
			final List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();	
			for (DataObject camera : cameraList) {
				BaseIdentifier id = BaseIdentifier.parse(camera);
				identifiers.add(id);
			}
			statusListener = new StatusSubsetListener<BaseIdentifier, AbstractStatusObject>(){
				@Override
				public List<BaseIdentifier> getListenedBaseIdentifierList() {
					return identifiers;
				}

				@Override
				public void addStatusChangedBinder(
						StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> statusChangedBinder, boolean forceSendAsyncStatus) {					
				}

				@Override
				public void statusChanged(AbstractStatusObject status) {
					if(status != null){
						
						// Every status for the listened identifiers is taken to be a StatusCamera;
						// another subtype would throw ClassCastException here.
						StatusCamera statusCamera = (StatusCamera) status;
						// Stored before the doorphone checks, so cameras that are not SIP
						// doorphones also appear in the map, which lets isSipCamera report false
						// for them.
						statusMap.put(status.identifier, (StatusCamera) status);
						if (statusCamera.isSipDoophone == true) {
							if (statusCamera.sipPeerNumber != null && statusCamera.sipCallList != null && !statusCamera.sipCallList.equals("")) {
								// Credentials are seeded only when none are saved, taken from the
								// first entry parsed from sipCallList; an empty model leaves them
								// unset, so sipNumber below is null and nothing starts.
								if (SipPreferences.getSipNumber(context) == null || SipPreferences.getPassword(context) == null) {
									// default user
									List<SipAuthModel> model = SipUtil.buildAuthModel(statusCamera.sipCallList);
									if (model.size() > 0) {
										SipPreferences.setAuthentification(context, model.get(0).sipId, model.get(0).password);
									}
									
								}
								// check is configuration need to be update (other ip, sip...) 
								String ip = statusCamera.ip;
								Integer sipNumber = SipPreferences.getSipNumber(context);
								String password = SipPreferences.getPassword(context);
								DtmfModeEnum dtmfMode = statusCamera.dtmfModeEnum;
								Integer doorCode = statusCamera.dtmfDoorCode;
								Integer lightCode = statusCamera.dtmfLightCode;								
								// All six values must be present; a status missing any of them is
								// kept in the map but never changes the running configuration.
								if (ip != null && sipNumber != null && password != null && dtmfMode != null && doorCode != null && lightCode != null) {									
									// Example: after init lastIp is null, so ip.equals(lastIp) is
									// false and the service restarts; a later status carrying the
									// same six values fails every test and leaves the service
									// running.
									if (!ip.equals(lastIp)
											|| !sipNumber.equals(lastSipNumber)
											|| !password.equals(lastPassword)
											|| !dtmfMode.equals(lastDtmfMode)
											|| !doorCode.equals(lastDoorCode)
											|| !lightCode.equals(lastLightCode)) {
										
										//release service if present 
										if (doorphoneServiceBound) {
											// unbindService throws IllegalArgumentException when
											// the connection is not registered; it is caught and
											// logged so the restart still goes ahead.
											try {
												context.unbindService(doorphoneServiceConnection);
											} catch(IllegalArgumentException e) {
												Log.w(TAG, "Call unbind on unregistered service", e);
											}
											doorphoneService = null;
											doorphoneServiceBound = false;
										}
										Intent iDoorPhoneStop = new Intent(context,	ZoiperDoorphoneService.class);
					    				context.stopService(iDoorPhoneStop);
					    				
					    				// wait before restarting the service
					    				try {
											// Blocks the thread delivering the status for one
											// second between stop and start; an interruption is
											// only logged and the restart continues.
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											Log.e(TAG, "Thread sleep error", e);										
										}
					    								
										// save new config
										lastIp = ip;
										lastSipNumber = sipNumber;
										lastPassword = password;
										lastDtmfMode =  dtmfMode;
										lastDoorCode = doorCode;
										lastLightCode = lightCode;
										
										// start doorphone service                        
				                    	Intent intent = new Intent(context,	ZoiperDoorphoneService.class);
				                    	// Login and DTMF mode id are passed in their own types,
				                    	// while the door and light codes are passed as strings.
				                    	intent.putExtra("DomoveaConnectIp", ip);
				                    	intent.putExtra("DomoveaConnectLogin", sipNumber);
				                    	intent.putExtra("DomoveaConnectPassword", password);
				                    	intent.putExtra("DomoveaConnectDtmfMode", dtmfMode.id);
				                    	intent.putExtra("DomoveaConnectDtmfDoorCommand", doorCode.toString());
				                    	intent.putExtra("DomoveaConnectDtmfLightCommand", lightCode.toString());
				                    	context.startService(intent);
				                    	// startService keeps the service running apart from the
				                    	// binding; doorphoneService is assigned later, in
				                    	// onServiceConnected.
				                    	context.bindService(new Intent(context, ZoiperDoorphoneService.class), doorphoneServiceConnection, Context.BIND_AUTO_CREATE);
				                    	doorphoneServiceBound = true;
									}
								}
							}
						}
					}
				}
			};	
	    	statusService.subcribeToDeviceStatus(statusListener);
		}
    }
	
	/**
	 * clear object
	 */
	public void clear() {
		// Unbinds, unsubscribes and stops the service, then clears the last applied values so that
		// a later init starts the service afresh.
		cameraList.clear();		
		if (doorphoneServiceBound) {
			try {
				context.unbindService(doorphoneServiceConnection);
			} catch(IllegalArgumentException e) {
				Log.w(TAG, "Call unbind on unregistered service", e);
			}
			doorphoneService = null;
			doorphoneServiceBound = false;
		}
		if (statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
	    	statusListener = null;
		}
		// stop service                        
    	Intent intent = new Intent(context,	ZoiperDoorphoneService.class);    	
    	context.stopService(intent);
    	lastIp = null;
    	lastSipNumber = null;
    	lastPassword = null;
    	lastDtmfMode = null;
    	lastDoorCode = null;
    	lastLightCode = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The MESSAGE extra selects the action; any other value, including a missing extra, throws
		// IllegalStateException.
		String messageService = intent.getStringExtra("MESSAGE");
		Log.d(TAG,  "Receive message of DoorphoneService : " + messageService);
		
		if ("INCOMING_CALL".equals(messageService)) {			
			notify(intent);
			
		} else if ("CALL_HANGUP".equals(messageService)) {
			// The notification is closed only when the client is not BUSY; while unbound the state
			// is NOT_CONNECTED, so it is closed.
			if (!getClientDoorphoneState().equals(SIPConnectionState.BUSY)) {
				stopNotify(intent);				
			}			
		} else {
			throw new IllegalStateException("Message SIP was unexpected " + messageService);
		}
	}

	private void stopNotify(Intent intent) {
		// CALL_ID is also the notificationId set in createNotification, which lets this close the
		// notification that notify raised for the same call.
		notificationService.fireNotificationDone(intent.getStringExtra("CALL_ID"));
		Log.d(TAG, "fireNotificationDone invoked for notificationId/callId : " + intent.getStringExtra("CALL_ID"));
	}
	
	private void notify(Intent intent) {		
		Notification notificationSIP = createNotification(intent);
		List<Notification> notifications = new ArrayList<Notification>(1);
		notifications.add(notificationSIP);
		notificationService.fireNotificationRaised(notifications);
		Log.d(TAG, "fireNotificationRaised invoked : " + notificationSIP.toString());
	}
	
	private Notification createNotification(Intent intent) {
		String cameraUrn = null;
		String peerNumber = null;
		try {
			peerNumber = intent.getStringExtra("PEER_NUMBER");
		} catch(NumberFormatException e) {
			Log.e(TAG, "Inconsistent peer number : " + intent.getStringExtra("PEER_NUMBER"));
		}
		// Without a break the last matching camera wins, whereas getCameraUrnFromSipNumber keeps
		// the first; cameraUrn stays null when no stored status matches the peer number.
		for (DataObject camera : cameraList) {
			AbstractPropertyObject<BaseIdentifier> absStatus = statusMap.get(BaseIdentifier.parse(camera));
			if (absStatus != null && ((StatusCamera) absStatus).isSipDoophone && ((StatusCamera) absStatus).sipPeerNumber != null && ((StatusCamera) absStatus).sipPeerNumber.equals(peerNumber)) {
				cameraUrn = camera.objectId;
			}
		}
		Notification notification = new Notification();
		notification.date = Calendar.getInstance().getTime();
		notification.cameraUrn = cameraUrn;
		notification.peerNumber = peerNumber;
		notification.message = intent.getStringExtra("MESSAGE");
		notification.notificationId = intent.getStringExtra("CALL_ID");
 		// Intents with exactly this action get RING severity; every other action gets ALERT.
 		notification.notificationSeverity = "com.welvera.android.domovea.builtin.doorphoneserver.ACTION_DOORPHONE".equals(intent.getAction()) 
				? NotificationSeverityEnum.RING : NotificationSeverityEnum.ALERT;
		notification.title = intent.getStringExtra("MESSAGE");
		notification.notificationType = NotificationTypeEnum.DOORPHONE_SIP_NOTIFICATION;
		Log.d(TAG, "Create notification : " + notification.toString());
		return notification;
	}
	
	/**
	 * Scans cameras in list order and returns the objectId of the first SIP doorphone whose stored
	 * peer number equals the argument, or null when none matches or no status has arrived.
	 */
	public String getCameraUrnFromSipNumber(String sipPeerNumber) {		
		String cameraUrn = null;
		for (DataObject camera : cameraList) {
			AbstractPropertyObject<BaseIdentifier> absStatus = statusMap.get(BaseIdentifier.parse(camera));
			if (absStatus != null && ((StatusCamera) absStatus).isSipDoophone && ((StatusCamera) absStatus).sipPeerNumber != null && ((StatusCamera) absStatus).sipPeerNumber.equals(sipPeerNumber)) {
				cameraUrn = camera.objectId;
				break;
			}
		}
		return cameraUrn;
	}
	
	public StatusCamera getCameraStatus(BaseIdentifier camID) {
		return statusMap.get(camID);
	}	
	
	/**
	 * Only requests fresh statuses; they come back through statusListener, which restarts the
	 * service only if the configuration differs from the last applied one, because the last values
	 * are not reset here.
	 */
	public void reinitSipConnection() {
		if (cameraList.size() > 0) {
			// define ids of list
			final List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();	
			for (DataObject camera : cameraList) {
				BaseIdentifier id = BaseIdentifier.parse(camera);
				identifiers.add(id);			
			}
			// ask status, events on the listener are raised asynchronously
			statusService.getAsyncDevicesStatus(identifiers);
		}
	}
	
	public boolean isSipCamera(String objectUrn) {
		boolean isSipCamera = false;
		if (objectUrn != null) {
			// The lookup key is built with the IP_CAMERA type; the result is false when no status
			// is stored under that key.
			AbstractPropertyObject<BaseIdentifier> absStatus = statusMap.get(new BaseIdentifier(objectUrn, ItemTypeEnum.IP_CAMERA));
			if (absStatus != null) {
				isSipCamera = ((StatusCamera) absStatus).isSipDoophone;					
			}	
		}
		return isSipCamera; 
	}
	
	@Override
	public SIPContext.DoorphoneStateEnum getStateDoorphoneService(String sipNumberTo) {
		// While unbound, or before onServiceConnected has run, these getters return fixed
		// fallbacks: UNREGISTERED, NOT_CONNECTED and an empty peer number.
		return doorphoneService == null ? SIPContext.DoorphoneStateEnum.UNREGISTERED : doorphoneService.getDoorphoneState(sipNumberTo);
	}
	
	@Override
	public SIPConnectionState getClientDoorphoneState() {
		return doorphoneService == null ? SIPConnectionState.NOT_CONNECTED : doorphoneService.getConnectionState();
	}

	@Override
	public String getPeerNumberOfDoorphoneInCall() {
		return doorphoneService == null ? "" : doorphoneService.getPeerNumberOfDoorphoneInCall();
	}

	@Override
	public void cleanCommunication() {
		
	}

	/**
	 * Each call command is forwarded only when the service connection has been delivered;
	 * otherwise it does nothing and reports no error.
	 */
	public void hangupCall(String sipNumberTo)  {
		if (doorphoneService != null) {
			doorphoneService.hangupCall(sipNumberTo);
		}
	}

	public void rejectIncomingCall(String sipNumberFrom) {
		if (doorphoneService != null) {
			doorphoneService.rejectIncomingCall(sipNumberFrom);
		}		
	}

	public void ignoreIncomingCall(String sipNumberFrom)  {
		if (doorphoneService != null) {
			doorphoneService.ignoreIncomingCall(sipNumberFrom);
		}		
	}

	public void turnOnTheLight(String sipNumberFrom)  {
		if (doorphoneService != null) {
			doorphoneService.turnOnTheLight(sipNumberFrom);
		}		
	}
	
	public void openTheDoor(String sipNumberFrom)  {
		if (doorphoneService != null) {
			doorphoneService.openTheDoor(sipNumberFrom);
		}		
	}
	
	public void acceptIncomingCall(String sipNumberFrom)  {
		if (doorphoneService != null) {
			doorphoneService.acceptIncomingCall(sipNumberFrom);
		}		
	}
	
	public void doOutcomingCall(String sipNumberTo)  {
		if (doorphoneService != null) {
			doorphoneService.doOutcomingCall(sipNumberTo);
		}		
	}
}
