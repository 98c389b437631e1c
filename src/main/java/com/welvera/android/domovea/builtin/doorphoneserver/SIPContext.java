/*
 * Tracks doorphone SIP calls by receiving the SIP library's context callbacks and keeping two maps
 * keyed by peer string: one from peer to call id and one from peer to doorphone state. When an
 * incoming call is created it records the call id, signals ringing, marks the peer CALL_RINGING,
 * then tells the SIPCallAware handler. The accept, reject, hangup and failure callbacks get only a
 * call id, so each finds the peer by scanning the call map, updates that peer's state and calls
 * the handler's onCallResponded. The registration callbacks set or clear the public
 * isUserRegistered flag; most other library events are overridden with empty bodies.
 */
package com.welvera.android.domovea.builtin.doorphoneserver;

import android.util.Log;

import com.zoiper.base.Context;
import com.zoiper.base.WrapperException;
import com.zoiper.common.definition.ActivationStatus;
import com.zoiper.common.definition.AudioCodec;
import com.zoiper.common.definition.CallChannel;
import com.zoiper.common.definition.CallDirection;
import com.zoiper.common.definition.CallSecurityLevel;
import com.zoiper.common.definition.ContactState;
import com.zoiper.common.definition.DtmfCode;
import com.zoiper.common.definition.Libresult;
import com.zoiper.common.definition.NetworkQualityLevel;
import com.zoiper.common.definition.NetworkType;
import com.zoiper.common.definition.PeerState;
import com.zoiper.common.definition.RejectionType;
import com.zoiper.common.definition.ZRTPAuthTag;
import com.zoiper.common.definition.ZRTPCipherAlgorithm;
import com.zoiper.common.definition.ZRTPHashAlgorithm;
import com.zoiper.common.definition.ZRTPKeyAgreement;
import com.zoiper.common.definition.ZRTPSASEncoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Only the registration and call-lifecycle overrides below read or write the maps and the flag;
 * other library callbacks leave them alone.
 */
public class SIPContext extends Context {

	private final static String TAG = SIPContext.class.getSimpleName();
	
	/**
	 * A key may be the raw peer (from onCallCreate) or the peer number (from onCallCreated), and a
	 * value becomes 0 once its call hangs up.
	 */
	private final Map<String, Integer> currentCallsByPeerNumber;
	/**
	 * Only setState writes here, and it never stores a null key; a peer with no entry reads as
	 * CALL_OFF through the getter.
	 */
	private final Map<String, DoorphoneStateEnum> stateSipServerByPeerNumber;
	private SIPCallAware callHandler;
	
	/**
	 * Set to true on a successful registration and to false on unregistration or on a registration
	 * failure.
	 */
	public boolean isUserRegistered = false;

	public SIPContext(SIPCallAware callHandler) {
		this.callHandler = callHandler;
		this.currentCallsByPeerNumber = new HashMap<String, Integer>();
		this.stateSipServerByPeerNumber = new HashMap<String, DoorphoneStateEnum>();
		
	}

	/**
	 * Returns the live map, so callers see later updates, and any change they make alters the
	 * reverse lookups done by the callbacks.
	 */
	public Map<String, Integer> getCurrentCallsByPeerNumber() {
		return currentCallsByPeerNumber;
	}
	/**
	 * Also returns CALL_OFF for null, because setState never inserts a null key.
	 */
	public DoorphoneStateEnum getStateSipServerByPeerNumber(String peerNumber) {
		if (stateSipServerByPeerNumber.containsKey(peerNumber)) {
			return stateSipServerByPeerNumber.get(peerNumber);
		} else {
			// par defaut
			return DoorphoneStateEnum.CALL_OFF;
		}
	}

	/**
	 * Returns null for a peer never seen and 0 for a peer whose last call hung up.
	 */
	public Integer getCallIdByPeerNumber(String peerNumber) {
		return currentCallsByPeerNumber.get(peerNumber);
	}

	/**
	 * The entry set is a view of the HashMap, so iterating it while callbacks run setState
	 * reflects or conflicts with those writes.
	 */
	public Set<Map.Entry<String, DoorphoneStateEnum>> getStates(){
		return stateSipServerByPeerNumber.entrySet();
	}

	public void setState(String peerNumber, DoorphoneStateEnum state) {
		// The null check matters because getPeerNumberFromCallId returns null for an unknown call
		// id; that state change is then dropped.
		if (peerNumber != null){
            stateSipServerByPeerNumber.put(peerNumber,state);
        }

	}


	@Override
	public void onUserRegistered(int userId, String address, int newMsg, int oldMsg) {
		Log.d(TAG, "User registered with id: " + userId);
		isUserRegistered = true;
	}
	@Override
	public void onUserUnregistered(int userId) {
		Log.d(TAG, "User unregistered");
		isUserRegistered = false;
	}
	@Override
	public void onUserRegistrationFailure(int userId, int isRegister, int causeCode) {
		Log.e(TAG, "User registration failed with error code: "+causeCode);
		isUserRegistered = false;
	}

