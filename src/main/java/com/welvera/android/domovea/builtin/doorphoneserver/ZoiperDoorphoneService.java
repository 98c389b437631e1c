/*
 * Runs an Android service that holds one SIP session to a door-phone server and gives bound
 * clients call, door and light actions for a peer number. onStartCommand builds the configuration
 * from defaults and the intent, then doConnectToServer creates and initialises a SIPContext, adds
 * and registers one user, and starts a timer that polls the context's events every 100 ms;
 * doDisconnectFromServer undoes this on stop or destroy. Public actions pass through
 * executeOnSIPContext, which ignores them while disconnected and marks the peer CALL_OFF when the
 * library throws. Callbacks from the context become ACTION_DOORPHONE broadcasts, except incoming
 * calls from the peer "Anonymous", which are accepted directly. The fields connectionContext,
 * registeredProfileId, eventsPoolTimer and dtmfExecutionLock are set on a successful connect and
 * all cleared on disconnect.
 */
package com.welvera.android.domovea.builtin.doorphoneserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext.DoorphoneStateEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.util.SipUtil;
import com.zoiper.base.WrapperException;
import com.zoiper.common.definition.AudioCodec;
import com.zoiper.common.definition.DtmfCode;
import com.zoiper.common.definition.ProtoType;

import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The service passes itself to each SIPContext it creates, and its onIncomingCall and
 * onCallResponded overrides are the SIPCallAware callbacks that turn call events into broadcasts.
 */
public class ZoiperDoorphoneService extends Service implements SIPCallAware {

    /**
     * Action of every broadcast this service sends; receivers tell message kinds apart by the
     * EXTRA_MESSAGE value.
     */
    public final static String ACTION_DOORPHONE = "com.welvera.android.domovea.builtin.doorphoneserver.ACTION_DOORPHONE";

    /**
     * Extra key whose value is either CALL_HANGUP_VALUE_MESSAGE or INCOMING_CALL_VALUE_MESSAGE.
     */
    public final static String EXTRA_MESSAGE = "MESSAGE";

    /**
     * Extra key for the call id, always sent as text rather than as an int.
     */
    public final static String EXTRA_CALL_ID = "CALL_ID";

    public final static String CALL_HANGUP_VALUE_MESSAGE = "CALL_HANGUP";

    public final static String EXTRA_PEER_NUMBER = "PEER_NUMBER";

    public final static String EXTRA_PEER_URL = "PEER_URL";

    public final static String INCOMING_CALL_VALUE_MESSAGE = "INCOMING_CALL";

    /**
     * Incoming calls whose peer number equals this exact string are accepted at once and never
     * broadcast.
     */
    private final static String AUTO_ACCEPT_CALL_PEER_NUMBER = "Anonymous";

    private final static String SIP_CONFIG_FILE_PROPERTIES = "domovea_sip_config.properties";

    public final static String DOORPHONE_SERVICE = "DoorphoneService";

    private final static String TAG = ZoiperDoorphoneService.class.getSimpleName();

    /**
     * Returned by every onBind, so a bound client reaches this service instance through
     * getService.
     */
    private final IBinder doorphoneServiceBinder = new DoorphoneServiceBinder();

    private SIPConfig mainConfig;

    private SIPConnectionConfig connectionConfig;

    private SIPContext connectionContext;

    private Timer eventsPoolTimer;

    /**
     * Profile id that addUser returned and registerUser accepted; it is the caller identity for
     * callCreate and is null whenever no session is connected.
     */
    private Integer registeredProfileId;

    /**
     * Created anew on each successful connect; it makes concurrent DTMF requests drop out instead
     * of queueing.
     */
    private Lock dtmfExecutionLock;

    /**
     * Class defining action involving SIP protocol
     */
    private interface SIPExecutor {

        /**
         * Executes SIP action
         *
         * @param context
         * @param peerNumber
         * @throws com.zoiper.base.WrapperException
         */
        public void execute(SIPContext context, String peerNumber) throws WrapperException;

        /**
         * @return a custom action name for logging purpose
         */
        public String action();
    }

