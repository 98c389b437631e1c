package com.welvera.android.domovea.builtin.connector;

/**
 * Marks the receiver of profile changes handed to a connector.
 */
public interface ProfileListener {
}
