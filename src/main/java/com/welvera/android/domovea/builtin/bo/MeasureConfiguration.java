/*
 * getComparisonDate turns the reference type into a concrete date. FIXED and NONE hand back an
 * existing Calendar, while SLIDING shifts a clone of the current date by the configured period.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.Calendar;

/**
 * Configuration des comparaisons de mesures.
 */
public class MeasureConfiguration {
    public int id;
    public ComparisonModeEnum mode = ComparisonModeEnum.NONE;
    public ReferenceTypeEnum referenceType = ReferenceTypeEnum.NONE;
    public SlidingDayTypeEnum slidingDayType;
    public Calendar fixedDate;
    public DataObject comparisonDevice1;
    public DataObject comparisonDevice2;
    public Integer comparisonPropertyId1;
    public Integer comparisonPropertyId2;
    public int slidingDays;
    public boolean alignDays;

    /**
     * FIXED returns the fixedDate field itself and NONE returns currentDate itself, so a caller
     * that changes the result changes those objects. SLIDING works on a clone. SLIDING without a
     * slidingDayType, or a null referenceType, returns null.
     */
    public Calendar getComparisonDate(Calendar currentDate) {
        Calendar comparisonDate;

        if (referenceType == ReferenceTypeEnum.FIXED) {
            comparisonDate = fixedDate;
        } else if (referenceType == ReferenceTypeEnum.NONE) {
            comparisonDate = currentDate;
        } else {
            if (referenceType == ReferenceTypeEnum.SLIDING && slidingDayType != null) {
                comparisonDate = (Calendar) currentDate.clone();
                switch (slidingDayType) {
                    case DAY:
                        comparisonDate.add(Calendar.DAY_OF_YEAR, -1);
                        break;
                    case WEEK:
                        comparisonDate.add(Calendar.WEEK_OF_YEAR, -1);
                        break;
                    case MONTH:
                        // MONTH and YEAR step back whole weeks, 4 and 52, that is 28 and 364 days,
                        // so the result falls on the same weekday as currentDate.
                        comparisonDate.add(Calendar.WEEK_OF_YEAR, -4);
                        break;
                    case YEAR:
                        comparisonDate.add(Calendar.WEEK_OF_YEAR, -52);
                        break;
                    case CUSTOM:
                        // Example: slidingDays of 10 on day 15 of a month gives day 5.
                        comparisonDate.add(Calendar.DAY_OF_YEAR, -slidingDays);
                        break;
                }
            } else {
                comparisonDate = null;
            }
        }
        return comparisonDate;
    }
}
