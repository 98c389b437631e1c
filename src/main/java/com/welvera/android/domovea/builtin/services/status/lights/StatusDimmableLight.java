/*
 * Adds to the light status a nullable load level and a primitive step delta, which reads 0 until
 * set.
 */
package com.welvera.android.domovea.builtin.services.status.lights;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusDimmableLight extends StatusLight {
    public Integer loadLevel;
    public int stepDelta;

    public StatusDimmableLight(BaseIdentifier identifier) {
        super(identifier);
    }
}
