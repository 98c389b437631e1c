/*
 * Collects EnergySynthesis entries for one gathering type, plus a running total and a running
 * global summary built by adding entries field by field. Entries go into the data list through
 * addEnergySynthesis, which drops those without any usable number. Separate calls fold entries
 * into the total or global sum, and the list can then be sorted by description or by cost.
 * Parceling writes the type, the list, the total and the global in that order, and the private
 * constructor reads them back in the same order.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.utils.NumericUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GatheringEnergySynthesis implements Parcelable {

    public static final Creator<GatheringEnergySynthesis> CREATOR = new Creator<GatheringEnergySynthesis>() {
        @Override
        public GatheringEnergySynthesis createFromParcel(Parcel source) {
            return new GatheringEnergySynthesis(source);
        }

        @Override
        public GatheringEnergySynthesis[] newArray(int size) {
            return new GatheringEnergySynthesis[size];
        }
    };
    /**
     * Sets the initial capacity of the data list through getMaxElement.
     */
    private GatheringEnergyTypeEnum type;
    /**
     * Stays null until the first addEnergySynthesis call, so getData can return null. After a
     * parcel round-trip it is always a list, possibly empty.
     */
    private List<EnergySynthesis> data;
    private EnergySynthesis total;
    private EnergySynthesis global;

    public GatheringEnergySynthesis(GatheringEnergyTypeEnum type) {
        this.type = type;
    }

    /**
     * The list is created on the first call even if that entry is then rejected.
     */
    public void addEnergySynthesis(EnergySynthesis energySynthesis) {
        if (data == null) {
            data = new ArrayList<EnergySynthesis>(type.getMaxElement());
        }

        // An entry is kept only if its consumption, its cost or its trend is non-null and not NaN;
        // Double.equals treats NaN as equal to NaN, so the NaN check works. For example, an entry
        // with NaN consumption and a cost of 3.2 is kept.
        if (energySynthesis != null && (energySynthesis.getConsumption().getValue() != null && !energySynthesis.getConsumption().getValue().equals(Double.NaN)
                || energySynthesis.getCost() != null && !energySynthesis.getCost().equals(Double.NaN) || energySynthesis.getTrend().getValue() != null && !energySynthesis.getTrend().getValue().equals(Double.NaN))) {
            data.add(energySynthesis);
        }
    }


    public EnergySynthesis getGlobal() {
        return global;
    }


    public EnergySynthesis getTotal() {
        return total;
    }

    public List<EnergySynthesis> getData() {
        return data;
    }

    public GatheringEnergyTypeEnum getType() {
        return type;
    }

    public void setGlobal(EnergySynthesis global) {
        this.global = global;
    }

    public void setTotal(EnergySynthesis total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeList(data);
        dest.writeParcelable(total, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(global, 2);
    }

    /**
     * The list must exist before readList, because readList appends into the list it is given.
     */
    private GatheringEnergySynthesis(Parcel in) {
        data = new ArrayList<EnergySynthesis>();
        this.type = (GatheringEnergyTypeEnum) in.readSerializable();
        in.readList(this.data, EnergySynthesis.class.getClassLoader());
        this.total = in.readParcelable(EnergySynthesis.class.getClassLoader());
        this.global = in.readParcelable(EnergySynthesis.class.getClassLoader());
    }


    /**
     * The first call copies the entry's values into new Measures in the given unit. Later calls
     * replace the total with the sum of the old total and the entry. synthesis must be non-null.
     */
    public void addEnergySynthesisToTotal(EnergySynthesis synthesis, UnitEnum unit) {
        String description = "totalgatheringSynthesis";
        if (getTotal() == null) {
            setTotal(new EnergySynthesis(description, synthesis.getCost(), new Measure(synthesis.getConsumption().getValue(), unit), new Measure(synthesis.getPreviousConsumption().getValue(), unit)));
        } else {
            setTotal(addEnergySynthesis(getTotal(), synthesis, unit, description));
        }
    }

    /**
     * Same pattern as the total, but kept in the separate global slot under its own description.
     */
    public void addEnergySynthesisToGlobal(EnergySynthesis synthesis, UnitEnum unitEnum) {
        String description = "globalgatheringSynthesis";

        if (getGlobal() == null) {
            setGlobal(new EnergySynthesis(description, synthesis.getCost(), new Measure(synthesis.getConsumption().getValue(), unitEnum), new Measure(synthesis.getPreviousConsumption().getValue(), unitEnum)));
        } else {
            setGlobal(addEnergySynthesis(getGlobal(), synthesis, unitEnum, description));
        }
    }


    /**
     * Each of cost, consumption and previous consumption is combined with
     * NumericUtils.sumDoubleLikeSQL. The result takes the given unit and description rather than
     * those of either input.
     */
    private EnergySynthesis addEnergySynthesis(EnergySynthesis a, EnergySynthesis b, UnitEnum unit, String description) {

        Double sumCost = NumericUtils.sumDoubleLikeSQL(a.getCost(), b.getCost());
        Double sumConsumption = NumericUtils.sumDoubleLikeSQL(a.getConsumption().getValue(), b.getConsumption().getValue());
        Double sumPreviousConsumption = NumericUtils.sumDoubleLikeSQL(a.getPreviousConsumption().getValue(), b.getPreviousConsumption().getValue());

        return new EnergySynthesis(description, sumCost, new Measure(sumConsumption, unit), new Measure(sumPreviousConsumption, unit));
    }


    /**
     * Ascending String.compareTo order on the descriptions, which is case-sensitive.
     */
    public void orderDatasByDescription() {
        if (data != null && data.size() > 0) {
            Collections.sort(data, new Comparator<EnergySynthesis>() {
                @Override
                public int compare(EnergySynthesis lhs, EnergySynthesis rhs) {
                    return lhs.getDescription().compareTo(rhs.getDescription());
                }
            });
        }
    }

    /**
     * Highest cost first, with ties broken by higher consumption. For example, (cost 5,
     * consumption 10), (5, 30) and (2, 50) sort to (5, 30), (5, 10), (2, 50).
     */
    public void orderDatasByPrice() {
        if (data != null && data.size() > 0) {
            Collections.sort(data, new Comparator<EnergySynthesis>() {
                @Override
                public int compare(EnergySynthesis lhs, EnergySynthesis rhs) {
                    int comparison = rhs.getCost().compareTo(lhs.getCost());
                    if (comparison == 0)
                        comparison = rhs.getConsumption().getValue().compareTo(lhs.getConsumption().getValue());

                    return comparison;
                }
            });
        }
    }

}
