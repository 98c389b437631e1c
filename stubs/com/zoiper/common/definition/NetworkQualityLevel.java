package com.zoiper.common.definition;

/**
 * Stand-in for the SIP SDK's NetworkQualityLevel enumeration. The app only names it as a callback parameter
 * type, and the stand-in SDK raises no callback that carries it, so it holds no constants.
 */
public enum NetworkQualityLevel {
}