    public class DoorphoneServiceBinder extends Binder {

        public ZoiperDoorphoneService getService() {

            return ZoiperDoorphoneService.this;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        // Without an intent there is no connection configuration, so nothing is connected, but the
        // start still returns START_REDELIVER_INTENT.
        if (intent == null) {
            Log.w(TAG, "Received null Intent while starting service");

        } else {

            try {
                // Both configurations are rebuilt on every start command; if a session already
                // exists, doConnectToServer leaves it as it is.
                mainConfig = SIPConfig.createFromDefaultValues();
                connectionConfig = SIPConnectionConfig.fromIntent(intent);

                if (doConnectToServer()) {
                    Log.d(TAG, "Successfully connected to SIP server: " + mainConfig);

                } else {
                    Log.w(TAG, "Unable to connect to SIP server: " + mainConfig);
                }

            } catch (Exception ex) {
                // Exceptions are logged and swallowed so that the redelivery flag below is still
                // returned.
                Log.e(TAG, "Error attempting to start service. Cause: " + ex, ex);
            }

        }
        // Ask Android OS to restart the service with the last intent if it gets killed
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return doorphoneServiceBinder;
    }

    @Override
    public boolean stopService(final Intent name) {

        // Disconnecting first ends calls and registration before the platform stops the service.
        Log.e(TAG, "Stop service");
        doDisconnectFromServer();

        return super.stopService(name);
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "Destroy service.");
        // doDisconnectFromServer ignores an already cleared session, so running it here after
        // stopService does nothing more.
        doDisconnectFromServer();
        super.onDestroy();
    }

