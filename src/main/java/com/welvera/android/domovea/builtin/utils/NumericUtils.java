/*
 * Adds and subtracts boxed doubles while tolerating null, NaN and infinity: an invalid operand is
 * left out, and any result that is still invalid becomes 0.
 */
package com.welvera.android.domovea.builtin.utils;

public abstract class NumericUtils {

    private NumericUtils() {}

    public static boolean isValueValid(Double value) {
        return (value != null && !value.isNaN() && !value.isInfinite());
    }

    /**
     * If a is invalid the branch returns b, whether valid or not; a sum that overflows to infinity
     * is also turned into 0 by the last step.
     */
    public static Double sumDoubleLikeSQL(Double a, Double b) {
        Double result;

        if (isValueValid(a)) {
            if (isValueValid(b)) {
                result = a + b;
            } else {
                result = a;
            }
        } else {
            result = b;
        }

        return forceInvalidValueToZero(result);
    }

    public static Double substractDoubleLikeSQL(Double a, Double b) {
        Double result;

        if (isValueValid(a)) {
            if (isValueValid(b)) {
                result = a - b;
            } else {
                result = a;
            }
        } else {
            // With only b valid the result is its negation, so null - 5 gives -5; with both
            // invalid, the final step turns the result into 0.
            if (isValueValid(b)) {
                result = -b;
            } else {
                result = b;
            }
        }

        return forceInvalidValueToZero(result);
    }

    @SuppressWarnings("unused")
    private static Double forceInvalidValueToNaN(Double a) {
        return (isValueValid(a) ? a : Double.NaN);
    }

    private static Double forceInvalidValueToZero(Double a) {
        // Mixing Double and int makes this conditional numeric, so a is unboxed only when valid,
        // hence non-null, and 0 becomes 0.0.
        return (isValueValid(a) ? a : 0);
    }

}
