/*
 * One history sample; AbstractEnergyStatus sums the energy and cost of samples dated today.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import java.util.Date;

public class StatusEnergyHistory {
    public Double energy;
    public Double cost;
    public Date date ;
}
