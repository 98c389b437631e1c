package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's AudioCodec: the codecs the app offers (addCodec) and the one a call
 * is accepted with.
 */
public enum AudioCodec {
    CODEC_PCMU, CODEC_PCMA, CODEC_GSM
}
