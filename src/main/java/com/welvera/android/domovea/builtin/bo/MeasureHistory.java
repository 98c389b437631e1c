/*
 * Holds one day of measurement history for one device property: an overall min and max plus
 * twenty-four hourly slots h0 to h23, each either a single fixed reading or a min/max pair.
 * getHourValue and setHourValue map an hour index onto those slots, and the aggregation and
 * unit-conversion methods reach all twenty-four through getHourValue. The object travels between
 * Android components as a Parcelable, so the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, after the Entity part. changeUnitIfNeeded converts the stored
 * values in place and records the new unit, so a repeated call does not convert twice.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.utils.ConversionUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class MeasureHistory extends Entity {
    /**
     * Not written to the Parcel, so it is zero after a round trip; the same holds for type (null)
     * and absoluteDay (zero).
     */
    public int fileId;
    public int dayOfYear;
    public MeasureHistoryType type;
    /**
     * Starts true on every new instance, including one rebuilt from a Parcel, because
     * writeToParcel does not write it.
     */
    public boolean temporary = true;

    public int fkServerId;
    public String deviceUrn;
    public int devicePropertyId;
    public int year;
    public int month;
    public int day;
    public int absoluteDay;

    /**
     * The day's stored extremes, kept apart from the hourly slots: getAverage reads these rather
     * than getCalculatedMin/Max, and changeUnitIfNeeded converts them along with the slots. Either
     * may be null.
     */
    public Double min;
    public Double max;
    /**
     * Hourly slots for hours 0 through 23. A null slot means no data for that hour, and the
     * aggregations and the unit conversion skip it. Code reaches the slots by index through
     * getHourValue and setHourValue rather than by field name.
     */
    public HourValue h0;
    public HourValue h1;
    public HourValue h2;
    public HourValue h3;
    public HourValue h4;
    public HourValue h5;
    public HourValue h6;
    public HourValue h7;
    public HourValue h8;
    public HourValue h9;
    public HourValue h10;
    public HourValue h11;
    public HourValue h12;
    public HourValue h13;
    public HourValue h14;
    public HourValue h15;
    public HourValue h16;
    public HourValue h17;
    public HourValue h18;
    public HourValue h19;
    public HourValue h20;
    public HourValue h21;
    public HourValue h22;
    public HourValue h23;

    /**
     * Unit the numeric values are currently expressed in. changeUnitIfNeeded treats null like the
     * metric unit (Celsius or meters per second). It is not parceled, so a copy rebuilt from a
     * Parcel starts again with null.
     */
    private UnitEnum unit = null; //default value of "null" means that unit has be set to metricUnit

    public MeasureHistory() {
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Entity's fields come first
     * through super(in), then this class's fields in the order they were written. Adding, removing
     * or reordering a read here without the matching change in writeToParcel shifts every later
     * read.
     */
    protected MeasureHistory(Parcel in) {
        super(in);
        fkServerId = in.readInt();
        deviceUrn = in.readString();
        devicePropertyId = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        // writeValue records a type tag with the value, so readValue returns the boxed number or
        // null; the cast matches the Double field.
        min = (Double) in.readValue(Float.class.getClassLoader());
        max = (Double) in.readValue(Float.class.getClassLoader());
        // readParcelable yields null for any slot that was written as null, so empty hours stay
        // empty after the round trip.
        h0 = in.readParcelable(HourValue.class.getClassLoader());
        h1 = in.readParcelable(HourValue.class.getClassLoader());
        h2 = in.readParcelable(HourValue.class.getClassLoader());
        h3 = in.readParcelable(HourValue.class.getClassLoader());
        h4 = in.readParcelable(HourValue.class.getClassLoader());
        h5 = in.readParcelable(HourValue.class.getClassLoader());
        h6 = in.readParcelable(HourValue.class.getClassLoader());
        h7 = in.readParcelable(HourValue.class.getClassLoader());
        h8 = in.readParcelable(HourValue.class.getClassLoader());
        h9 = in.readParcelable(HourValue.class.getClassLoader());
        h10 = in.readParcelable(HourValue.class.getClassLoader());
        h11 = in.readParcelable(HourValue.class.getClassLoader());
        h12 = in.readParcelable(HourValue.class.getClassLoader());
        h13 = in.readParcelable(HourValue.class.getClassLoader());
        h14 = in.readParcelable(HourValue.class.getClassLoader());
        h15 = in.readParcelable(HourValue.class.getClassLoader());
        h16 = in.readParcelable(HourValue.class.getClassLoader());
        h17 = in.readParcelable(HourValue.class.getClassLoader());
        h18 = in.readParcelable(HourValue.class.getClassLoader());
        h19 = in.readParcelable(HourValue.class.getClassLoader());
        h20 = in.readParcelable(HourValue.class.getClassLoader());
        h21 = in.readParcelable(HourValue.class.getClassLoader());
        h22 = in.readParcelable(HourValue.class.getClassLoader());
        h23 = in.readParcelable(HourValue.class.getClassLoader());
        // dayOfYear is written last, so it must be read last.
        dayOfYear = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(fkServerId);
        dest.writeString(deviceUrn);
        dest.writeInt(devicePropertyId);
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeValue(min);
        dest.writeValue(max);
        dest.writeParcelable(h0, flags);
        dest.writeParcelable(h1, flags);
        dest.writeParcelable(h2, flags);
        dest.writeParcelable(h3, flags);
        dest.writeParcelable(h4, flags);
        dest.writeParcelable(h5, flags);
        dest.writeParcelable(h6, flags);
        dest.writeParcelable(h7, flags);
        dest.writeParcelable(h8, flags);
        dest.writeParcelable(h9, flags);
        dest.writeParcelable(h10, flags);
        dest.writeParcelable(h11, flags);
        dest.writeParcelable(h12, flags);
        dest.writeParcelable(h13, flags);
        dest.writeParcelable(h14, flags);
        dest.writeParcelable(h15, flags);
        dest.writeParcelable(h16, flags);
        dest.writeParcelable(h17, flags);
        dest.writeParcelable(h18, flags);
        dest.writeParcelable(h19, flags);
        dest.writeParcelable(h20, flags);
        dest.writeParcelable(h21, flags);
        dest.writeParcelable(h22, flags);
        dest.writeParcelable(h23, flags);
        dest.writeInt(dayOfYear);
    }

    /**
     * Scans all 24 slots and returns the lowest per-hour minimum, where a slot's fixed value takes
     * precedence over its min. Null slots and null values are skipped, and the result is null when
     * no hour has a value. Example: h3 fixed 18.0 and h5 min 16.5/max 20.0 give 16.5.
     */
    public Double getCalculatedMin() {
        Double minCandidate = null;
        for (int i = 0; i < 24; i++) {
            HourValue hv = this.getHourValue(i);
            if (hv != null) {
                Double hvMin = (hv.fixed != null ? hv.fixed : hv.min);
                if ((hvMin != null) && ((minCandidate == null) || (hvMin < minCandidate))) {
                    minCandidate = hvMin;
                }
            }
        }
        return minCandidate;
    }

    /**
     * Mirror of getCalculatedMin for the highest value, again preferring fixed over max. With the
     * same example (h3 fixed 18.0, h5 max 20.0) it returns 20.0.
     */
    public Double getCalculatedMax() {
        Double maxCandidate = null;
        for (int i = 0; i < 24; i++) {
            HourValue hv = this.getHourValue(i);
            if (hv != null) {
                Double hvMax = (hv.fixed != null ? hv.fixed : hv.max);
                if ((hvMax != null) && ((maxCandidate == null) || (hvMax > maxCandidate))) {
                    maxCandidate = hvMax;
                }
            }
        }
        return maxCandidate;
    }

    /**
     * Midpoint of the stored min and max fields, not of the hourly slots; it is null unless both
     * are set. Example: min 12.0 and max 20.0 give 16.0.
     */
    public Double getAverage() {
        Double result = null;
        if (this.min != null && this.max != null) {
            result = (this.min + this.max) / 2D;
        }
        return result;
    }

    /**
     * Replaces the slot for the given hour with a new single-reading HourValue. Hours outside 0 to
     * 23 are silently ignored, whereas getHourValue throws for them.
     */
    public void setHourValue(int hour, Double fixed) {
        if (hour == 0) {
            this.h0 = new HourValue(fixed);
        } else if (hour == 1) {
            this.h1 = new HourValue(fixed);
        } else if (hour == 2) {
            this.h2 = new HourValue(fixed);
        } else if (hour == 3) {
            this.h3 = new HourValue(fixed);
        } else if (hour == 4) {
            this.h4 = new HourValue(fixed);
        } else if (hour == 5) {
            this.h5 = new HourValue(fixed);
        } else if (hour == 6) {
            this.h6 = new HourValue(fixed);
        } else if (hour == 7) {
            this.h7 = new HourValue(fixed);
        } else if (hour == 8) {
            this.h8 = new HourValue(fixed);
        } else if (hour == 9) {
            this.h9 = new HourValue(fixed);
        } else if (hour == 10) {
            this.h10 = new HourValue(fixed);
        } else if (hour == 11) {
            this.h11 = new HourValue(fixed);
        } else if (hour == 12) {
            this.h12 = new HourValue(fixed);
        } else if (hour == 13) {
            this.h13 = new HourValue(fixed);
        } else if (hour == 14) {
            this.h14 = new HourValue(fixed);
        } else if (hour == 15) {
            this.h15 = new HourValue(fixed);
        } else if (hour == 16) {
            this.h16 = new HourValue(fixed);
        } else if (hour == 17) {
            this.h17 = new HourValue(fixed);
        } else if (hour == 18) {
            this.h18 = new HourValue(fixed);
        } else if (hour == 19) {
            this.h19 = new HourValue(fixed);
        } else if (hour == 20) {
            this.h20 = new HourValue(fixed);
        } else if (hour == 21) {
            this.h21 = new HourValue(fixed);
        } else if (hour == 22) {
            this.h22 = new HourValue(fixed);
        } else if (hour == 23) {
            this.h23 = new HourValue(fixed);
        }
    }

    /**
     * Same dispatch as the single-value overload, but stores a min/max pair for the hour. The
     * previous HourValue is discarded, not updated.
     */
    public void setHourValue(int hour, Double min, Double max) {
        if (hour == 0) {
            this.h0 = new HourValue(min, max);
        } else if (hour == 1) {
            this.h1 = new HourValue(min, max);
        } else if (hour == 2) {
            this.h2 = new HourValue(min, max);
        } else if (hour == 3) {
            this.h3 = new HourValue(min, max);
        } else if (hour == 4) {
            this.h4 = new HourValue(min, max);
        } else if (hour == 5) {
            this.h5 = new HourValue(min, max);
        } else if (hour == 6) {
            this.h6 = new HourValue(min, max);
        } else if (hour == 7) {
            this.h7 = new HourValue(min, max);
        } else if (hour == 8) {
            this.h8 = new HourValue(min, max);
        } else if (hour == 9) {
            this.h9 = new HourValue(min, max);
        } else if (hour == 10) {
            this.h10 = new HourValue(min, max);
        } else if (hour == 11) {
            this.h11 = new HourValue(min, max);
        } else if (hour == 12) {
            this.h12 = new HourValue(min, max);
        } else if (hour == 13) {
            this.h13 = new HourValue(min, max);
        } else if (hour == 14) {
            this.h14 = new HourValue(min, max);
        } else if (hour == 15) {
            this.h15 = new HourValue(min, max);
        } else if (hour == 16) {
            this.h16 = new HourValue(min, max);
        } else if (hour == 17) {
            this.h17 = new HourValue(min, max);
        } else if (hour == 18) {
            this.h18 = new HourValue(min, max);
        } else if (hour == 19) {
            this.h19 = new HourValue(min, max);
        } else if (hour == 20) {
            this.h20 = new HourValue(min, max);
        } else if (hour == 21) {
            this.h21 = new HourValue(min, max);
        } else if (hour == 22) {
            this.h22 = new HourValue(min, max);
        } else if (hour == 23) {
            this.h23 = new HourValue(min, max);
        }
    }

    /**
     * Returns the slot object itself, not a copy, so callers such as changeUnitIfNeeded can modify
     * it in place. The result is null when that hour has no data.
     */
    public HourValue getHourValue(int index) {
        HourValue result = null;
        if (index == 0) {
            result = h0;
        } else if (index == 1) {
            result = h1;
        } else if (index == 2) {
            result = h2;
        } else if (index == 3) {
            result = h3;
        } else if (index == 4) {
            result = h4;
        } else if (index == 5) {
            result = h5;
        } else if (index == 6) {
            result = h6;
        } else if (index == 7) {
            result = h7;
        } else if (index == 8) {
            result = h8;
        } else if (index == 9) {
            result = h9;
        } else if (index == 10) {
            result = h10;
        } else if (index == 11) {
            result = h11;
        } else if (index == 12) {
            result = h12;
        } else if (index == 13) {
            result = h13;
        } else if (index == 14) {
            result = h14;
        } else if (index == 15) {
            result = h15;
        } else if (index == 16) {
            result = h16;
        } else if (index == 17) {
            result = h17;
        } else if (index == 18) {
            result = h18;
        } else if (index == 19) {
            result = h19;
        } else if (index == 20) {
            result = h20;
        } else if (index == 21) {
            result = h21;
        } else if (index == 22) {
            result = h22;
        } else if (index == 23) {
            result = h23;
        } else {
            // Indices outside 0 to 23 throw, so every loop over hours must stay below 24.
            throw new IllegalStateException("Out of bound index : " + index);
        }
        return result;
    }

    /**
     * Converts the stored min/max and each non-null slot's fixed, min and max in place, then
     * records newUnit. Only two conversions exist: Celsius (or unset) to Fahrenheit, and meters
     * per second (or unset) to kilometers per hour. Any other pair, including a unit already equal
     * to newUnit or a request to go back to metric, leaves everything unchanged, which keeps
     * repeated calls from converting twice.
     */
    public void changeUnitIfNeeded(UnitEnum newUnit) {
        if (
                (this.unit == null || this.unit == UnitEnum.CELSIUS) && (newUnit == UnitEnum.FAHRENHEIT)
        ) {

            // The overall min and max are converted too, so getAverage reports the new unit.
            this.min = ConversionUtils.celciusToFahrenheit(this.min);
            this.max = ConversionUtils.celciusToFahrenheit(this.max);
            for (int i = 0; i < 24; i++) {
                HourValue value = this.getHourValue(i);

                if (value != null) {
                    value.fixed = ConversionUtils.celciusToFahrenheit(value.fixed);
                    value.min = ConversionUtils.celciusToFahrenheit(value.min);
                    value.max = ConversionUtils.celciusToFahrenheit(value.max);
                }
            }
            // Recording the unit stops a second FAHRENHEIT call from converting again. It also
            // stops a later KILOMETER_PER_HOUR request from matching, since the unit is no longer
            // null.
            this.unit = newUnit;
        } else if (
                (this.unit == null || this.unit == UnitEnum.METER_PER_SECOND) && (newUnit == UnitEnum.KILOMETER_PER_HOUR)
        ) {
            this.min = ConversionUtils.meterPerSecondToKilometerPerHour(this.min);
            this.max = ConversionUtils.meterPerSecondToKilometerPerHour(this.max);
            for (int i = 0; i < 24; i++) {
                HourValue value = this.getHourValue(i);

                if (value != null) {
                    value.fixed = ConversionUtils.meterPerSecondToKilometerPerHour(value.fixed);
                    value.min = ConversionUtils.meterPerSecondToKilometerPerHour(value.min);
                    value.max = ConversionUtils.meterPerSecondToKilometerPerHour(value.max);
                }
            }
            this.unit = newUnit;
        }
    }


    /**
     * Factory Android uses to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<MeasureHistory> CREATOR = new Parcelable.Creator<MeasureHistory>() {
        @Override
        public MeasureHistory createFromParcel(Parcel source) {
            return new MeasureHistory(source);
        }

        @Override
        public MeasureHistory[] newArray(int size) {
            return new MeasureHistory[size];
        }

    };
}
