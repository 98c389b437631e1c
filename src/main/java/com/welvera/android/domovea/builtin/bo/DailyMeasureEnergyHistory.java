/*
 * Records one day of hourly energy readings for a device property on a server: 24 consumption
 * slots and 24 cost slots, plus daily totals and calendar keys. getHourValue and getCost map an
 * hour index from 0 to 23 onto the matching field, and the averaging and running-sum methods loop
 * over those accessors, skipping null slots. All slots start at 0.0, so nulls come only from
 * explicit assignment or from a parcel that carried them. Parcel support writes the parent state,
 * the keys, the 48 hourly values, the two daily totals and the two day numbers, and the Parcel
 * constructor reads them in that order.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Calendar;

/**
 * Class DailyMeasureEnergyHistory
 */
public class DailyMeasureEnergyHistory extends Entity implements Cloneable {

    public int fkServerId;
    public String deviceUrn;
    public int devicePropertyId;
    public int year;
    public int month;
    public int day;
    public int dayOfYear;
    /**
     * absoluteDay and dayOfYear are set from outside; nothing in this class derives them from
     * year, month and day.
     */
    public int absoluteDay;
    /**
     * type is not written to the parcel, so a parceled copy has it null.
     */
    public MeasureHistoryType type;
    /**
     * Hourly consumption slots, h0 for hour 0 through h23 for hour 23; they are boxed so a slot
     * can be null, and null slots are left out of averages and sums rather than counted as zero.
     */
    public Double h0 = 0.0;
    public Double h1 = 0.0;
    public Double h2 = 0.0;
    public Double h3 = 0.0;
    public Double h4 = 0.0;
    public Double h5 = 0.0;
    public Double h6 = 0.0;
    public Double h7 = 0.0;
    public Double h8 = 0.0;
    public Double h9 = 0.0;
    public Double h10 = 0.0;
    public Double h11 = 0.0;
    public Double h12 = 0.0;
    public Double h13 = 0.0;
    public Double h14 = 0.0;
    public Double h15 = 0.0;
    public Double h16 = 0.0;
    public Double h17 = 0.0;
    public Double h18 = 0.0;
    public Double h19 = 0.0;
    public Double h20 = 0.0;
    public Double h21 = 0.0;
    public Double h22 = 0.0;
    public Double h23 = 0.0;
    /**
     * Hourly cost slots, indexed like the consumption slots and read through getCost.
     */
    public Double costH0 = 0.0;
    public Double costH1 = 0.0;
    public Double costH2 = 0.0;
    public Double costH3 = 0.0;
    public Double costH4 = 0.0;
    public Double costH5 = 0.0;
    public Double costH6 = 0.0;
    public Double costH7 = 0.0;
    public Double costH8 = 0.0;
    public Double costH9 = 0.0;
    public Double costH10 = 0.0;
    public Double costH11 = 0.0;
    public Double costH12 = 0.0;
    public Double costH13 = 0.0;
    public Double costH14 = 0.0;
    public Double costH15 = 0.0;
    public Double costH16 = 0.0;
    public Double costH17 = 0.0;
    public Double costH18 = 0.0;
    public Double costH19 = 0.0;
    public Double costH20 = 0.0;
    public Double costH21 = 0.0;
    public Double costH22 = 0.0;
    public Double costH23 = 0.0;
    /**
     * Daily totals that no method here computes; they are only stored and parceled, so they are
     * not kept in step with the hourly slots automatically.
     */
    public Double costPerDay = 0.0;
    public Double consumpPerDay = 0.0;
    /**
     * Starts true on every new instance; it is not written to the parcel, so a parceled copy also
     * reads back as true.
     */
    public boolean temporary = true;

    private UnitEnum unit = null;

    /**
     * Mean over non-null hourly consumption slots: with h0 = 2.0, h1 = 4.0 and the other 22 slots
     * null, the sum is 6.0 over a count of 2, giving 3.0. Zero-valued slots do count, so with
     * default zeros the same two readings give 6.0 / 24 = 0.25.
     */
    public Double getAverage() {
        Double result = null;
        int count = 0;
        for (int i = 0; i < 24; i++) {
            Double value = getHourValue(i);
            if (value != null) {
                // result stays null until a non-null slot is found, which is what lets the method
                // return null when all 24 slots are null.
                if (result == null)
                    result = 0.0;
                result += value;
                count++;
            }
        }
        // count is at least 1 whenever result is non-null, so this division never divides by zero.
        if (result != null)
            result /= count;
        return result;
    }

    /**
     * Same rule as getAverage, applied to the cost slots.
     */
    public Double getCostAverage() {
        Double result = null;
        int count = 0;
        for (int i = 0; i < 24; i++) {
            Double cost = getCost(i);
            if (cost != null) {
                if (result == null)
                    result = 0.0;
                result += cost;
                count++;
            }
        }
        if (result != null)
            result /= count;
        return result;
    }

