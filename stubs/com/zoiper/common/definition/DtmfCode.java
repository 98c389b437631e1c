package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's DtmfCode: the DTMF digits sent on a call (callSendDtmf).
 */
public enum DtmfCode {
    DTMF_0, DTMF_1, DTMF_2, DTMF_3, DTMF_4, DTMF_5, DTMF_6, DTMF_7, DTMF_8, DTMF_9
}
