/*
 * Provides a PIN-style keypad that collects exactly four digits. Every constructor inflates the
 * same layout, caches the display, error and button views, and attaches a listener to each button.
 * Digits are appended until the text reaches four characters. At that point the digit keys are
 * disabled and OK is enabled, and Clear reverses this. The caller reads the entry through
 * getValueTextView, attaches its own action to the OK button from getSendButton, and may call
 * showErrorMessage, which stays shown until Clear is pressed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * NumberCodeKeyboardView.
 */
public class NumberCodeKeyboardView extends FrameLayout {
	/**
	 * Holds the digits typed so far. Callers read the entered code from here.
	 */
	private TextView valueTextView;

	/**
	 * Hidden except after showErrorMessage, when it takes the place of the value.
	 */
	private TextView errorTextView;

	private Button oneButton;

	private Button twoButton;

	private Button threeButton;

	private Button fourButton;

	private Button fiveButton;

	private Button sixButton;

	private Button sevenButton;

	private Button eightButton;

	private Button nineButton;

	private Button zeroButton;

	private Button clearButton;

	/**
	 * This view never gives it a click listener, so the caller supplies the send action through
	 * getSendButton.
	 */
	private Button okButton;

	/**
	 * NumberClickListener.
	 */
	private class NumberClickListener implements OnClickListener {

		/**
		 * value.
		 */
		private final String value;

		/**
		 * constructeur.
		 * @param value
		 *            value
		 */
		public NumberClickListener(String value) {
			// The digit this key appends, as text.
			this.value = value;
		}

		/**
		 * onClick.
		 * @param v
		 *            v
		 */
		public void onClick(View v) {
			// Every digit key goes through numberTyped, so the four-digit limit is applied in one
			// place.
			numberTyped(value);
		}
	}

	/**
	 * constructeur.
	 * @param context
	 *            context
	 * @param attrs
	 *            attrs
	 * @param defStyle
	 *            defStyle
	 */
	public NumberCodeKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each of the three constructors ends in initView, so the view is fully built whichever
		// one the framework uses.
		initView();
	}

	/**
	 * constructeur.
	 * @param context
	 *            context
	 * @param attrs
	 *            attrs
	 */
	public NumberCodeKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * constructeur.
	 * @param context
	 *            context
	 */
	public NumberCodeKeyboardView(Context context) {
		super(context);
		initView();
	}

	/**
	 * initView.
	 */
	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflated without a parent and added as a child by addView below.
		View content = layoutInflater.inflate(R.layout.mobile_common_number_code_keyboard_view, null);
		valueTextView = (TextView) content.findViewById(R.id.value);
		errorTextView = (TextView) content.findViewById(R.id.error_message);

		oneButton = (Button) content.findViewById(R.id.button_1);
		twoButton = (Button) content.findViewById(R.id.button_2);
		threeButton = (Button) content.findViewById(R.id.button_3);
		fourButton = (Button) content.findViewById(R.id.button_4);
		fiveButton = (Button) content.findViewById(R.id.button_5);
		sixButton = (Button) content.findViewById(R.id.button_6);
		sevenButton = (Button) content.findViewById(R.id.button_7);
		eightButton = (Button) content.findViewById(R.id.button_8);
		nineButton = (Button) content.findViewById(R.id.button_9);
		zeroButton = (Button) content.findViewById(R.id.button_0);
		clearButton = (Button) content.findViewById(R.id.button_clear);
		okButton = (Button) content.findViewById(R.id.button_send);

		// Each key gets its own listener that holds its digit.
		oneButton.setOnClickListener(new NumberClickListener("1"));
		twoButton.setOnClickListener(new NumberClickListener("2"));
		threeButton.setOnClickListener(new NumberClickListener("3"));
		fourButton.setOnClickListener(new NumberClickListener("4"));
		fiveButton.setOnClickListener(new NumberClickListener("5"));
		sixButton.setOnClickListener(new NumberClickListener("6"));
		sevenButton.setOnClickListener(new NumberClickListener("7"));
		eightButton.setOnClickListener(new NumberClickListener("8"));
		nineButton.setOnClickListener(new NumberClickListener("9"));
		zeroButton.setOnClickListener(new NumberClickListener("0"));
		clearButton.setOnClickListener(new OnClickListener() {

			/**
			 * onClick.
			 * @param v
			 *            v
			 */
			@Override
			public void onClick(View v) {
				// Clears the entry, unlocks the digit keys, and switches from the error back to
				// the value.
				valueTextView.setText("");
				setOKEnabled(false);
				valueTextView.setVisibility(View.VISIBLE);
				errorTextView.setVisibility(View.GONE);
			}
		});

		addView(content);
		// Starts with the digit keys enabled and OK disabled, because nothing has been typed yet.
		setOKEnabled(false);
	}

	/**
	 * numberTyped.
	 * @param number
	 *            number
	 */
	private void numberTyped(String number) {
		// Appends the digit to the current text. For example, "12" followed by "3" gives "123".
		valueTextView.setText(TextUtils.concat(valueTextView.getText(), number));
		// When the fourth digit makes the length 4, the keypad locks, so no more than four digits
		// can be typed before Clear.
		if (valueTextView.getText().length() == 4) {
			setOKEnabled(true);
		}
	}

	/**
	 * getSendButton.
	 * @return Button
	 */
	public Button getSendButton() {
		// Exposed so the caller can attach the action that submits the code.
		return okButton;
	}

	/**
	 * getValueTextView.
	 * @return TextView
	 */
	public TextView getValueTextView() {
		// The caller reads the four digits from this view's text.
		return valueTextView;
	}

	/**
	 * showErrorMessage.
	 */
	public void showErrorMessage() {
		// The typed value is hidden but not cleared, and the digit lock stays as it was until
		// Clear is pressed.
		valueTextView.setVisibility(View.GONE);
		errorTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * setOKEnabled.
	 * @param enabled
	 *            enabled
	 */
	private void setOKEnabled(boolean enabled) {
		// Digit keys and OK are always in opposite states: true locks the digits and enables OK,
		// and false does the reverse.
		oneButton.setEnabled(!enabled);
		twoButton.setEnabled(!enabled);
		threeButton.setEnabled(!enabled);
		fourButton.setEnabled(!enabled);
		fiveButton.setEnabled(!enabled);
		sixButton.setEnabled(!enabled);
		sevenButton.setEnabled(!enabled);
		eightButton.setEnabled(!enabled);
		nineButton.setEnabled(!enabled);
		zeroButton.setEnabled(!enabled);
		okButton.setEnabled(enabled);
	}
}