    /**
     * Index must be 0 to 23; any other value throws IllegalStateException, so callers looping over
     * hours must stop at 23.
     */
    public Double getHourValue(int index) {
        Double result;
        if (index == 0)
            result = h0;
        else if (index == 1)
            result = h1;
        else if (index == 2)
            result = h2;
        else if (index == 3)
            result = h3;
        else if (index == 4)
            result = h4;
        else if (index == 5)
            result = h5;
        else if (index == 6)
            result = h6;
        else if (index == 7)
            result = h7;
        else if (index == 8)
            result = h8;
        else if (index == 9)
            result = h9;
        else if (index == 10)
            result = h10;
        else if (index == 11)
            result = h11;
        else if (index == 12)
            result = h12;
        else if (index == 13)
            result = h13;
        else if (index == 14)
            result = h14;
        else if (index == 15)
            result = h15;
        else if (index == 16)
            result = h16;
        else if (index == 17)
            result = h17;
        else if (index == 18)
            result = h18;
        else if (index == 19)
            result = h19;
        else if (index == 20)
            result = h20;
        else if (index == 21)
            result = h21;
        else if (index == 22)
            result = h22;
        else if (index == 23)
            result = h23;
        else
            throw new IllegalStateException("Out of bound index : " + index);
        return result;
    }

    /**
     * Cost counterpart of getHourValue with the same 0 to 23 range and the same exception outside
     * it.
     */
    public Double getCost(int index) {
        Double result;
        if (index == 0)
            result = costH0;
        else if (index == 1)
            result = costH1;
        else if (index == 2)
            result = costH2;
        else if (index == 3)
            result = costH3;
        else if (index == 4)
            result = costH4;
        else if (index == 5)
            result = costH5;
        else if (index == 6)
            result = costH6;
        else if (index == 7)
            result = costH7;
        else if (index == 8)
            result = costH8;
        else if (index == 9)
            result = costH9;
        else if (index == 10)
            result = costH10;
        else if (index == 11)
            result = costH11;
        else if (index == 12)
            result = costH12;
        else if (index == 13)
            result = costH13;
        else if (index == 14)
            result = costH14;
        else if (index == 15)
            result = costH15;
        else if (index == 16)
            result = costH16;
        else if (index == 17)
            result = costH17;
        else if (index == 18)
            result = costH18;
        else if (index == 19)
            result = costH19;
        else if (index == 20)
            result = costH20;
        else if (index == 21)
            result = costH21;
        else if (index == 22)
            result = costH22;
        else if (index == 23)
            result = costH23;
        else
            throw new IllegalStateException("Out of bound index : " + index);
        return result;
    }

    public DailyMeasureEnergyHistory() {
    }

