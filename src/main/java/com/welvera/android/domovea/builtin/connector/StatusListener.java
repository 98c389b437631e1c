/*
 * Declares the callbacks a connector uses to report a device's changed properties and a change in
 * upcoming sequence occurrences.
 */
package com.welvera.android.domovea.builtin.connector;

import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

import java.util.Map;

public interface StatusListener
{
    void statusChanged(BaseIdentifier deviceId, Map<String, String> deviceProperties, ServerType serverType, boolean isOpen, Map<String, String> screenPageLin);
    
    void nextSequenceOccurenceChanged();
}
