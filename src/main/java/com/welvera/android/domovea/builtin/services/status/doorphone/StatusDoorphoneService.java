package com.welvera.android.domovea.builtin.services.status.doorphone;

import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;

/**
 * Read access to the door phone state, looked up by SIP peer number.
 */
public interface StatusDoorphoneService {

    /**
     * @param peerNumber SIP peer number of the door phone
     * @return State of entry door phone
     */
    public SIPContext.DoorphoneStateEnum getStateDoorphoneService(String peerNumber);

    public void cleanCommunication();

    /**
     * @return State of entry door phone client
     */
    public SIPConnectionState getClientDoorphoneState();

    public String getPeerNumberOfDoorphoneInCall();

}