    /**
     * Sums consumption from hour 0 up to and including the hour of maximumDate; only HOUR_OF_DAY
     * is read, so the date part is ignored. At 14:30 it adds slots 0 through 14, fifteen values.
     */
    public Double getSumBeforeDate(Calendar maximumDate) {
        Double sum = null;
        // HOUR_OF_DAY runs 0 to 23, so the loop bound never passes the last valid index.
        int maxHour = maximumDate.get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i <= maxHour; i++) {
            Double currentHourValue = getHourValue(i);
            if (currentHourValue != null) {
                if (sum == null)
                    sum = 0.0;
                sum += currentHourValue;
            }
        }
        // Null when every slot in range is null; with default zeros the result is 0.0, not null.
        return sum;
    }

    /**
     * Cost counterpart of getSumBeforeDate with the same inclusive hour bound.
     */
    public Double getCostSumBeforeDate(Calendar maximumDate) {
        Double sum = null;
        int maxHour = maximumDate.get(Calendar.HOUR_OF_DAY);
        // A maxHour of 0 still includes slot 0, so the sum is never taken over an empty range.
        for (int i = 0; i <= maxHour; i++) {
            Double currentHourValue = getCost(i);
            if (currentHourValue != null) {
                if (sum == null)
                    sum = 0.0;
                sum += currentHourValue;
            }
        }
        return sum;
    }

    // Parcelable

    public static final Parcelable.Creator<DailyMeasureEnergyHistory> CREATOR = new Parcelable.Creator<DailyMeasureEnergyHistory>()
    {
        public DailyMeasureEnergyHistory createFromParcel(Parcel in)
        {
            return new DailyMeasureEnergyHistory(in);
        }

        public DailyMeasureEnergyHistory[] newArray(int size)
        {
            return new DailyMeasureEnergyHistory[size];
        }
    };

    /**
     * Write order is the wire format: any field added, removed or moved here needs the same change
     * in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Parent state goes first because the Parcel constructor calls super(in) before reading
        // anything else.
        super.writeToParcel(out, flags);
        out.writeInt(fkServerId);
        // Keys identifying the day and the device property come before the hourly values.
        out.writeString(deviceUrn);
        out.writeInt(devicePropertyId);
        out.writeInt(year);
        out.writeInt(month);
        out.writeInt(day);
        // writeValue records a type tag with each value, which lets a null slot survive the round
        // trip; writeDouble could not carry null.
        out.writeValue(this.h0);
        out.writeValue(this.h1);
        out.writeValue(this.h2);
        out.writeValue(this.h3);
        out.writeValue(this.h4);
        out.writeValue(this.h5);
        out.writeValue(this.h6);
        out.writeValue(this.h7);
        out.writeValue(this.h8);
        out.writeValue(this.h9);
        out.writeValue(this.h10);
        out.writeValue(this.h11);
        out.writeValue(this.h12);
        out.writeValue(this.h13);
        out.writeValue(this.h14);
        out.writeValue(this.h15);
        out.writeValue(this.h16);
        out.writeValue(this.h17);
        out.writeValue(this.h18);
        out.writeValue(this.h19);
        out.writeValue(this.h20);
        out.writeValue(this.h21);
        out.writeValue(this.h22);
        out.writeValue(this.h23);
        // The cost slots follow all 24 consumption slots, in hour order.
        out.writeValue(this.costH0);
        out.writeValue(this.costH1);
        out.writeValue(this.costH2);
        out.writeValue(this.costH3);
        out.writeValue(this.costH4);
        out.writeValue(this.costH5);
        out.writeValue(this.costH6);
        out.writeValue(this.costH7);
        out.writeValue(this.costH8);
        out.writeValue(this.costH9);
        out.writeValue(this.costH10);
        out.writeValue(this.costH11);
        out.writeValue(this.costH12);
        out.writeValue(this.costH13);
        out.writeValue(this.costH14);
        out.writeValue(this.costH15);
        out.writeValue(this.costH16);
        out.writeValue(this.costH17);
        out.writeValue(this.costH18);
        out.writeValue(this.costH19);
        out.writeValue(this.costH20);
        out.writeValue(this.costH21);
        out.writeValue(this.costH22);
        out.writeValue(this.costH23);
        out.writeValue(this.costPerDay);
        out.writeValue(this.consumpPerDay);
        // dayOfYear and absoluteDay are written last, after the daily totals, even though they are
        // declared earlier; the reader keeps this same position.
        out.writeInt(this.dayOfYear);
        out.writeInt(this.absoluteDay);
    }

    /**
     * Field initializers run after super(in) and set every slot to 0.0 before the reads below
     * replace them; fields not read here, such as temporary, keep their initial values.
     */
    protected DailyMeasureEnergyHistory(Parcel in)
    {
        super(in);
        // Keys are read in the same order writeToParcel wrote them: server id, device URN,
        // property id, year, month, day.
        fkServerId = in.readInt();
        deviceUrn = in.readString();
        devicePropertyId = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        // The class loader argument is the one Parcel.readValue needs to resolve the tagged value;
        // the cast holds because writeToParcel only stored Doubles or null here.
        this.h0 = (Double) in.readValue(Double.class.getClassLoader());
        this.h1 = (Double) in.readValue(Double.class.getClassLoader());
        this.h2 = (Double) in.readValue(Double.class.getClassLoader());
        this.h3 = (Double) in.readValue(Double.class.getClassLoader());
        this.h4 = (Double) in.readValue(Double.class.getClassLoader());
        this.h5 = (Double) in.readValue(Double.class.getClassLoader());
        this.h6 = (Double) in.readValue(Double.class.getClassLoader());
        this.h7 = (Double) in.readValue(Double.class.getClassLoader());
        this.h8 = (Double) in.readValue(Double.class.getClassLoader());
        this.h9 = (Double) in.readValue(Double.class.getClassLoader());
        this.h10 = (Double) in.readValue(Double.class.getClassLoader());
        this.h11 = (Double) in.readValue(Double.class.getClassLoader());
        this.h12 = (Double) in.readValue(Double.class.getClassLoader());
        this.h13 = (Double) in.readValue(Double.class.getClassLoader());
        this.h14 = (Double) in.readValue(Double.class.getClassLoader());
        this.h15 = (Double) in.readValue(Double.class.getClassLoader());
        this.h16 = (Double) in.readValue(Double.class.getClassLoader());
        this.h17 = (Double) in.readValue(Double.class.getClassLoader());
        this.h18 = (Double) in.readValue(Double.class.getClassLoader());
        this.h19 = (Double) in.readValue(Double.class.getClassLoader());
        this.h20 = (Double) in.readValue(Double.class.getClassLoader());
        this.h21 = (Double) in.readValue(Double.class.getClassLoader());
        this.h22 = (Double) in.readValue(Double.class.getClassLoader());
        this.h23 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH0 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH1 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH2 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH3 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH4 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH5 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH6 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH7 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH8 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH9 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH10 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH11 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH12 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH13 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH14 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH15 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH16 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH17 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH18 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH19 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH20 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH21 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH22 = (Double) in.readValue(Double.class.getClassLoader());
        this.costH23 = (Double) in.readValue(Double.class.getClassLoader());
        this.costPerDay = (Double) in.readValue(Double.class.getClassLoader());
        this.consumpPerDay = (Double) in.readValue(Double.class.getClassLoader());
        // Read last to mirror the write order.
        this.dayOfYear = in.readInt();
        this.absoluteDay = in.readInt();
    }
}
