/*
 * A FrameLayout holding a numeric keypad that edits a decimal string shown in valueTextView. Digit
 * and point presses go through numberTyped, which handles a leading zero or "-0" and limits
 * decimals to the round mode's digit count. The text then goes to appendText or setText, which
 * clamp the value to the format's min/max and update the point button. init supplies the format
 * and round mode; before it runs, format is null, so no clamping happens and decimals are
 * unlimited. Callers read the result through getValueTextView and attach their own action to
 * getSendButton.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other;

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

    private TextView valueTextView;
    private TextView unitTextView;
    private DataFormatEnum format;
    private RoundModeEnum roundMode;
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
    private Button plusButton;
    private Button pointButton;
    private Button clearButton;
    private Button sendButton;

    public NumberKeyboardView(Context context) {
        super(context);
        initView();
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Shared by all three constructors, so the keypad exists however the view is created.
     */
    private void initView() {
        // Inflate the number keyboard layout
        View keyboardNumberView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_common_number_keyboard_view, null);

        valueTextView = (TextView)keyboardNumberView.findViewById(R.id.value);
        unitTextView = (TextView)keyboardNumberView.findViewById(R.id.unit);

        oneButton = (Button)keyboardNumberView.findViewById(R.id.button_1);
        twoButton = (Button)keyboardNumberView.findViewById(R.id.button_2);
        threeButton = (Button)keyboardNumberView.findViewById(R.id.button_3);
        fourButton = (Button)keyboardNumberView.findViewById(R.id.button_4);
        fiveButton = (Button)keyboardNumberView.findViewById(R.id.button_5);
        sixButton = (Button)keyboardNumberView.findViewById(R.id.button_6);
        sevenButton = (Button)keyboardNumberView.findViewById(R.id.button_7);
        eightButton = (Button)keyboardNumberView.findViewById(R.id.button_8);
        nineButton = (Button)keyboardNumberView.findViewById(R.id.button_9);
        zeroButton = (Button)keyboardNumberView.findViewById(R.id.button_0);
        plusButton = (Button)keyboardNumberView.findViewById(R.id.button_plus);
        pointButton = (Button)keyboardNumberView.findViewById(R.id.button_point);
        clearButton = (Button)keyboardNumberView.findViewById(R.id.button_clear);
        sendButton = (Button)keyboardNumberView.findViewById(R.id.button_send);

        // Buttons listeners
        oneButton.setOnClickListener(new NumberClickListener("1"));
        // Each digit button, and the point button, feeds its character into numberTyped.
        twoButton.setOnClickListener(new NumberClickListener("2"));
        threeButton.setOnClickListener(new NumberClickListener("3"));
        fourButton.setOnClickListener(new NumberClickListener("4"));
        fiveButton.setOnClickListener(new NumberClickListener("5"));
        sixButton.setOnClickListener(new NumberClickListener("6"));
        sevenButton.setOnClickListener(new NumberClickListener("7"));
        eightButton.setOnClickListener(new NumberClickListener("8"));
        nineButton.setOnClickListener(new NumberClickListener("9"));
        zeroButton.setOnClickListener(new NumberClickListener("0"));
        pointButton.setOnClickListener(new NumberClickListener("."));

        // Clear resets to "0" and enables the digits again, because a clamp or reaching the
        // decimal limit leaves them disabled.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valueTextView.setText("0");
                controlPointButton();
                setButtonEnabled(true);
            }
        });
        // Toggles the sign; it is only enabled when init found a negative minimum.
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSign();
            }
        });

        // The keypad is inflated without a parent, so it is added here as the only child of this
        // FrameLayout.
        addView(keyboardNumberView);
    }

    /**
     * A null or empty initial value becomes "0", and a null or empty unit becomes blank. The
     * initial value is not clamped. The point button is disabled for RoundModeEnum.UNIT, and the
     * sign button is enabled only when format.min is below zero.
     */
    public void init(String initialValue, String unit, DataFormatEnum format, RoundModeEnum roundMode) {
        if( initialValue == null || initialValue.length() == 0 ) {
            valueTextView.setText("0");
        } else {
            valueTextView.setText(initialValue);
        }
        if( unit == null || unit.length() == 0 ) {
            unitTextView.setText("");
        } else {
            unitTextView.setText(unit);
        }
        this.format = format;
        this.roundMode = roundMode;
        pointButton.setEnabled(roundMode != RoundModeEnum.UNIT);
        plusButton.setEnabled(format.min < 0d);
    }

    private void numberTyped(String text) {
        String currentValue = valueTextView.getText().toString();
        // "-0" arises from toggling the sign on "0". Traces: "0" plus "5" gives "5"; "-0" plus "5"
        // gives "-5"; "0" plus "." gives "0."; "0" plus "0" leaves "0".
        if (currentValue.equals("0") || currentValue.equals("-0")) {
            if( !text.equals("0") ) {
                // 0 digit doesn't modify display
                if( text.equals(".") ) {
                    appendText(text);
                } else {
                    if( currentValue.equals("0") ) {
                        setText(text);
                    } else {
                        setText("-"+text);
                    }
                }
            }
        } else {
            // There is a current value in textView ----------------------------------------------------
            if( currentValue.contains(".") ) {
                // There is a point in current value
                if( !text.equals(".") ) {
                    // User want to write a digit not a point
                    int currentDecimal = (currentValue.length() - currentValue.indexOf(".")) - 1;
                    // currentDecimal counts the digits after the point. For "12.3", length 4 minus
                    // index 2 minus 1 gives 1. With roundMode.digits 2, 1 < 2 allows a digit,
                    // giving "12.34". Then 1+1 == 2, so the digits are disabled. A second "." is
                    // ignored in this branch.
                    if( roundMode == null || currentDecimal < roundMode.digits ) {
                        // Authorized to write the digit regarding the roundMode digits
                        appendText(text);
                        if( roundMode != null && (currentDecimal + 1) == roundMode.digits ) {
                            // This is the last authorized digit regarding the roundMode digits
                            // so disable the digit buttons
                            setButtonEnabled(false);
                        }
                    }
                }
            } else {
                // No point in current value, it can be appended using the text parameter
                appendText(text);
            }
        }
    }

    /**
     * Both text-changing helpers clamp the new value and then update the point button, in that
     * order.
     */
    private void appendText(String text) {
        valueTextView.append(text);
        controlMinMax();
        controlPointButton();
    }

    private void setText(String text) {
        valueTextView.setText(text);
        controlMinMax();
        controlPointButton();
    }

    /**
     * Removes the first character when a "-" is present, otherwise prefixes one, then clamps. With
     * min 0 and "5", the result "-5" is below min and negative, so it becomes "0" and the digits
     * are disabled.
     */
    private void changeSign() {
        String oldValue = valueTextView.getText().toString();
        if(oldValue.contains("-")) {
            valueTextView.setText(oldValue.substring(1));
        } else {
            valueTextView.setText("-"+oldValue);
        }
        controlMinMax();
    }

    /**
     * Each listener keeps the single character its button types.
     */
    private class NumberClickListener implements View.OnClickListener {
        final private String value;
        public NumberClickListener(String value) {
            this.value = value;
        }
        @Override
        public void onClick(View v) {
            numberTyped(value);
        }
    }

    /**
     * The keypad sets no listener on send; the caller adds one and reads getValueTextView for the
     * value.
     */
    public Button getSendButton() {
        return sendButton;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    /**
     * With no round mode, gives the plain number without trailing zeros: 20.0 gives "20".
     * Otherwise it formats with the English locale so the separator is ".", drops grouping commas,
     * and rounds toward the inside of the range. Example with 2 digits: max 12.345 (FLOOR) gives
     * "12.34", and min -12.345 (CEILING) gives "-12.34".
     */
    private String floor(double value) {
        if (roundMode == null) {
            return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        }
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(roundMode.digits);
        nf.setRoundingMode(value == format.min ? RoundingMode.CEILING : RoundingMode.FLOOR);
        return nf.format(value).replace(",","");
    }

    /**
     * A value past a bound that more digits would only push further out is replaced by the bound,
     * and the digits are disabled; so is a value sitting exactly on such a bound. Text that does not parse as a double is
     * rethrown as IllegalStateException.
     */
    private void controlMinMax() {
        // Does nothing before init has set a format.
        if( format != null ) {
            try {
                String oldValue = valueTextView.getText().toString();
                double value = Double.parseDouble(oldValue);

                // Only a negative value below min is replaced, since further digits can only push
                // it further out. A positive value below min, such as "3" with min 5, is kept
                // because more digits can raise it. Example: min -10 and "-15" gives "-10", with
                // digits disabled.
                if (value < format.min && value < 0) {
                    valueTextView.setText(floor(format.min));
                    setButtonEnabled(false);
                } else if (value > format.max) {
                    valueTextView.setText(floor(format.max));
                    setButtonEnabled(false);
                } else if ((value == format.min && value < 0) || value == format.max) {
                    setButtonEnabled(false);
                }
            } catch (NumberFormatException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * With no round mode, the point button is left as it is.
     */
    private void controlPointButton() {
        if( roundMode != null ) {
            if( roundMode == RoundModeEnum.UNIT ) {
                // pointButton must be disabled because we can't write decimal part
                pointButton.setEnabled(false);
            } else {
                // If there's already a point in textView we must disable it to avoid writing 2 points !
                pointButton.setEnabled(!valueTextView.getText().toString().contains("."));
            }
        }
    }

    /**
     * The sign and clear buttons are never touched. On enabling, the point button is re-evaluated
     * rather than switched on, so "." cannot be typed twice.
     */
    private void setButtonEnabled(boolean enabled) {
        oneButton.setEnabled(enabled);
        twoButton.setEnabled(enabled);
        threeButton.setEnabled(enabled);
        fourButton.setEnabled(enabled);
        fiveButton.setEnabled(enabled);
        sixButton.setEnabled(enabled);
        sevenButton.setEnabled(enabled);
        eightButton.setEnabled(enabled);
        nineButton.setEnabled(enabled);
        zeroButton.setEnabled(enabled);

        if( enabled ) {
            controlPointButton();
        } else {
            pointButton.setEnabled(false);
        }
    }

}
