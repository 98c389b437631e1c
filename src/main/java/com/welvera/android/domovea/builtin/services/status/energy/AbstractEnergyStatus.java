/*
 * Holds meter readings, history samples and tariffs for an energy device, and derives today's
 * figures from histos. Each derived method keeps only samples on the same calendar day as a
 * reference time, and returns null for a null or empty list. getTotalCost reads today from the
 * server time service; the other two use the device clock.
 */
package com.welvera.android.domovea.builtin.services.status.energy;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Provides energy meter status
 */
public abstract class AbstractEnergyStatus extends AbstractStatusObject {

    public Double volume;
    public Byte tariff;
    public Double flow;
    public Double totalVolume;

    public List<StatusEnergyHistory> histos;
    public List<StatusElectricalDeviceTariff> tariffs;

    public Double instantCost;

    public boolean thresholdStatus;

    public AbstractEnergyStatus(BaseIdentifier identifier) {
        super(identifier);
    }

    /**
     * @param serverTimeService service giving the current server time
     * @return cost consumed today
     */
    public Double getTotalCost(ServerTimeService serverTimeService) {
        Double cost = null;

        // A null or empty history yields null, while a history with no samples for today yields
        // 0.0, so callers can tell missing data from zero cost.
        if (histos != null && histos.size() > 0) {
            cost = 0.0;
            // return the things for today
            Calendar today = serverTimeService.getCurrentServerTime();
            // One Calendar is reused for every sample, so each date is compared by day without a
            // new instance per entry.
            Calendar hc = Calendar.getInstance();
            for (StatusEnergyHistory histo : histos) {
                hc.setTime(histo.date);
                if (CalendarUtils.sameDay(hc, today)) {
                    // Every sample dated today needs a non-null cost, because unboxing null
                    // throws. For example, samples costing 1.5 and 2.0 today plus 4.0 yesterday
                    // give 3.5.
                    cost += histo.cost;
                }
            }
        }

        return cost;
    }

    /**
     * @return total consumption of energy today
     */
    public Double getTodayTotalConsumption() {
        Double total = null;
        if (histos != null && histos.size() > 0) {
            total = 0.0;
            // return the things for today
            Calendar today = Calendar.getInstance();
            Calendar hc = Calendar.getInstance();
            for (StatusEnergyHistory histo : histos) {
                hc.setTime(histo.date);
                if (CalendarUtils.sameDay(hc, today)) {
                    // The same rules as getTotalCost apply here to energy; each of today's samples
                    // needs a non-null energy value.
                    total += histo.energy;
                }
            }
        }
        return total;
    }

    /**
     * @return maximum date from today's histos
     */
    public Date getTodayMaxDate() {
        Date max = null;
        if (histos != null && histos.size() > 0) {
            // return the things for today
            Calendar today = Calendar.getInstance();
            Calendar hc = Calendar.getInstance();
            for (StatusEnergyHistory histo : histos) {
                hc.setTime(histo.date);
                if (CalendarUtils.sameDay(hc, today)) {
                    if (max == null || histo.date.after(max)) {
                        max = histo.date;
                    }
                }
            }
        }
        return max;
    }

}