    public void doOutcomingCall(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "OutcomingCall";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {
                // The registered profile is the caller; a library error here marks the peer
                // CALL_OFF through executeOnSIPContext.
                context.callCreate(registeredProfileId, peerNumber, new StringBuffer());
            }
        }, peerNumber);
    }

    public void hangupCall(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "HangupCall";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {

                // When the peer has no known call id nothing is sent to the server.
                Integer callId = context.getCallIdByPeerNumber(peerNumber);

                if (callId != null) {
                    context.callHangup(callId);
                }
            }
        }, peerNumber);
    }

    public void acceptIncomingCall(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "AcceptIncomingCall";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {

                Integer callId = context.getCallIdByPeerNumber(peerNumber);

                if (callId != null) {
                    context.callAccept(callId);
                }
            }
        }, peerNumber);
    }

    public void ignoreIncomingCall(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "IgnoreIncomingCall";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {
                // Only the local per-peer state changes to CALL_IGNORE; no SIP message is sent, so
                // the call itself stays up.
                context.setState(peerNumber, DoorphoneStateEnum.CALL_IGNORE);
            }
        }, peerNumber);
    }

    public void rejectIncomingCall(String peerNumber) {
        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "RejectIncomingCall";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {

                Integer callId = context.getCallIdByPeerNumber(peerNumber);

                if (callId != null) {
                    context.callReject(callId);
                }
            }
        }, peerNumber);
    }

    public void openTheDoor(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "Send DTMF signal";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {
                // The door command text from the connection config is turned into DTMF codes and
                // sent on the caller's thread, which blocks for 500 ms per code plus 1 s if a call
                // has to be opened; three codes to an idle peer take about 2.5 s.
                final DtmfCode[] doorCommand = SipUtil.getDtmfCode(connectionConfig.doorCommand);
                sendDtmlSignalTo(peerNumber, doorCommand);

            }
        }, peerNumber);
    }

    public void turnOnTheLight(String peerNumber) {

        executeOnSIPContext(new SIPExecutor() {

            @Override
            public String action() {
                return "Send DTMF signal";
            }

            @Override
            public void execute(SIPContext context, String peerNumber) throws WrapperException {
                // Same path as openTheDoor, with the light command from the connection config.
                final DtmfCode[] lightCommand = SipUtil.getDtmfCode(connectionConfig.lightCommand);
                sendDtmlSignalTo(peerNumber, lightCommand);

            }
        }, peerNumber);
    }

    @Override
    public void onCallResponded(int callId) {

        // Every response callback is reported to listeners as a CALL_HANGUP message carrying the
        // call id as text.
        Intent hangupCallIntent = new Intent(ACTION_DOORPHONE);
        hangupCallIntent.putExtra(EXTRA_MESSAGE, ZoiperDoorphoneService.CALL_HANGUP_VALUE_MESSAGE);
        hangupCallIntent.putExtra(EXTRA_CALL_ID, String.valueOf(callId));

        sendBroadcast(hangupCallIntent);

    }

    @Override
    public void onIncomingCall(final String peerNumber, final String peerURL) {

        if (peerNumber.equals(AUTO_ACCEPT_CALL_PEER_NUMBER)) {
            // Goes through the normal accept path, so it is ignored when no session exists or the
            // peer has no call id.
            acceptIncomingCall(peerNumber);

        } else {
            Intent inComingCallIntent = new Intent(ACTION_DOORPHONE);
            inComingCallIntent.putExtra(EXTRA_MESSAGE, ZoiperDoorphoneService.INCOMING_CALL_VALUE_MESSAGE);
            inComingCallIntent.putExtra(EXTRA_PEER_NUMBER, peerNumber);
            inComingCallIntent.putExtra(EXTRA_PEER_URL, peerURL);
            // The id comes from the context's peer map; String.valueOf of a missing Integer id
            // gives the text "null".
            inComingCallIntent.putExtra(EXTRA_CALL_ID, String.valueOf(connectionContext.getCallIdByPeerNumber(peerNumber)));
            sendBroadcast(inComingCallIntent);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Internal state handling
    // ---------------------------------------------------------------------------------------------------------------

    public DoorphoneStateEnum getDoorphoneState(final String peerNumber) {

        // UNREGISTERED is reported while no context exists; otherwise the context's own per-peer
        // state is returned.
        DoorphoneStateEnum currentState = DoorphoneStateEnum.UNREGISTERED;
        if (connectionContext != null) {
            currentState = connectionContext.getStateSipServerByPeerNumber(peerNumber);
        }

        Log.d(TAG, "Doorphone state " + currentState.name());
        return currentState;
    }

    /**
     * Gets the state of the connection to the SIP server
     */
    // TODO remove this
    public SIPConnectionState getConnectionState() {
        return doGetConnectionState();
    }

    public String getPeerNumberOfDoorphoneInCall() {
        // Returns the first peer found in CALL_ON, or null when no peer is in a call or no session
        // exists.
        return doGetCurrentDoorphonePeer();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // SIP Connection services
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Connects to SIP server if not already done
     *
     * @return true if connection is done or already present, false otherwise
     */
    protected boolean doConnectToServer() {

        boolean connected = true;

        // A context whose user lost registration is torn down and dropped, so the next check reads
        // NOT_CONNECTED and a fresh session is built.
        if (doGetConnectionState() == SIPConnectionState.UNREGISTERED) {
            cleanUnregisteredContext();
            connectionContext = null;
        }

        // FREE or BUSY means a registered session is live, and it is kept as it is; the method
        // then returns true.
        if (doGetConnectionState() != SIPConnectionState.NOT_CONNECTED) {
            Log.d(TAG, "Connection already initialized. Ignoring.");

        } else {

            // This local shadows the field, so the field stays unchanged until every setup step
            // has succeeded and no caller sees a half-built context.
            SIPContext connectionContext;
            // Keeps a reference to the created context so the catch block can release its call
            // manager.
            SIPContext initialisedContext = null;

            try {

                connectionContext = createConnectionContext();
                initialisedContext = connectionContext;
                int profileId = addUserToConnectionContext(connectionContext);

                // Enable optional features
                connectionContext.useEchoCancellation(mainConfig.isEchoCancellationActivated());
                // Echo cancellation, gain control and noise suppression each follow their flags in
                // the default SIPConfig.
                connectionContext.useAutomaticGainControl(mainConfig.isAutoGainControlActivated());
                connectionContext.useNoiseSuppression(mainConfig.isNoiseSuppressionActivated());

                connectionContext.registerUser(profileId);

                // The id is stored only after registration succeeded, so a failed registration
                // leaves it untouched.
                registeredProfileId = profileId;

                /*
                 * Start polling thread. Events pool have to be executed on regular
                 * basis.
                 */
                eventsPoolTimer = new Timer();
                // The first poll runs at once and then every 100 ms on the Timer's own thread; the
                // task keeps the local context it was created with.
                eventsPoolTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        connectionContext.pollEvents();
                    }
                }, 0, 100);

                // A new lock per connection; the disconnect path sets it to null.
                dtmfExecutionLock = new ReentrantLock();

            } catch (Exception ex) {
                Log.e(TAG, "An error occurred attempting to connect to SIP server. Cause: " + ex, ex);
                // Releases the call manager of a partly built context; returning false leaves the
                // connectionContext field as it was.
                if (initialisedContext != null) {
                    try {
                        initialisedContext.destroyCallManager();
                    } catch (WrapperException e) {
                        Log.w(TAG, "Error releasing SIP context after failed connection", e);
                    }
                }
                return false;
            }

            // Publishing the context here is what makes doGetConnectionState and the public
            // actions see the new session.
            this.connectionContext = connectionContext;

            connected = connectionContext != null;
        }

        return connected;
    }

    /**
     * Disconnect from SIP server if currently connected
     */
    protected void doDisconnectFromServer() {

        if (doGetConnectionState() == SIPConnectionState.NOT_CONNECTED) {
            Log.d(TAG, "Not connected to SIP server. Ignoring.");

        } else {

            try {
                // Polling stops first so no event poll runs against a context that is being
                // destroyed.
                eventsPoolTimer.cancel();
                eventsPoolTimer.purge();

                // Calls are ended before the user is unregistered and the call manager destroyed.
                hangupAllCalls(connectionContext);

                if (registeredProfileId != null) {
                    connectionContext.unregisterUser(registeredProfileId);
                }

                connectionContext.destroyCallManager();

            } catch (WrapperException ex) {

                Log.w(TAG, "Unexpected error attempting to disconnect from SIP server. Cause: " + ex, ex);

            } finally {

                // These fields are cleared even when the library threw, so the service then
                // reports NOT_CONNECTED and a later start can reconnect.
                eventsPoolTimer = null;
                dtmfExecutionLock = null;
                registeredProfileId = null;
                connectionContext = null;
            }

        }

    }

    /**
     * Sends a DTMF signal unless another one is being sent
     *
     * @param peerNumber
     * @param dtmfSignal
     */
    private void sendDtmlSignalTo(String peerNumber, final DtmfCode[] dtmfSignal) {

        // tryLock does not wait: if another thread is sending a signal, this request returns at
        // once with nothing sent, so two quick door presses send one command.
        if (dtmfExecutionLock.tryLock()) {

            try {
                doSendDtmfSignal(peerNumber, dtmfSignal);

            } finally {
                dtmfExecutionLock.unlock();
            }

        }

    }

    private void doSendDtmfSignal(String peerNumber, final DtmfCode[] dtmfSignal) {
        // A null or empty code array sends nothing and opens no call.
        if (dtmfSignal != null && dtmfSignal.length > 0) {

            boolean hasNeedToManageTheCall = false;
            // When the peer is idle the method opens its own call and hangs it up afterwards; an
            // existing call is reused and left open.
            if (getDoorphoneState(peerNumber) == DoorphoneStateEnum.CALL_OFF) {
                hasNeedToManageTheCall = true;
            }

            Integer callId = connectionContext.getCallIdByPeerNumber(peerNumber);

            try {

                if (hasNeedToManageTheCall) {
                    connectionContext.callCreate(registeredProfileId, peerNumber, new StringBuffer());
                    // Waits one second for the new call to appear before looking up its id.
                    Thread.sleep(1000);
                    callId = connectionContext.getCallIdByPeerNumber(peerNumber);
                }

                if (callId == null) {
                    Log.w(TAG, "No call found for peer " + peerNumber);
                    // Leaving here still runs the finally block, which hangs up only when an id is
                    // known.
                    return;
                }

                // Send each DTMF code in turn, with a pause between them
                for (final DtmfCode dtmfCode : dtmfSignal) {
                    connectionContext.callSendDtmf(callId, dtmfCode);

                    // Pauses 500 ms after each code, including the last, before moving on or
                    // hanging up.
                    Thread.sleep(500);
                }

                // REVIEW: check if not lost DTMF signal while hangup quickly after

            } catch (WrapperException e) {
                manageExceptionInSendDtmfCall(connectionContext, hasNeedToManageTheCall, peerNumber, callId, e);

            } catch (InterruptedException e) {
                manageExceptionInSendDtmfCall(connectionContext, hasNeedToManageTheCall, peerNumber, callId, e);

            } finally {

                // Only a call this method opened is hung up; a call the user was already in stays
                // connected.
                if (hasNeedToManageTheCall && callId != null) {
                    try {
                        connectionContext.callHangup(callId);
                    } catch (final WrapperException e) {
                        manageExceptionInSendDtmfCall(connectionContext, hasNeedToManageTheCall, peerNumber, callId, e);
                    }
                }
            }
        }
    }

    private void manageExceptionInSendDtmfCall(SIPContext connectionContext, boolean hasNeedToManageTheCall, String peerNumber, Integer callId, Exception e) {
        // Logs the profile, call id and cause; the peer is reset to CALL_OFF only when this method
        // had opened the call.
        Log.e(TAG, "Error for userId " + registeredProfileId + " callId " + callId + " " + e.getMessage(), e);
        if (hasNeedToManageTheCall) {
            connectionContext.setState(peerNumber, DoorphoneStateEnum.CALL_OFF);
        }
    }

    private SIPContext createConnectionContext() {

        // The service is passed as the callback target, so events polled from this context reach
        // onIncomingCall and onCallResponded.
        SIPContext connectionContext = new SIPContext(this);

        /*
         * Initialize context
         * TODO See if initMethodIDs is needed here considering the event mechanism.
         */
        try {

            // The init calls run in this order before the call manager starts on the configured
            // port; any WrapperException makes the method return null.
            connectionContext.init();
            connectionContext.initMethodIDs();
            connectionContext.initCallbackTable();
            connectionContext.initCallManager((short) mainConfig.getPort(), (short) 0);
            connectionContext.setAudioDriverConfiguration(AudioConfig.getSelectedAudioDriver(),
                    AudioConfig.getNativeSampleRate(this), 0);
            connectionContext.setAudioResamplerType(3);
            connectionContext.startActivationSDK(getApplicationContext(), null, null, null);

            // The codec list is cleared and rebuilt, so only PCMU, PCMA and GSM are offered, in
            // that order.
            connectionContext.clearCodecList();

            connectionContext.addCodec(AudioCodec.CODEC_PCMU);
            connectionContext.addCodec(AudioCodec.CODEC_PCMA);
            connectionContext.addCodec(AudioCodec.CODEC_GSM);

        } catch (WrapperException ex) {
            Log.e(TAG, "An error occurred attempting to initialize SIP context. Cause: " + ex, ex);
            connectionContext = null;
        }

        return connectionContext;
    }

    private int addUserToConnectionContext(SIPContext connectionContext) throws WrapperException {

        // The realm joins the configured host with the SIP port, e.g. host "doorphone" and port
        // 5060 give "doorphone:5060".
        String strRealm = connectionConfig.ip + ":" + Integer.toString(mainConfig.getPort());
        int profileId = connectionContext.addUser(ProtoType.PROTO_SIP, connectionConfig.login, connectionConfig.password, "", strRealm, "", "");
        // The DTMF band comes from the mode chosen in the connection config and applies to this
        // profile only.
        connectionContext.setUserDtmfBand(profileId, connectionConfig.dtmfMode.dtmfBand);
        // TODO See if we keep default here or not.
        connectionContext.setRTPSessionName("Zoiper");
        connectionContext.setRTPUsername("Zoiper");

        return profileId;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Internal behaviour utilities
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Executes an action on Zoiper
     */
    private void executeOnSIPContext(SIPExecutor executor, String peerNumber) {

        // Actions issued while no session exists are logged and dropped, not queued.
        if (connectionContext == null) {
            Log.w(TAG, "Ignoring action[" + executor.action() + "]. SIP is not connected");

        } else {

            try {
                executor.execute(connectionContext, peerNumber);

            } catch (WrapperException ex) {
                // Any library error during an action marks that peer CALL_OFF, so the local state
                // no longer reports a call.
                connectionContext.setState(peerNumber, DoorphoneStateEnum.CALL_OFF);
                Log.e(TAG, "An error occurred attempting to execute action[" + executor.action() +
                        "]. Cause: " + ex, ex);
            }

        }

    }

    /*
     * Hangs up any ongoing or ringing call.
     */
    private void hangupAllCalls(SIPContext connectionContext) throws WrapperException {

        // Only peers in CALL_ON or CALL_RINGING with a known call id are hung up.
        Set<Entry<String, DoorphoneStateEnum>> stateSet = connectionContext.getStates();

        // Remove all active calls
        for (Entry<String, DoorphoneStateEnum> entry : stateSet) {
            final DoorphoneStateEnum state = entry.getValue();

            if (state == DoorphoneStateEnum.CALL_ON || state == DoorphoneStateEnum.CALL_RINGING) {
                Integer callId = connectionContext.getCurrentCallsByPeerNumber().get(entry.getKey());
                if (callId != null) {
                    try {
                        connectionContext.callHangup(callId);
                    } catch (WrapperException e) {
                        Log.w(TAG, "Error attempting to hangup", e);
                    } finally {
                        // The peer is set to CALL_OFF even when hangup throws, and a failed hangup
                        // does not stop the loop over the other peers.
                        connectionContext.setState(entry.getKey(), DoorphoneStateEnum.CALL_OFF);
                    }
                }
            }
        }
    }

    private void cleanUnregisteredContext() {
        // Stops polling and destroys the call manager without hanging up or unregistering; the
        // caller then sets the context to null.
        eventsPoolTimer.cancel();
        eventsPoolTimer.purge();
        try {
            connectionContext.destroyCallManager();
        } catch (WrapperException e) {
            Log.e(TAG, "Error cleaning unregistered connection before new connection", e);
        }
        Log.d(TAG, "Connection unclean.");
    }

    /**
     * Gets the state of the connection to the SIP server and also embedded in the current SIP context
     */
    private SIPConnectionState doGetConnectionState() {

        SIPConnectionState connectionState;

        // No context means NOT_CONNECTED, a context without a registered user means UNREGISTERED,
        // and a registered one is BUSY if any peer is CALL_ON, else FREE.
        if (connectionContext == null) {
            connectionState = SIPConnectionState.NOT_CONNECTED;

        } else {

            if (!connectionContext.isUserRegistered) {
                connectionState = SIPConnectionState.UNREGISTERED;

            } else {
                Set<Entry<String, DoorphoneStateEnum>> stateSet = connectionContext.getStates();

                connectionState = SIPConnectionState.FREE;

                for (Entry<String, DoorphoneStateEnum> entry : stateSet) {

                    // A ringing peer does not make the connection BUSY; only CALL_ON does.
                    if (entry.getValue() == DoorphoneStateEnum.CALL_ON) {
                        connectionState = SIPConnectionState.BUSY;
                        break;
                    }
                }
            }
        }

        return connectionState;
    }

    private String doGetCurrentDoorphonePeer() {

        String peerNumberInCall = null;

        if (connectionContext != null) {
            // Get first active call
            Set<Entry<String, DoorphoneStateEnum>> stateSet = connectionContext.getStates();

            // With several peers in CALL_ON, the one returned is whichever the state set yields
            // first.
            for (Entry<String, DoorphoneStateEnum> entry : stateSet) {

                if (entry.getValue() == DoorphoneStateEnum.CALL_ON) {
                    peerNumberInCall = entry.getKey();
                    break;
                }
            }
        }

        return peerNumberInCall;
    }
}
