/*
 * An on-screen numeric keypad that edits a decimal value shown in a TextView, with an optional
 * unit label, an optional upper bound and an optional limit on decimal digits. Digit and point
 * keys go to numberTyped, which replaces a leading "0" or "-0", ignores a second point and stops
 * adding decimals at the limit. Every accepted key then passes through appendText or setText.
 * Those run controlMinMax, which clamps a value above the maximum to the floored maximum and locks
 * the digit keys, and controlPointButton, which keeps the point enabled only while decimals are
 * allowed and none is typed yet. The back and clear keys delete or reset and then unlock the keys.
 * init sets the start value, unit, bound and limit; until it runs, no bound applies. The caller
 * reads the result through the exposed send button and value view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberEnergyKeyboardView extends FrameLayout {

	// ===========================================================
	// Fields
	// ===========================================================

	private TextView valueTextView;
	private TextView unitTextView;

	private Button oneButton, twoButton, threeButton;
	private Button fourButton, fiveButton, sixButton;
	private Button sevenButton, eightButton, nineButton;
	private Button zeroButton, clearButton, pointButton;

	private Button sendButton;
	private ImageButton backButton;

	/**
	 * The upper bound applied by controlMinMax; null means no bound. No lower bound is checked
	 * anywhere in this view.
	 */
	private Double maxValue;
	/**
	 * The decimal-digit limit; null or below 1 hides and disables the point key, and makes floor
	 * drop every decimal.
	 */
	private Integer maxDecimals;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NumberEnergyKeyboardView(Context context) {
		super(context);
		this.initView();
	}

	public NumberEnergyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public NumberEnergyKeyboardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	private void initView() {

		// Inflated without a parent and attached with addView at the end of initView, so the
		// layout's root becomes a child of this FrameLayout.
		View content = LayoutInflater.from(this.getContext()).inflate(
				R.layout.builtin_common_number_keyboard_energy_view, null);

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
		this.pointButton = (Button) content.findViewById(R.id.button_point);
		this.clearButton = (Button) content.findViewById(R.id.button_clear);
		this.backButton = (ImageButton) content.findViewById(R.id.button_back);
		this.sendButton = (Button) content.findViewById(R.id.validate_button);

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

		// The point key goes through the same path as the digits; numberTyped handles "." as its
		// own case.
		this.pointButton.setOnClickListener(new NumberClickListener("."));
		this.backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the last character; Math.max keeps substring valid on empty text. An empty
				// result or a lone "-" falls back to "0", so "-5" turns into "-" and then into
				// "0".
				String text = NumberEnergyKeyboardView.this.valueTextView
						.getText().toString();

				// we remove the last character
				text = text.substring(0, Math.max(text.length() - 1, 0));

				if (text.length() == 0 || text.equals("-"))
					text = "0";

				// The keys are unlocked before the checks so that deleting below a reached decimal
				// limit frees them; controlMinMax locks them again if the value is still above the
				// maximum.
				NumberEnergyKeyboardView.this.valueTextView.setText(text);

				// enable buttons
				NumberEnergyKeyboardView.this.setButtonEnabled(true);

				// update point btn
				NumberEnergyKeyboardView.this.controlPointButton();

				// update min max
				NumberEnergyKeyboardView.this.controlMinMax();
			}
		});
		this.clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to "0" and unlocks every digit key without running controlMinMax.
				NumberEnergyKeyboardView.this.valueTextView.setText("0");

				NumberEnergyKeyboardView.this.controlPointButton();
				NumberEnergyKeyboardView.this.setButtonEnabled(true);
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
	 * @param max
	 * @param maxNumberOfDecimal
	 */
	public void init(String value, String unit, Double max,
			Integer maxNumberOfDecimal) {

		// A null or empty value starts at "0". Commas become points so that a value such as "12,5"
		// parses in controlMinMax.
		if (value == null || value.length() == 0)
			this.valueTextView.setText("0");
		else
			this.valueTextView.setText(value.toString().replace(",", "."));

		// With no unit, the label is removed from the layout (GONE), not just hidden.
		if (unit == null || unit.length() == 0) {
			this.unitTextView.setText("");
			this.unitTextView.setVisibility(View.GONE);
		} else {
			this.unitTextView.setText(unit);
			this.unitTextView.setVisibility(View.VISIBLE);
		}

		this.maxValue = max;
		this.maxDecimals = maxNumberOfDecimal;

		// INVISIBLE keeps the point key's space in the grid; controlPointButton also keeps it
		// disabled.
		if (maxNumberOfDecimal == null || maxNumberOfDecimal < 1)
			this.pointButton.setVisibility(View.INVISIBLE);
		else
			this.pointButton.setVisibility(View.VISIBLE);

		// Only the point key state is refreshed; the start value is not checked against the
		// maximum here.
		this.controlPointButton();
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void numberTyped(String type) {
		// Cases: if the text is "0" or "-0", another 0 is ignored, a point gives "0.", and any
		// other digit replaces the zero but keeps the sign ("-0" then 7 gives "-7"). Otherwise a
		// second point is ignored, and a digit after the point is added only while fewer than
		// maxDecimals decimals exist.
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
					// The number of digits after the point: for "3.25", indexOf gives 1 and length
					// gives 4, so 4 - 1 - 1 = 2.
					int decimalCount = text.length() - text.indexOf(".") - 1;

					if (this.maxDecimals == null
							|| decimalCount < this.maxDecimals) {
						// With maxDecimals 2 and the text "3.2", decimalCount is 1, so the digit
						// is added and 1 + 1 == 2 locks the keys. The lock comes after appendText,
						// whose controlMinMax may have just unlocked them.
						this.appendText(type);

						// disable if we reached maximum number of decimal
						if (this.maxDecimals != null
								&& decimalCount + 1 == this.maxDecimals)
							this.setButtonEnabled(false);
					}
				}
			} else
				this.appendText(type);
		}

	}

	/**
	 * The bound check runs before the point check so that a clamped value updates the point key
	 * too.
	 */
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

	private void changeSign() {
		String text = this.valueTextView.getText().toString();

		if (text.contains("-"))
			this.valueTextView.setText(text.substring(1));
		else
			this.valueTextView.setText("-" + text);

		this.controlMinMax();
	}

	/**
	 * No listener is attached here; the caller wires the send action and reads the value through
	 * getValueTextView.
	 */
	public Button getSendButton() {
		return this.sendButton;
	}

	public TextView getValueTextView() {
		return this.valueTextView;
	}

	/**
	 * Worked case: with max 99.5 and no decimals allowed, typing "100" shows "99" (FLOOR at 0
	 * digits) and locks the digit keys. With a limit of 1 it shows "99.5". Text that does not
	 * parse as a double is rethrown as IllegalStateException.
	 */
	private void controlMinMax() {

		Double max = this.maxValue;
		if (max != null) {

			try {
				double newValue = Double.parseDouble(this.valueTextView
						.getText().toString());

				if (newValue > this.maxValue) {
					this.valueTextView.setText(this.floor(this.maxValue));

					// disable buttons
					this.setButtonEnabled(false);
				} else {
					// Unlocks the keys once the value is back under the bound, for example after
					// back removes a digit.
					this.setButtonEnabled(true);
				}

			} catch (NumberFormatException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * truncate below digit value
	 */
	private String floor(double d) {

		// English symbols keep "." as the decimal separator. FLOOR rounds toward negative
		// infinity, so 12.79 with 1 decimal gives "12.7". Grouping commas are stripped, so 1234.5
		// yields "1234.5" and not "1,234.5".
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits((this.maxDecimals != null && this.maxDecimals >= 1) ? this.maxDecimals
				: 0);
		nf.setRoundingMode(RoundingMode.FLOOR);
		return nf.format(d).replace(",", "");
	}

	/**
	 * The point key is usable only when decimals are allowed and the text has no point yet.
	 */
	private void controlPointButton() {

		if (this.maxDecimals == null || this.maxDecimals < 1) {
			// no decimal
			this.pointButton.setEnabled(false);
		} else {
			String currentValue = this.valueTextView.getText().toString();

			// enabled if there is no . yet
			this.pointButton.setEnabled(!currentValue.contains("."));
		}
	}

	/**
	 * Locks or unlocks the ten digit keys. On unlock the point key follows controlPointButton; on
	 * lock it is always disabled. The clear, back and send keys are never changed here.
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
			NumberEnergyKeyboardView.this.numberTyped(this.value);
		}
	}

}
