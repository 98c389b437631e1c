package com.welvera.android.domovea.builtin.connector;

/**
 * Where and how to reach a house. ServerConnectorFactory picks the connector from the concrete
 * type.
 */
public abstract class HostSettings {
}
