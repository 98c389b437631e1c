/*
 * Pins how the SQL-like sum and subtraction treat null, NaN and infinite operands.
 */
package com.welvera.android.domovea.builtin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumericUtilsTest {

    @Test
    public void sumSkipsInvalidOperandsAsSqlDoes() {
        assertEquals(5.0, NumericUtils.sumDoubleLikeSQL(2.0, 3.0), 0);
        assertEquals(2.0, NumericUtils.sumDoubleLikeSQL(2.0, Double.NaN), 0);
        assertEquals(0.0, NumericUtils.sumDoubleLikeSQL(null, null), 0);
        // Two maximal doubles overflow to infinity when added, and the result comes out as 0.0,
        // like two nulls.
        assertEquals(0.0, NumericUtils.sumDoubleLikeSQL(Double.MAX_VALUE, Double.MAX_VALUE), 0);
    }

    @Test
    public void substractNegatesTheSecondWhenTheFirstIsInvalid() {
        assertEquals(-3.0, NumericUtils.substractDoubleLikeSQL(null, 3.0), 0);
        assertEquals(4.0, NumericUtils.substractDoubleLikeSQL(4.0, null), 0);
        // An infinite first operand with a null second one gives 0.0.
        assertEquals(0.0, NumericUtils.substractDoubleLikeSQL(Double.POSITIVE_INFINITY, null), 0);
    }
}