	/************************************************************************/
	/** CALL HANDLING METHOD **/
	/************************************************************************/

	@Override
	public void onCallCreate(int userId, int callId, String peer) {
		Log.d(TAG, "Call create with peer : "+peer);
		// Keyed by peer here, while onCallCreated keys by peerNumber. When the two strings differ,
		// onCallCreated drops this key so that one call id has one key.
		currentCallsByPeerNumber.put(peer, callId);
	}

	@Override
	public void onCallCreated(int userId, int callId, String peer, String peerNumber, String peerURL, String DNID,
			int autoAnswerSeconds) {
		Log.d(TAG, "Call created: UserId=" + userId + " callId=" + callId + " peer=" + peer + " peerNumber=" + peerNumber+ " peerUrl="
				+ peerURL + " DNID="+DNID+ " autoAnswerSeconds="+autoAnswerSeconds);
		try {
			// Example: onCallCreate stored "Door"→5, and here peer "Door" has peerNumber "101" for
			// call 5; the "Door" key is removed only if it still maps to 5, and "101"→5 is then
			// added. A missing key gives null, and equals returns false.
			if (peer != null && !peer.equals(peerNumber)
					&& Integer.valueOf(callId).equals(currentCallsByPeerNumber.get(peer))) {
				currentCallsByPeerNumber.remove(peer);
			}
			// The entry has to be written before onCallRinging, which finds the peer from the call
			// id; in the other order the CALL_RINGING state would be dropped.
			currentCallsByPeerNumber.put(peerNumber,callId);
            this.callRinging(callId);
            // Called directly so that the state becomes CALL_RINGING right away, before the
            // handler is notified.
            this.onCallRinging(callId);
            callHandler.onIncomingCall(peerNumber,peerURL);

		} catch (WrapperException e) {
			// When callRinging throws, the handler never learns of the call and the map entry
			// stays; the call is hung up instead.
			Log.e(TAG, "Error while handling incoming call", e);
			try {
				// If the hangup also fails, the error is only logged.
				this.callHangup(callId);
			} catch (WrapperException e1) {
				Log.e(TAG, "Error while attemptingh to hangup call", e1);
			}
		}
	}
	@Override
	public void onCallAccepted(int callId, AudioCodec audioCodec, CallDirection callDirection) {
		Log.d(TAG, "Call accepted " + callId + " "+callDirection.toString());
		// The handler gets the call id rather than the peer, so it has to map back through
		// getCurrentCallsByPeerNumber or the state getters.
		String peerNumberForCall = getPeerNumberFromCallId(callId);
		setState(peerNumberForCall, DoorphoneStateEnum.CALL_ON);

		callHandler.onCallResponded(callId);

	}

	@Override
	public void onCallRinging(int callId) {
		Log.d(TAG, "Call ringing " + callId);
		String peerNumberForCall = getPeerNumberFromCallId(callId);
		setState(peerNumberForCall, DoorphoneStateEnum.CALL_RINGING);
	}

	@Override
	public void onCallRejected(int callId, int causeCode) {
		// Unlike hangup, a rejection keeps the peer's call id in the map.
		String  peerNumberForCall = getPeerNumberFromCallId(callId);
		setState(peerNumberForCall, DoorphoneStateEnum.CALL_OFF);
		callHandler.onCallResponded(callId);
	}

	@Override
	public void onCallHangup(int callId, int causeCode) {
		Log.d(TAG, "Call hanged up : " + callId+", causeCode :"+ causeCode);
		String peerNumberForCall = getPeerNumberFromCallId(callId);
		setState(peerNumberForCall, DoorphoneStateEnum.CALL_OFF);
		// The key stays but its value becomes 0, so for example "101"→5 turns into "101"→0 and
		// later lookups of call 5 no longer find this peer.
		currentCallsByPeerNumber.put(peerNumberForCall, 0);
		// Cause 16 and every other code take the same branch, so the handler is notified on each
		// hangup.
		switch (causeCode) {
		case 16:
		default:
			callHandler.onCallResponded(callId);
			break;
		}
	}
	@Override
	public void onCallFailure(int callId, int causeCode) {
		Log.d(TAG, "Call failed " + callId+ ", causeCode "+causeCode);
		// The call id stays in the map here, so later callbacks for the same id still resolve to
		// this peer.
		String  peerNumberForCall = getPeerNumberFromCallId(callId);
		setState(peerNumberForCall, DoorphoneStateEnum.CALL_OFF);
		callHandler.onCallResponded(callId);
	}

