/*
 * Holds audio zone status: volume and power state are primitives that read 0 and false by default,
 * while mute and loudness are Boolean and stay null until assigned.
 */
package com.welvera.android.domovea.builtin.services.status.other;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

public class StatusAudioZone extends AbstractStatusObject {

    public int volume;
    public Boolean mute;
    public Boolean loudness;
    public boolean powerState;

    public StatusAudioZone(BaseIdentifier identifier) {
        super(identifier);
    }
}
