package com.welvera.android.domovea.builtin.services.status;

/**
 * Represent a property of a Device
 */
public interface DeviceProperties {
        /**
         * Each property has a local key, a remote key and a value type.
         */
        String getLocalPropertyKey();

        String getRemotePropertyKey();

        Class getPropertyType();

}
