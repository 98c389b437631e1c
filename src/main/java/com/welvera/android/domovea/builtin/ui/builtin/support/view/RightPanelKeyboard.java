/*
 * A right panel whose content is a NumberKeyboardView. It sets the keyboard's starting value,
 * unit, format and rounding, and passes the typed text to a KeyboardListener when the send button
 * is clicked.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataFormatEnum;
import com.welvera.android.domovea.builtin.bo.RoundModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.NumberKeyboardView;

public class RightPanelKeyboard extends RightPanel {

	private NumberKeyboardView keyboardView;
	private KeyboardListener keyboardListener;
	
	public RightPanelKeyboard(Context context) {
		super(context);
	}

	public RightPanelKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightPanelKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView(Context context, AttributeSet attrs) {
		super.initView(context, attrs);
		
		keyboardView=(NumberKeyboardView)view.findViewById(R.id.keyboard);
	}
	
	public void setKeyboardListener(final KeyboardListener keyboardListener) {
		this.keyboardListener=keyboardListener;
		
		// Each call replaces the send button's click listener. The text is read at click time, so
		// it holds whatever the user has typed.
		keyboardView.getSendButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String newValue = keyboardView.getValueTextView().getText().toString();
				if(keyboardListener != null) {
					keyboardListener.onSendValue(newValue);
				}
			}
		});
	}
	
	public void setKeyboardParams(String value, String unit, DataFormatEnum dataFormat, RoundModeEnum roundMode) {
		keyboardView.init(value, unit, dataFormat, roundMode);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.common_support_view_right_panel_keyboard_view;
	}
	
	public static interface KeyboardListener {
		void onSendValue(String value);
	}
}
