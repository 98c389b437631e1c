// Stand-in for the SIP SDK's Context: the SIP user agent, without real SIP or audio (see the class comment).
package com.zoiper.base;

import com.zoiper.common.definition.ActivationStatus;
import com.zoiper.common.definition.AudioCodec;
import com.zoiper.common.definition.CallChannel;
import com.zoiper.common.definition.CallDirection;
import com.zoiper.common.definition.CallSecurityLevel;
import com.zoiper.common.definition.ContactState;
import com.zoiper.common.definition.DtmfBand;
import com.zoiper.common.definition.DtmfCode;
import com.zoiper.common.definition.Libresult;
import com.zoiper.common.definition.NetworkQualityLevel;
import com.zoiper.common.definition.NetworkType;
import com.zoiper.common.definition.PeerState;
import com.zoiper.common.definition.ProtoType;
import com.zoiper.common.definition.RejectionType;
import com.zoiper.common.definition.ZRTPAuthTag;
import com.zoiper.common.definition.ZRTPCipherAlgorithm;
import com.zoiper.common.definition.ZRTPHashAlgorithm;
import com.zoiper.common.definition.ZRTPKeyAgreement;
import com.zoiper.common.definition.ZRTPSASEncoding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SIP SDK's Context: the SIP user agent that the app subclasses (SIPContext).
 * No real SIP and no audio. It keeps the users (added, registered), the codec list and the calls
 * (created, ringing, accepted, rejected, hung up, DTMF sent), and reports each change to the
 * subclass's callbacks from pollEvents(), as the SDK does from its event queue. The doorphone at
 * the other end of the line is SipDoorphone.
 */
public abstract class Context {

    /** Q.850 cause of a call ended normally. */
    public static final int CAUSE_NORMAL_CLEARING = 16;

    /** Q.850 cause of a call rejected. */
    public static final int CAUSE_CALL_REJECTED = 21;

    public enum CallState {
        CREATED, RINGING, ACCEPTED, REJECTED, HUNG_UP
    }

    public static class User {
        public final int id;
        public final ProtoType protocol;
        public final String login;
        public final String password;
        public final String realm;
        public DtmfBand dtmfBand;
        public boolean registered;

        User(int id, ProtoType protocol, String login, String password, String realm) {
            this.id = id;
            this.protocol = protocol;
            this.login = login;
            this.password = password;
            this.realm = realm;
        }
    }

    public static class Call {
        public final int id;
        public final int userId;
        public final String peerNumber;
        public final CallDirection direction;
        public CallState state = CallState.CREATED;
        public final List<DtmfCode> dtmfSent = new ArrayList<DtmfCode>();

        Call(int id, int userId, String peerNumber, CallDirection direction) {
            this.id = id;
            this.userId = userId;
            this.peerNumber = peerNumber;
            this.direction = direction;
        }