	/**
	 * Scans the map linearly and returns the first key whose value equals the call id, boxed to
	 * Integer, or null when none does. If several keys hold the same value, such as 0 after more
	 * than one hangup, which key is returned depends on HashMap iteration order.
	 */
	private String getPeerNumberFromCallId(int callId) {
		String peerNumberFromCallId = null;
		Iterator it = currentCallsByPeerNumber.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			if (pair.getValue().equals(callId)) {
				peerNumberFromCallId = (String) pair.getKey();
				break;
			}
		}
		return peerNumberFromCallId;
	}

	/**
	 * The callbacks in this class assign only CALL_OFF, CALL_RINGING and CALL_ON; CALL_OFF is also
	 * the getter's default.
	 */
	public enum DoorphoneStateEnum {
		UNREGISTERED, CALL_OFF, CALL_RINGING, CALL_ON, CALL_IGNORE, CALL_BUSY
	}

	public void initCodecs() throws WrapperException {
	}

	/**
	 * A registration retry leaves isUserRegistered unchanged, so it keeps the value from the last
	 * success or failure.
	 */
	@Override
	public void onUserRegistrationRetrying(int userId, int isRegistering, int retrySeconds) {}

	@Override
	public void onMessagesWaiting(int userId, int hasMsg, int newMsg, int oldMsg, int newUrgentMsg, int oldUrgentMsg,
			String mailbox) {}

	@Override
	public void onCallEarlyMedia(int callId, AudioCodec audioCodec) {}

	@Override
	public void onCallCodecNegotiated(int callId, AudioCodec audioCodec) {}

	@Override
	public void onCallHold(int callId) {}

	@Override
	public void onCallUnhold(int callId) {}

	@Override
	public void onCallTransferStarted(int callId, String transferName, String transferNumber, String transferURI) {}

	@Override
	public void onCallTransferSucceeded(int callId) {}

	@Override
	public void onCallTransferFailure(int callId, int causeCode) {}

	@Override
	public void onCallRecvDTMF(int callId, DtmfCode DTMF) {}

	@Override
	public void onCallDTMFResult(int callId, int result) {}

	@Override
	public void onCallCodecChanged(int callId, AudioCodec audioCodec) {}

	/**
	 * No map entry is added for an unknown call, so its later callbacks find no peer and its state
	 * changes are dropped.
	 */
	@Override
	public void onUnknownCall(int callId, String peer, String peerNumber, String peerURI, String DNID) {}

	@Override
	public void onCallRecvURL(int callId, String URL) {}

	@Override
	public void onCallRecvText(int callId, String txt) {}

	/**
	 * A redirect does not re-key the call map, so the call stays under the peer number recorded at
	 * creation.
	 */
	@Override
	public void onCallRedirected(int callId, String peer, String peerNumber, String peerURI) {}

	/**
	 * The new call id is not recorded, so callbacks for newCallId find no peer and setState
	 * ignores them.
	 */
	@Override
	public void onCallReplace(int result, int oldCallId, int newCallId, String peerName, String peerNumber,
			String peerURI) {}

	@Override
	public void onExternalAudioRequested() {}

	@Override
	public void setSamplesOut(short[] samplesOut) {}

	public int getStunId() {
		return 0;
	}

	@Override
	public void setStunId(int stunId) {}

	@Override
	public void setDetailedError(int errorCode, int q931code, String protoStr, String errorStr, int layerCode,
			String layer) {}

	@Override
	public void onStunNetworkDiscovered(int stunId, NetworkType networkType) {}

	@Override
	public void onStunPortReady(int userId, String userData, int lRes) {}

	@Override
	public void onPlaybackFinished(int soundId) {}

	@Override
	public void onRecordingFinished(int RecordingId) {}

	@Override
	public void onSoundLoadCompleted(int soundId, Libresult result, int causeCode) {}

	@Override
	public void onActivationCompleted(ActivationStatus status, String reason, String certificate, String build,
			String hddSerial, String mac, String checksum) {}

	/**
	 * Updated peer details do not change the keys of either map.
	 */
	@Override
	public void onCallPeerInfo(int callId, String peer, String peerNumber, String peerURL) {}

	@Override
	public void onContactStatus(int userId, int contactId, ContactState contactState, String note) {}

	@Override
	public void onContactTerminated(int userId, int contactId, RejectionType rejectionType, String reason) {}

	@Override
	public void onContactRetrying(int userId, int contactId) {}

	@Override
	public void onMessageReceived(int userId, int contactId, String contactPhone, String contactName,
			String contentType, int contentLength, byte[] body) {}

	@Override
	public void onMessageSent(int userId, int contactId, int messageId, int contentLength, byte[] body) {}

	@Override
	public void onMessageFailed(int userId, int contactId, int messageId, int contentLength, byte[] body,
			int releaseCause) {}

	@Override
	public void onContactIsComposing(int userId, int contactId, String contactPhone, String contactName,
			boolean isActive, String contentType, String lastActiveDT) {}

	@Override
	public void onCallNetworkQualityLevel(int callId, CallChannel callChannel, NetworkQualityLevel networkQualityLevel) {}

	@Override
	public void onCallNetworkStatistics(int callId, CallChannel callChannel, long totalInputPackets,
			long totalInputBytes, long totalInputBytesPayload, long currentInputBitrate, long averageInputBitrate,
			long totalOutputPackets, long totalOutputBytes, long totalOutputBytesPayload, long currentOutputBitrate,
			long averageOutputBitrate, int currentInputLossPermill, int currentInputJitterMs) {}

	/**
	 * An overload with int parameters, not an override; the callback that carries CallChannel and
	 * NetworkQualityLevel appears above.
	 */
	public void onCallNetworkQualityLevel(int callId, int callChanel, int networkQualityLevel) {}

	public void unregisterUser(int userId, int accountId) throws WrapperException {}

	public void removeUserForUnregister(int userId) {}

	public boolean hasUserForUnregister(int accountId) {
		return false;
	}

	public boolean hasUserIdForUnregister(int userId) {
		return false;
	}

	@Override
	public void removeUser(int userId) throws WrapperException {}

	@Override
	public void onSipCallHeaderFields(int callId, Map<String,String[]> headerFields) {}

	@Override
	public void onSipUserHeaderFields(int userId, Map<String,String[]> headerFields) {}

	public boolean isEnabledSipHeaderDump() {
		return false;
	}

	public void changeBindingParam(int userId) {}

	public void changeUserHeader(int userId) {}

	@Override
	public void onVideoStarted(int callId, long pThreadId, int codec) {}

	@Override
	public void onVideoStopped(int callId, long pThreadId) {}

	@Override
	public void onVideoFormatSelected(int callId, int dir, int width, int height, float fps) {}

	@Override
	public void onVideoOffered(int callId) {}

	@Override
	public void onSecureCertError(int errorMask, String certSubject, String certIssuer, String certNotBefore,
			String certNotAfter, String certExpectedName, String certActualNameList, byte[] certData) {}

	@Override
	public void onVideoFrameIYUVCbk(int callId, long pMatchedThread, int width, int height, byte[] y_plane,
			byte[] u_plane, byte[] v_plane, int y_linesize, int u_linesize, int v_linesize) {}

	@Override
	public void onCallZrtpFailed(int callId, int causeCode) {}

	@Override
	public void onCallZrtpSuccess(int callId, String zidHex, boolean knownPeer, boolean cacheMismatch,
			boolean peerKnowsUs, ZRTPSASEncoding sasEncoding, String sas, ZRTPHashAlgorithm hash,
			ZRTPCipherAlgorithm cipher, ZRTPAuthTag authTag, ZRTPKeyAgreement keyAgreement) {}

	@Override
	public void onCallSecurityLevel(int callId, CallChannel callChannel, CallSecurityLevel securityLevel) {}

	@Override
	public void onCallZrtpSecondaryError(int callId, CallChannel callChannel, int causeCode) {}

	@Override
	public void onPublicationSucceeded(int userId) {}

	@Override
	public void onPublicationRetrying(int userId) {}

	@Override
	public void onPublicationFailed(int userId) {}

	@Override
	public void onSubscriptionRequest(int userId, int subId, String phone, String name, String uri) {}

	@Override
	public void onSubscriptionTerminated(int userId, int subId, String reason) {}

	@Override
	public void onCallLeftConference(int ConferenceId, int CallId) {}

	@Override
	public void onPeerDialogAdded(int PeerId, int DialogId, String pDialogIdStr, int NewCount) {}

	@Override
	public void onPeerDialogChanged(int DialogId, PeerState NewState) {}

	@Override
	public void onPeerDialogRemoved(int PeerId, int DialogId, int NewCount) {}

	@Override
	public void onLatencyTestCompleted(Libresult status, int latency1, int latency2, int maxRecordInputLevel) {}

	@Override
	public void onUserSipOutboundMissing(int userId) {}

	/**
	 * Hold and unhold completions leave the peer's state as it was, for example CALL_ON.
	 */
	@Override
	public void onCallHoldCompleted(int callId, Libresult remoteStatus) {}

	@Override
	public void onCallUnholdCompleted(int callId, Libresult remoteStatus) {}

	@Override
	public void onCallRefreshCompleted(int callId, Libresult remoteStatus) {}

	/**
	 * Remote network statistics are received but not stored in either map.
	 */
	@Override
	public void onCallRemoteNetworkStatistics(int callId, int currentPacketsLostPermil, long totalPacketsLost,
			int currentInterarrivalJitterMs, int currentRoundtripTimeMs) {}

}
