package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * A value with its unit (a consumption, a trend in percent...); either may be null.
 */
public class Measure implements Parcelable {

    private final Double value;
    private final UnitEnum unit;

    public Measure(Double value, UnitEnum unit) {
        this.value = value;
        this.unit = unit;
    }

    protected Measure(Parcel in) {
        this.value = (Double) in.readValue(Double.class.getClassLoader());
        String unitName = in.readString();
        this.unit = null != unitName ? UnitEnum.valueOf(unitName) : null;
    }

    public Double getValue() {
        return value;
    }

    public UnitEnum getUnit() {
        return unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
        dest.writeString(null != unit ? unit.name() : null);
    }

    public static final Parcelable.Creator<Measure> CREATOR = new Parcelable.Creator<Measure>() {
        @Override
        public Measure createFromParcel(Parcel source) {
            return new Measure(source);
        }

        @Override
        public Measure[] newArray(int size) {
            return new Measure[size];
        }
    };
}
