/*
 * Holds colour light status: it inherits load level and step delta, and adds hue, saturation, red,
 * green and blue values, each nullable.
 */
package com.welvera.android.domovea.builtin.services.status.lights;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

public class StatusRGBLight extends StatusDimmableLight {

    public Integer hueValue;
    public Integer saturationValue;
    public Integer redValue;
    public Integer greenValue;
    public Integer blueValue;

    public StatusRGBLight(BaseIdentifier identifier) {
        super(identifier);
    }
}
