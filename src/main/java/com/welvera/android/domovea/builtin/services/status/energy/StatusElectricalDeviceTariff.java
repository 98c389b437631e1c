/*
 * Plain data holder for one tariff entry, with its ids, flag and energy, as listed in
 * AbstractEnergyStatus.tariffs.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

/**
 * Provides electrical device tariff data
 */
public class StatusElectricalDeviceTariff {
    public Boolean isDomoveaTariff;
    public int domoveaTariffId;
    public int tariffId;
    public Double energy;
}
