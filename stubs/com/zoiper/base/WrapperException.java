package com.zoiper.base;

/**
 * Stand-in for the SIP SDK's WrapperException: the checked error that the SDK's Context methods
 * throw when a request fails (unknown user or call, call already over).
 */
public class WrapperException extends Exception {

    public WrapperException(String message) {
        super(message);
    }
}
