/*
 * Binds to ZoiperDoorphoneService when constructed and answers each door phone status query by
 * delegating to the bound service. The connection callbacks set doorphoneService when binding
 * completes and clear it on disconnect, so queries work only between those two events.
 */
package com.welvera.android.domovea.builtin.services.status.doorphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;

@Deprecated
public class StatusDoorphoneServiceImpl implements StatusDoorphoneService {

    private ZoiperDoorphoneService doorphoneService;
    private final Context context;

    /**
     * Service connections
     */
    private ServiceConnection doorphoneServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's own binder type, which only succeeds for a local
            // ZoiperDoorphoneService binding.
            ZoiperDoorphoneService.DoorphoneServiceBinder binder = (ZoiperDoorphoneService.DoorphoneServiceBinder) service;
            doorphoneService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            doorphoneService = null;
        }
    };

    public StatusDoorphoneServiceImpl(Context context) {
        this.context = context;
        // Binding completes asynchronously, so doorphoneService stays null until
        // onServiceConnected runs; BIND_AUTO_CREATE creates the service if it is not running.
        this.context.bindService(new Intent(this.context, ZoiperDoorphoneService.class),
                doorphoneServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public SIPContext.DoorphoneStateEnum getStateDoorphoneService(String peerNumber) {
        // Like the other queries, this needs a connected service; while doorphoneService is null
        // the call throws NullPointerException.
        return doorphoneService.getDoorphoneState(peerNumber);
    }

    @Override
    public void cleanCommunication() {
    }

    @Override
    public SIPConnectionState getClientDoorphoneState() {
        return doorphoneService.getConnectionState();
    }

    @Override
    public String getPeerNumberOfDoorphoneInCall() {
        return doorphoneService.getPeerNumberOfDoorphoneInCall();
    }

}
