/*
 * An on-screen numeric keypad that edits a signed decimal value in a TextView, bounded by the min
 * and max of a DataFormatEnum and limited in decimals by a RoundModeEnum. Digit and point keys go
 * to numberTyped, which replaces a leading "0" or "-0", ignores a second point and stops at the
 * round mode's digit count. Each accepted key then runs controlMinMax and controlPointButton.
 * controlMinMax clamps a value past a bound to that bound, formatted by floor, and locks the digit
 * keys. The sign key flips the minus and re-checks the bounds. init stores the format and round
 * mode that every later check reads, and it needs a non-null format.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataFormatEnum;
import com.welvera.android.domovea.builtin.bo.RoundModeEnum;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberKeyboardView extends FrameLayout {

	// ===========================================================
	// Fields
	// ===========================================================

	private TextView valueTextView;
	private TextView unitTextView;

	private Button oneButton, twoButton, threeButton;
	private Button fourButton, fiveButton, sixButton;
	private Button sevenButton, eightButton, nineButton;
	/**
	 * The sign key; it calls changeSign, and init enables it only when format.min is negative.
	 */
	private Button zeroButton, clearButton, pointButton, plusButton;
	private Button sendButton;

	/**
	 * Holds min and max; while it is null, controlMinMax skips every bound check.
	 */
	private DataFormatEnum format;

	/**
	 * Supplies the decimal limit through digits. UNIT disables the point key. A null value allows
	 * any number of decimals and leaves the point key's state unchanged.
	 */
	private RoundModeEnum roundMode;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NumberKeyboardView(Context context) {
		super(context);
		this.initView();
	}

	public NumberKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public NumberKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	private void initView() {

		// Inflated without a parent and then attached with addView at the end of initView.
		View content = LayoutInflater.from(this.getContext()).inflate(
				R.layout.builtin_common_number_keyboard_view, null);

		this.valueTextView = (TextView) content.findViewById(R.id.value);
		this.unitTextView = (TextView) content.findViewById(R.id.unit);

		this.oneButton = (Button) content.findViewById(R.id.button_1);
		this.twoButton = (Button) content.findViewById(R.id.button_2);
		this.threeButton = (Button) content.findViewById(R.id.button_3);

		this.fourButton = (Button) content.findViewById(R.id.button_4);
		this.fiveButton = (Button) content.findViewById(R.id.button_5);
		this.sixButton = (Button) content.findViewById(R.id.button_6);

		this.sevenButton = (Button) content.findViewById(R.id.button_7);
		this.eightButton = (Button) content.findViewById(R.id.button_8);
		this.nineButton = (Button) content.findViewById(R.id.button_9);

		this.zeroButton = (Button) content.findViewById(R.id.button_0);
		this.plusButton = (Button) content.findViewById(R.id.button_plus);
		this.pointButton = (Button) content.findViewById(R.id.button_point);
		this.clearButton = (Button) content.findViewById(R.id.button_clear);
		this.sendButton = (Button) content.findViewById(R.id.button_send);

		// setup btn callbacks
		this.oneButton.setOnClickListener(new NumberClickListener("1"));
		this.twoButton.setOnClickListener(new NumberClickListener("2"));
		this.threeButton.setOnClickListener(new NumberClickListener("3"));

		this.fourButton.setOnClickListener(new NumberClickListener("4"));
		this.fiveButton.setOnClickListener(new NumberClickListener("5"));
		this.sixButton.setOnClickListener(new NumberClickListener("6"));

		this.sevenButton.setOnClickListener(new NumberClickListener("7"));
		this.eightButton.setOnClickListener(new NumberClickListener("8"));
		this.nineButton.setOnClickListener(new NumberClickListener("9"));
		this.zeroButton.setOnClickListener(new NumberClickListener("0"));

		this.pointButton.setOnClickListener(new NumberClickListener("."));
		this.clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to "0" and unlocks the digit keys without a bound check.
				NumberKeyboardView.this.valueTextView.setText("0");

				NumberKeyboardView.this.controlPointButton();
				NumberKeyboardView.this.setButtonEnabled(true);
			}
		});
		// The sign key does not go through numberTyped; changeSign edits the text directly.
		this.plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberKeyboardView.this.changeSign();
			}
		});

		this.addView(content);
	}

	// ////////////////////////////////////////////
	// Public Methods
	// ////////////////////////////////////////////
	/**
	 * Initialize the Keyboard value and display unit
	 * 
	 * @param value
	 * @param unit
	 * @param format
	 * @param roundMode
	 */
	public void init(String value, String unit, DataFormatEnum format,
			RoundModeEnum roundMode) {

		// The value is shown as given; it is not checked against the bounds until the next key
		// press.
		if (value == null || value.length() == 0)
			this.valueTextView.setText("0");
		else
			this.valueTextView.setText(value);

		if (unit == null || unit.length() == 0) {
			this.unitTextView.setText("");
			this.unitTextView.setVisibility(View.GONE);
		} else {
			this.unitTextView.setText(unit);
			this.unitTextView.setVisibility(View.VISIBLE);
		}

		this.format = format;
		this.roundMode = roundMode;

		// The point key is enabled for every round mode except UNIT, null included.
		this.pointButton
				.setEnabled(this.roundMode != RoundModeEnum.UNIT);
		// the sign can only be changed if negative values are allowed
		this.plusButton.setEnabled(this.format.min < 0);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void numberTyped(String type) {
		// Cases: if the text is "0" or "-0", another 0 is ignored, a point gives "0.", and other
		// digits replace the zero but keep the sign ("-0" then 4 gives "-4"). Otherwise a second
		// point is ignored, and a digit after the point is added only while the decimal count is
		// below roundMode.digits.
		String text = this.valueTextView.getText().toString();

		if (text.equals("0") || text.equals("-0")) {
			if (type.equals("0"))
				return;
			else if (type.equals("."))
				this.appendText(type);
			else if (text.equals("0"))
				this.setText(type); // remove 0
			else
				this.setText("-" + type); // remove -0
		} else {
			if (text.contains(".")) {
				if (type.equals(".")) {
					return; // nothing to do
				} else {
					// For "7.125", indexOf gives 1 and length gives 5, so 5 - 1 - 1 = 3 decimals
					// are already typed.
					int decimalCount = text.length() - text.indexOf(".") - 1;

					if (this.roundMode == null
							|| decimalCount < this.roundMode.digits) {
						// With digits 2 and the text "7.1", the digit is added and 1 + 1 == 2
						// locks the keys. This runs after appendText's own checks, so the lock is
						// the final state.
						this.appendText(type);

						// disable if we reached maximum number of decimal
						if (this.roundMode != null
								&& decimalCount + 1 == this.roundMode.digits)
							this.setButtonEnabled(false);
					}
				}
			} else
				this.appendText(type);
		}

	}

	private void appendText(String type) {
		this.valueTextView.append(type);
		this.controlMinMax();
		this.controlPointButton();
	}

	private void setText(String type) {
		this.valueTextView.setText(type);
		this.controlMinMax();
		this.controlPointButton();
	}

	/**
	 * Flips the sign, for example "12" becomes "-12". With min -10, controlMinMax then clamps that
	 * to "-10" and locks the digit keys.
	 */
	private void changeSign() {
		String text = this.valueTextView.getText().toString();

		if (text.contains("-"))
			this.valueTextView.setText(text.substring(1));
		else
			this.valueTextView.setText("-" + text);

		this.controlMinMax();
	}

	/**
	 * No listener is attached here; the caller wires the send action and reads getValueTextView.
	 */
	public Button getSendButton() {
		return this.sendButton;
	}

	public TextView getValueTextView() {
		return this.valueTextView;
	}

	/**
	 * truncate below digit value; a minimum is rounded up so that it stays in range
	 */
	private String floor(double d) {

		// A null roundMode keeps every decimal of the bound; this runs whenever controlMinMax
		// clamps a value to a bound.
		if (this.roundMode == null)
			return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		// Worked case with 1 digit: min -2.55 rounds up to "-2.5" and max 2.55 rounds down to
		// "2.5". English symbols keep "." as the separator, and grouping commas are stripped.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(this.roundMode.digits);
		nf.setRoundingMode(d == this.format.min ? RoundingMode.CEILING : RoundingMode.FLOOR);
		return nf.format(d).replace(",", "");
	}

	private void controlMinMax() {

		if (this.format != null) {
			try {
				// A positive value under the minimum is kept, for example "5" with min 10. Only
				// negative values are clamped to the minimum.
				double newValue = Double.parseDouble(this.valueTextView
						.getText().toString());

				// Values past a bound that more digits would only push further out are clamped: with
				// max 50, typing "55" shows "50" and locks the digits.
				if (newValue < this.format.min && newValue < 0) {
					// For example, with min -10, typing "-15" shows "-10" and locks the digit
					// keys.
					this.valueTextView.setText(this.floor(this.format.min));

					// disable buttons
					this.setButtonEnabled(false);
				} else if (newValue > this.format.max) {
					this.valueTextView.setText(this.floor(this.format.max));

					// disable buttons
					this.setButtonEnabled(false);
				} else {
					// Values strictly inside the range leave the digits as they are; only an exact
					// hit (as a double) on a bound that further digits would pass locks them.
					if ((newValue == this.format.min && newValue < 0)
							|| newValue == this.format.max)
						this.setButtonEnabled(false);
				}
			} catch (NumberFormatException e) {
				// Text that does not parse, such as a non-numeric value passed to init, surfaces
				// as IllegalStateException on the next key press.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * With a null round mode the point key keeps whatever state it already has.
	 */
	private void controlPointButton() {

		if (this.roundMode != null) {
			if (this.roundMode == RoundModeEnum.UNIT) {
				this.pointButton.setEnabled(false);
			} else {
				String currentValue = this.valueTextView.getText().toString();

				// enabled if there is no . yet
				this.pointButton.setEnabled(!currentValue.contains("."));
			}
		}
	}

	/**
	 * Locks or unlocks the ten digit keys. On unlock the point key follows controlPointButton; on
	 * lock it is always disabled. The sign, clear and send keys are not changed here.
	 */
	private void setButtonEnabled(boolean enabled) {

		this.oneButton.setEnabled(enabled);
		this.twoButton.setEnabled(enabled);
		this.threeButton.setEnabled(enabled);
		this.fourButton.setEnabled(enabled);
		this.fiveButton.setEnabled(enabled);
		this.sixButton.setEnabled(enabled);
		this.sevenButton.setEnabled(enabled);
		this.eightButton.setEnabled(enabled);
		this.nineButton.setEnabled(enabled);
		this.zeroButton.setEnabled(enabled);

		if (enabled) {
			// we set the point button
			this.controlPointButton();
		} else
			this.pointButton.setEnabled(false);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	private class NumberClickListener implements OnClickListener {

		private final String value;

		/**
		 * Each key holds its own character and forwards it to numberTyped on click.
		 */
		public NumberClickListener(String value) {
			this.value = value;
		}

		@Override
		public void onClick(View v) {
			NumberKeyboardView.this.numberTyped(this.value);
		}
	}

}
