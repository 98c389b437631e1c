package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UnitUtils {

	/** Zero double value. */
	private static double zero = 0;

	/**
	 * The value is converted to a larger unit first, then rounded and formatted in that unit; a
	 * null unit yields the bare number.
	 */
	public static String formatUnit(Double value, UnitEnum unit) {
		Measure measure = convertToDisplayableUnit(unit, value);
		Double displayedValue = measure.getValue();
		UnitEnum displayedUnit = measure.getUnit();

		BigDecimal val = preprocessValueBeforeFormat(displayedValue, displayedUnit);

		StringBuilder tmp = getFormattedValue(val, displayedUnit);

		if (displayedUnit != null) {
			if (displayedUnit.needSpaceBetweenMeasureAndUnit) {
				tmp.append(' ');
			}

			// Only a unit of exactly the euro sign is swapped for the current house's symbol, and
			// only when that symbol is non-empty.
			final String strUnit = replaceCurrencySymbolIfNeeded(displayedUnit.unit);
			tmp.append(strUnit);
		}

		return tmp.toString();
	}

	/**
	 * Gives the same number as formatUnit without the unit text; the value may be in a converted
	 * unit the caller does not see.
	 */
	public static String formatValue(Double value, UnitEnum unit) {
		Measure measure = convertToDisplayableUnit(unit, value);
		Double displayedValue = measure.getValue();
		UnitEnum displayedUnit = measure.getUnit();

		BigDecimal val = preprocessValueBeforeFormat(displayedValue, displayedUnit);

		StringBuilder tmp = getFormattedValue(val, displayedUnit);
		return tmp.toString();
	}
	
	public static BigDecimal preprocessValueBeforeFormat(Double displayedValue,
			UnitEnum displayedUnit) {
		BigDecimal val;
		{
			int digitsAfterDecimalPoint;
			// Null, NaN and infinite values give null, which formats as the undefined measure.
			if (displayedValue != null && !displayedValue.isNaN() && !displayedValue.isInfinite()) {
				if (displayedUnit != null) {
					digitsAfterDecimalPoint = displayedUnit.digitsAfterDecimalPoint;
				} else {
					digitsAfterDecimalPoint = 1;
				}

				val = new BigDecimal(displayedValue, MathContext.DECIMAL64);

				// Without a unit the value is not rounded here; getFormattedValue still caps it at
				// one fraction digit.
				if (displayedUnit != null) {
					switch (displayedUnit.roundType) {
					case ROUND:
						// HALF_DOWN turns 2.25 with one digit into 2.2; TRUNCATE drops digits, so
						// -1.29 becomes -1.2.
						val = val.setScale(digitsAfterDecimalPoint, RoundingMode.HALF_DOWN);
						break;
					case TRUNCATE:
						val = val.setScale(digitsAfterDecimalPoint, RoundingMode.DOWN);
						break;
					case ROUND_TO_SEMI:
						// Ignores digitsAfterDecimalPoint and keeps only halves: 2.3 becomes 2.5,
						// 2.2 becomes 2.
						val = roundToSemi(val);
						break;
					default:
						throw new IllegalStateException("Not implemented rounding mode "
								+ displayedUnit.roundType);
					}
				}
			} else {
				val = null;
			}
		}
		
		return val;
	}

	/**
	 * @param val
	 *            double to format into string
	 * @param displayedUnit
	 *            unit to format the value into
	 * @return StringBuilder object to build the formatted string
	 */
	private static StringBuilder getFormattedValue(BigDecimal val, UnitEnum displayedUnit) {
		StringBuilder tmp = new StringBuilder();

		if (val == null) {
			tmp.append(MeasureUtils.getUndefinedMeasure(null));
		} else {
			int digitsAfterDecimalPoint;
			if (displayedUnit != null) {
				digitsAfterDecimalPoint = displayedUnit.digitsAfterDecimalPoint;
			} else {
				digitsAfterDecimalPoint = 1;
			}

			// Decimal separator is only shown when there are fraction digits
			final DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setDecimalSeparatorAlwaysShown(false);
			decimalFormat.setMaximumFractionDigits(digitsAfterDecimalPoint);
			// A grouping size of 0 turns off thousands separators, so 12345 stays "12345".
			decimalFormat.setGroupingSize(0);

			// With two digits, 2.5 shows as "2.50" while 2.0 shows as "2".
			if (val.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) != 0) {
				// Non-integer values always show all fraction digits, trailing zeros included
				decimalFormat.setMinimumFractionDigits(digitsAfterDecimalPoint);
			}

			String formattedValue = decimalFormat.format(val);
			// For example, -0.04 without a unit formats as "-0.0" and is shown as "0.0".
			if (val.signum() == -1) {
				// Drop the minus sign when the value is displayed as zero
				final String tmpFormattedValue = formattedValue.replaceAll(",", ".").replaceAll("\u2212", "-");
				if (Double.parseDouble(tmpFormattedValue) == zero) {
					formattedValue = formattedValue.substring(1);
				}
			}
			
			tmp.append(formattedValue);
		}

		return tmp;
	}

	public static String formatUnit(Float value, UnitEnum unit) {
		// Widening keeps float error, e.g. 0.1f becomes 0.10000000149... before rounding.
		return formatUnit(value != null ? new Double(value.floatValue()) : null, unit);
	}

	public static final String formatZeroValueForUnit(UnitEnum unit) {
		return formatUnit(new Float(0f), unit);
	}
	
	public static final String formatNullValueForUnit(UnitEnum unit) {
		// The cast is needed because a bare null would match both the Float and Double overloads.
		return formatUnit((Double) null, unit);
	}

	private static BigDecimal roundToSemi(BigDecimal val) {
		return val.multiply(BigDecimal.valueOf(2))
				.setScale(0, BigDecimal.ROUND_HALF_UP)
				.divide(BigDecimal.valueOf(2));
	}

	/**
	 * Check if current unit has to be changed by a more strength unit due to
	 * displayed value reaches a boundary value for the unit.
	 * <p>
	 * Current tests use the absolute value of the measure because it's important to have the same
	 * behavior if the value is positive or negative.
	 * </p>
	 * Possible type of boundaries :
	 * <li>INCLUDED : if the displayed value ( > ) the maximum accepted value, unit has to be
	 * changed.
	 * <li>EXCLUDED : if the displayed value ( >= ) the maximum accepted value, unit has to be
	 * changed.
	 * 
	 * @param displayedValue
	 *            the current value for the current unit
	 * @param displayedUnit
	 *            the current unit
	 * @return true if the unit has to be changed, false otherwise.
	 */
	private static boolean hasToChangeUnit(Double displayedValue, UnitEnum displayedUnit) {
		boolean changeUnit;

		// We pick the absolute value because we want the same calculation for
		// positive and negative values.
		Double absoluteDisplayedValue = Math.abs(displayedValue.doubleValue());
		final UnitEnum.BoundaryType boundaryType = displayedUnit.boundaryType;
		if (boundaryType == UnitEnum.BoundaryType.INCLUDED) {
			// With maxBoundary 1000, a value of 1000 stays for INCLUDED but changes for EXCLUDED;
			// -1500 changes just like 1500.
			changeUnit = absoluteDisplayedValue > displayedUnit.maxBoundary;
		} else if (boundaryType == UnitEnum.BoundaryType.EXCLUDED) {
			changeUnit = absoluteDisplayedValue >= displayedUnit.maxBoundary;
		} else {
			changeUnit = false;
		}

		return changeUnit;
	}

	/**
	 * Converts the given value & unit in a more displayable value & unit. This method is used in
	 * order to display the most displayable value for a given measure.
	 * 
	 * @param originalUnit
	 *            the unit to convert
	 * @param originalVal
	 *            the value to convert
	 * @return a {@link Measure} which contains the new unit and new value. Both can be null if
	 *         originalUnit or originalVal are null.
	 */
	public static Measure convertToDisplayableUnit(UnitEnum originalUnit, Double originalVal) {
		// Always returns a Measure, even when the value or unit is null.
		return convertToDisplayableUnit(new Measure(originalVal, originalUnit));
	}

	/**
	 * Converts the given measure in a more displayable measure. This method is used in order to
	 * display the most displayable value for a given measure.
	 * 
	 * @param originalUnitAndValue The measure to convert
	 * 
	 * @return a {@link Measure} which contains the new unit and new value, or null if
	 *         originalUnitAndValue is null.
	 * 
	 * @see {@link #convertToDisplayableUnit(UnitEnum, Double)}
	 */
	public static Measure convertToDisplayableUnit(Measure originalUnitAndValue) {
		if (originalUnitAndValue == null) {
			return null;
		}
		
		Double displayedValue = originalUnitAndValue.getValue();
		UnitEnum displayedUnit = originalUnitAndValue.getUnit();
		
		// Units with maxBoundary 0 are never converted; otherwise each step scales and moves on,
		// e.g. 1500 with factor 1000 gives 1.5, until the value fits or no unit follows.
		while (displayedUnit != null && displayedValue != null
				&& displayedUnit.maxBoundary != 0
				&& hasToChangeUnit(displayedValue, displayedUnit)) {
			if (displayedUnit.factorConvert != null) {
				// The factor is truncated to int before dividing; a null factor changes the unit
				// without scaling the value.
				displayedValue = displayedValue / displayedUnit.factorConvert.intValue();
			}

			final int keyOfMoreUnitLinkedId = displayedUnit.keyOfMoreUnitLinked;

			displayedUnit = UnitEnum.getById(keyOfMoreUnitLinkedId);
		}
		
		return new Measure(displayedValue, displayedUnit);
	}

	/**
	 * Return the currency symbol of the current house if the current house is null it will return an empty string.
	 * @return the currency of the current house or an empty string.
	 */
	public static String getCurrencySymbol(){
		// With no current house the symbol is empty, which leaves the unit text unchanged.
		return ServicesContext.getInstance().currentHouse != null
				? ServicesContext.getInstance().currentHouse.currencySymbol : "";
	}

	private static String replaceCurrencySymbolIfNeeded(String value) {
		String server_currency = getCurrencySymbol();

		if ("\u20ac".equals(value) && (!server_currency.equals(""))) {// if we have € and the server currency is different than "" we take it
			value = server_currency;
		}

		return value;
	}

	public static  String getCurrencySymbolPerDay(Context context) {
		// Gives the symbol, "/", then the day symbol; with no current house the result starts with
		// "/".
		return getCurrencySymbol() + "/" + context.getResources().getString(R.string.builtin_day_symbol);
	}

}
