/*
 * An hourly value that is either one fixed number or a min and max range, and can be passed
 * through a Parcel.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class HourValue implements Parcelable, Cloneable {

	public Double fixed;
	public Double min;
	public Double max;
	
	/**
	 * Fixed form: min and max stay null.
	 */
	public HourValue(Double fixed) {
		super();
		this.fixed = fixed;
		this.min = null;
		this.max = null;
	}
	
	/**
	 * Range form: fixed stays null, so callers tell the two forms apart by which fields are null.
	 */
	public HourValue(Double min, Double max) {
		super();
		this.fixed = null;
		this.min = min;
		this.max = max;
	}
	
	public HourValue(Parcel in) {
		this.fixed = (Double)in.readValue(Float.class.getClassLoader());
		this.min = (Double)in.readValue(Float.class.getClassLoader());
		this.max = (Double)in.readValue(Float.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue tags each value with its type, so null fields survive the trip; the Parcel
	 * constructor reads the three values back in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.fixed);
		dest.writeValue(this.min);
		dest.writeValue(this.max);
	}
	
    public static final Parcelable.Creator<HourValue> CREATOR = new Parcelable.Creator<HourValue>() {
        public HourValue createFromParcel(Parcel in) {
            return new HourValue(in);
        }

        public HourValue[] newArray(int size) {
            return new HourValue[size];
        }
    };

}
