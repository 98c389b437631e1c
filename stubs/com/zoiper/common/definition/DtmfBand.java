package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's DtmfBand: how a user's DTMF digits travel (in the audio, as RTP
 * events, or as SIP INFO signalling).
 */
public enum DtmfBand {
    E_DTMF_MEDIA_INBAND, E_DTMF_MEDIA_OUTBAND, E_DTMF_SIGNALLING_OUTBAND
}