        boolean isOver() {
            return state == CallState.REJECTED || state == CallState.HUNG_UP;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
    private final List<AudioCodec> codecs = new ArrayList<AudioCodec>();
    private final List<Runnable> events = new ArrayList<Runnable>();

    // ---------------------------------------------------------------------------------------------
    // Set-up: nothing native to load or bind, no audio device to configure, no activation server.
    // ---------------------------------------------------------------------------------------------

    public void init() throws WrapperException {
    }

    public void initMethodIDs() throws WrapperException {
    }

    public void initCallbackTable() throws WrapperException {
    }

    public void setAudioDriverConfiguration(int driver, int sampleRate, int flags) throws WrapperException {
    }

    public void setAudioResamplerType(int type) throws WrapperException {
    }

    public void startActivationSDK(android.content.Context context, String username, String password, String certificate)
            throws WrapperException {
    }

    public void setRTPSessionName(String name) throws WrapperException {
    }

    public void setRTPUsername(String name) throws WrapperException {
    }

    public void useEchoCancellation(boolean use) throws WrapperException {
    }

    public void useAutomaticGainControl(boolean use) throws WrapperException {
    }

    public void useNoiseSuppression(boolean use) throws WrapperException {
    }

    /**
     * Starts the call manager on the local SIP port: from now on the doorphone can reach this panel.
     */
    public void initCallManager(short port, short flags) throws WrapperException {
        // The port and flags are ignored in this stub: no socket is opened, so only SipDoorphone
        // can reach the panel, while a real SIP stack listens for requests from other endpoints on
        // the given port.
        SipDoorphone.attach(this);
    }

    public void destroyCallManager() throws WrapperException {
        SipDoorphone.detach(this);
        synchronized (events) {
            events.clear();
        }
    }

    public synchronized void clearCodecList() throws WrapperException {
        codecs.clear();
    }

    public synchronized void addCodec(AudioCodec codec) throws WrapperException {
        codecs.add(codec);
    }

    // ---------------------------------------------------------------------------------------------
    // Users
    // ---------------------------------------------------------------------------------------------

    public synchronized int addUser(ProtoType protocol, String login, String password, String authName, String realm,
            String proxy, String displayName) throws WrapperException {
        User user = new User(users.size() + 1, protocol, login, password, realm);
        users.put(user.id, user);
        return user.id;
    }

    public synchronized void setUserDtmfBand(int userId, DtmfBand dtmfBand) throws WrapperException {
        user(userId).dtmfBand = dtmfBand;
    }

    public void registerUser(final int userId) throws WrapperException {
        final User user;
        synchronized (this) {
            user = user(userId);
            // In this stub, registration succeeds at once, with no request sent to a registrar,
            // and onUserRegistered is always posted; over real SIP a registration can be refused
            // or can time out, which is what the declared onUserRegistrationFailure and
            // onUserRegistrationRetrying callbacks are for.
            user.registered = true;
        }
        post(new Runnable() {
            public void run() {
                onUserRegistered(userId, "sip:" + user.login + "@" + user.realm, 0, 0);
            }
        });
    }

    public void unregisterUser(final int userId) throws WrapperException {
        synchronized (this) {
            user(userId).registered = false;
        }
        post(new Runnable() {
            public void run() {
                onUserUnregistered(userId);
            }
        });
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<User>(users.values());
    }

    // ---------------------------------------------------------------------------------------------
    // Calls
    // ---------------------------------------------------------------------------------------------

    /**
     * Calls a number. The doorphone answers the panel's calls at once.
     */
    public void callCreate(final int userId, final String peerNumber, StringBuffer headers) throws WrapperException {
        final Call call;
        synchronized (this) {
            user(userId);
            call = newCall(userId, peerNumber, CallDirection.OUTGOING);
        }
        post(new Runnable() {
            public void run() {
                onCallCreate(userId, call.id, peerNumber);
            }
        });
        accepted(call);
    }

    public void callRinging(int callId) throws WrapperException {
        synchronized (this) {
            liveCall(callId).state = CallState.RINGING;
        }
    }

    public void callAccept(int callId) throws WrapperException {
        Call call;
        synchronized (this) {
            call = liveCall(callId);
        }
        accepted(call);
    }

    public void callReject(final int callId) throws WrapperException {
        synchronized (this) {
            liveCall(callId).state = CallState.REJECTED;
        }
        post(new Runnable() {
            public void run() {
                onCallRejected(callId, CAUSE_CALL_REJECTED);
            }
        });
    }

    public void callHangup(int callId) throws WrapperException {
        Call call;
        synchronized (this) {
            call = liveCall(callId);
        }
        hungUp(call);
    }

    public synchronized void callSendDtmf(int callId, DtmfCode code) throws WrapperException {
        // In this stub the digit is only appended to dtmfSent, and the user's dtmfBand is not
        // consulted; no tone or event reaches the other end, whereas on a real SIP call the DTMF
        // digit is sent to the peer.
        liveCall(callId).dtmfSent.add(code);
    }

    public synchronized List<Call> getCalls() {
        return new ArrayList<Call>(calls.values());
    }

    /**
     * Runs the callbacks of the events queued since the last poll, in order, on the caller's thread.
     */
    public void pollEvents() {
        List<Runnable> pending;
        synchronized (events) {
            pending = new ArrayList<Runnable>(events);
            events.clear();
        }
        for (Runnable event : pending) {
            event.run();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The doorphone's side of a call (SipDoorphone)
    // ---------------------------------------------------------------------------------------------

    /**
     * A call from a doorphone number to the first registered user.
     *
     * @return the call id, or -1 when no user is registered
     */
    int incomingCall(final String peerNumber) {
        final User user;
        final Call call;
        synchronized (this) {
            user = firstRegisteredUser();
            if (user == null) {
                return -1;
            }
            call = newCall(user.id, peerNumber, CallDirection.INCOMING);
        }
        post(new Runnable() {
            public void run() {
                onCallCreated(user.id, call.id, peerNumber, peerNumber, "sip:" + peerNumber + "@" + user.realm, user.login, 0);
            }
        });
        return call.id;
    }

    /**
     * The doorphone ends a call.
     *
     * @return false when this panel has no such call in progress
     */
    boolean remoteHangup(int callId) {
        Call call;
        synchronized (this) {
            call = calls.get(callId);
            if (call == null || call.isOver()) {
                return false;
            }
        }
        hungUp(call);
        return true;
    }

    private void accepted(final Call call) {
        final AudioCodec codec;
        synchronized (this) {
            call.state = CallState.ACCEPTED;
            // The codec is taken from this panel's own list, the first one added with addCodec, or
            // PCMU when none were added, with no offer and answer between the two ends; in real
            // SIP the codec of a call is agreed with the peer through SDP.
            codec = codecs.isEmpty() ? AudioCodec.CODEC_PCMU : codecs.get(0);
        }
        post(new Runnable() {
            public void run() {
                onCallAccepted(call.id, codec, call.direction);
            }
        });
    }

    private void hungUp(final Call call) {
        synchronized (this) {
            call.state = CallState.HUNG_UP;
        }
        post(new Runnable() {
            public void run() {
                onCallHangup(call.id, CAUSE_NORMAL_CLEARING);
            }
        });
    }

    private Call newCall(int userId, String peerNumber, CallDirection direction) {
        Call call = new Call(calls.size() + 1, userId, peerNumber, direction);
        calls.put(call.id, call);
        return call;
    }

    private User firstRegisteredUser() {
        for (User user : users.values()) {
            if (user.registered) {
                return user;
            }
        }
        return null;
    }

    private User user(int userId) throws WrapperException {
        User user = users.get(userId);
        if (user == null) {
            throw new WrapperException("Unknown user " + userId);
        }
        return user;
    }

    private Call liveCall(int callId) throws WrapperException {
        Call call = calls.get(callId);
        if (call == null || call.isOver()) {
            throw new WrapperException("No call " + callId + " in progress");
        }
        return call;
    }

    private void post(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Callbacks, implemented by the app's subclass
    // ---------------------------------------------------------------------------------------------

    public abstract void onActivationCompleted(ActivationStatus status, String reason, String certificate, String build, String hddSerial, String mac, String checksum);

    public abstract void onCallAccepted(int callId, AudioCodec audioCodec, CallDirection callDirection);

    public abstract void onCallCodecChanged(int callId, AudioCodec audioCodec);

    public abstract void onCallCodecNegotiated(int callId, AudioCodec audioCodec);

    public abstract void onCallCreate(int userId, int callId, String peer);

    public abstract void onCallCreated(int userId, int callId, String peer, String peerNumber, String peerURL, String DNID, int autoAnswerSeconds);

    public abstract void onCallDTMFResult(int callId, int result);

    public abstract void onCallEarlyMedia(int callId, AudioCodec audioCodec);

    public abstract void onCallFailure(int callId, int causeCode);

    public abstract void onCallHangup(int callId, int causeCode);

    public abstract void onCallHold(int callId);

    public abstract void onCallHoldCompleted(int callId, Libresult remoteStatus);

    public abstract void onCallLeftConference(int ConferenceId, int CallId);

    public abstract void onCallNetworkQualityLevel(int callId, CallChannel callChannel, NetworkQualityLevel networkQualityLevel);

    public abstract void onCallNetworkStatistics(int callId, CallChannel callChannel, long totalInputPackets, long totalInputBytes, long totalInputBytesPayload, long currentInputBitrate, long averageInputBitrate, long totalOutputPackets, long totalOutputBytes, long totalOutputBytesPayload, long currentOutputBitrate, long averageOutputBitrate, int currentInputLossPermill, int currentInputJitterMs);

    public abstract void onCallPeerInfo(int callId, String peer, String peerNumber, String peerURL);

    public abstract void onCallRecvDTMF(int callId, DtmfCode DTMF);

    public abstract void onCallRecvText(int callId, String txt);

    public abstract void onCallRecvURL(int callId, String URL);

    public abstract void onCallRedirected(int callId, String peer, String peerNumber, String peerURI);

    public abstract void onCallRefreshCompleted(int callId, Libresult remoteStatus);

    public abstract void onCallRejected(int callId, int causeCode);

    public abstract void onCallRemoteNetworkStatistics(int callId, int currentPacketsLostPermil, long totalPacketsLost, int currentInterarrivalJitterMs, int currentRoundtripTimeMs);

    public abstract void onCallReplace(int result, int oldCallId, int newCallId, String peerName, String peerNumber, String peerURI);

    public abstract void onCallRinging(int callId);

    public abstract void onCallSecurityLevel(int callId, CallChannel callChannel, CallSecurityLevel securityLevel);

    public abstract void onCallTransferFailure(int callId, int causeCode);

    public abstract void onCallTransferStarted(int callId, String transferName, String transferNumber, String transferURI);

    public abstract void onCallTransferSucceeded(int callId);

    public abstract void onCallUnhold(int callId);

    public abstract void onCallUnholdCompleted(int callId, Libresult remoteStatus);

    public abstract void onCallZrtpFailed(int callId, int causeCode);

    public abstract void onCallZrtpSecondaryError(int callId, CallChannel callChannel, int causeCode);

    public abstract void onCallZrtpSuccess(int callId, String zidHex, boolean knownPeer, boolean cacheMismatch, boolean peerKnowsUs, ZRTPSASEncoding sasEncoding, String sas, ZRTPHashAlgorithm hash, ZRTPCipherAlgorithm cipher, ZRTPAuthTag authTag, ZRTPKeyAgreement keyAgreement);

    public abstract void onContactIsComposing(int userId, int contactId, String contactPhone, String contactName, boolean isActive, String contentType, String lastActiveDT);

    public abstract void onContactRetrying(int userId, int contactId);

    public abstract void onContactStatus(int userId, int contactId, ContactState contactState, String note);

    public abstract void onContactTerminated(int userId, int contactId, RejectionType rejectionType, String reason);

    public abstract void onExternalAudioRequested();

    public abstract void onLatencyTestCompleted(Libresult status, int latency1, int latency2, int maxRecordInputLevel);

    public abstract void onMessageFailed(int userId, int contactId, int messageId, int contentLength, byte[] body, int releaseCause);

    public abstract void onMessageReceived(int userId, int contactId, String contactPhone, String contactName, String contentType, int contentLength, byte[] body);

    public abstract void onMessageSent(int userId, int contactId, int messageId, int contentLength, byte[] body);

    public abstract void onMessagesWaiting(int userId, int hasMsg, int newMsg, int oldMsg, int newUrgentMsg, int oldUrgentMsg, String mailbox);

    public abstract void onPeerDialogAdded(int PeerId, int DialogId, String pDialogIdStr, int NewCount);

    public abstract void onPeerDialogChanged(int DialogId, PeerState NewState);

    public abstract void onPeerDialogRemoved(int PeerId, int DialogId, int NewCount);

    public abstract void onPlaybackFinished(int soundId);

    public abstract void onPublicationFailed(int userId);

    public abstract void onPublicationRetrying(int userId);

    public abstract void onPublicationSucceeded(int userId);

    public abstract void onRecordingFinished(int RecordingId);

    public abstract void onSecureCertError(int errorMask, String certSubject, String certIssuer, String certNotBefore, String certNotAfter, String certExpectedName, String certActualNameList, byte[] certData);

    public abstract void onSipCallHeaderFields(int callId, Map<String,String[]> headerFields);

    public abstract void onSipUserHeaderFields(int userId, Map<String,String[]> headerFields);

    public abstract void onSoundLoadCompleted(int soundId, Libresult result, int causeCode);

    public abstract void onStunNetworkDiscovered(int stunId, NetworkType networkType);

    public abstract void onStunPortReady(int userId, String userData, int lRes);

    public abstract void onSubscriptionRequest(int userId, int subId, String phone, String name, String uri);

    public abstract void onSubscriptionTerminated(int userId, int subId, String reason);

    public abstract void onUnknownCall(int callId, String peer, String peerNumber, String peerURI, String DNID);

    public abstract void onUserRegistered(int userId, String address, int newMsg, int oldMsg);

    public abstract void onUserRegistrationFailure(int userId, int isRegister, int causeCode);

    public abstract void onUserRegistrationRetrying(int userId, int isRegistering, int retrySeconds);

    public abstract void onUserSipOutboundMissing(int userId);

    public abstract void onUserUnregistered(int userId);

    public abstract void onVideoFormatSelected(int callId, int dir, int width, int height, float fps);

    public abstract void onVideoFrameIYUVCbk(int callId, long pMatchedThread, int width, int height, byte[] y_plane, byte[] u_plane, byte[] v_plane, int y_linesize, int u_linesize, int v_linesize);

    public abstract void onVideoOffered(int callId);

    public abstract void onVideoStarted(int callId, long pThreadId, int codec);

    public abstract void onVideoStopped(int callId, long pThreadId);

    public abstract void removeUser(int userId) throws WrapperException;

    public abstract void setDetailedError(int errorCode, int q931code, String protoStr, String errorStr, int layerCode, String layer);

    public abstract void setSamplesOut(short[] samplesOut);

    public abstract void setStunId(int stunId);
}
