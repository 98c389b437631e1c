package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's CallDirection: the direction of a call, passed to onCallAccepted.
 */
public enum CallDirection {
    INCOMING, OUTGOING
}
