/*
 * Parcelable summary of one energy entry: a description, a cost, and the current and previous
 * consumption measures, all fixed at construction. From the two consumptions it derives a
 * percentage trend. writeToParcel writes description, cost, consumption and previousConsumption in
 * that order, and the private Parcel constructor must read them back in the same order.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.utils.NumericUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class EnergySynthesis implements Parcelable {

    public static final Creator<EnergySynthesis> CREATOR = new Creator<EnergySynthesis>() {
        @Override
        public EnergySynthesis createFromParcel(Parcel source) {
            return new EnergySynthesis(source);
        }

        @Override
        public EnergySynthesis[] newArray(int size) {
            return new EnergySynthesis[size];
        }
    };
    private final String description;
    private final Double cost;
    private final Measure consumption;
    private final Measure previousConsumption;


    public EnergySynthesis(String description, Double cost, Measure consumption, Measure previousConsumption) {
        super();
        this.description = description;
        this.cost = cost;
        this.consumption = consumption;
        this.previousConsumption = previousConsumption;
    }

    public Double getCost() {
        return cost;
    }


    public String getDescription() {
        return description;
    }


    /**
     * The trend is the percentage change from the previous consumption. For example, 120 now and
     * 100 before give (120 - 100) * 100 / 100 = 20%. If either value fails
     * NumericUtils.isValueValid, a NaN percentage is returned.
     */
    public Measure getTrend() {
        Measure measure;

        if (NumericUtils.isValueValid(consumption.getValue()) && NumericUtils.isValueValid(previousConsumption.getValue())) {
            double trend = (consumption.getValue() - previousConsumption.getValue()) * 100 / previousConsumption.getValue();

            measure = new Measure(trend, UnitEnum.PERCENTAGE);
        } else {
            measure = new Measure(Double.NaN, UnitEnum.PERCENTAGE);
        }
        return measure;

    }

    public Measure getConsumption() {
        return consumption;
    }

    public Measure getPreviousConsumption() {
        return previousConsumption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        // writeDouble takes a primitive, so the boxed cost is unboxed here and must be non-null
        // whenever the object is parceled.
        dest.writeDouble(cost);
        dest.writeParcelable(consumption, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(previousConsumption, 2);
    }

    private EnergySynthesis(Parcel in) {
        this.description = in.readString();
        this.cost = in.readDouble();
        this.consumption = in.readParcelable(Measure.class.getClassLoader());
        this.previousConsumption = in.readParcelable(Measure.class.getClassLoader());
    }

    /**
     * True only when both the consumption value and the cost are invalid; one valid field is
     * enough to make this false.
     */
    public boolean isNaN() {
        return !NumericUtils.isValueValid(consumption.getValue()) && !NumericUtils.isValueValid(cost);
    }
}
