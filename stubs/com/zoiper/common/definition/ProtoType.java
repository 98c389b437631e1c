package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's ProtoType: the protocol of a user account (addUser).
 */
public enum ProtoType {
    PROTO_SIP
}
