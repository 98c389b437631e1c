/*
 * Shows one timeline value as text. Each constructor inflates the item layout into this
 * FrameLayout and writes the given string into its text field, which getValue reads back.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public class TimeLineItemView extends FrameLayout {

	/**
	 * Set only in initView, so it is ready once any constructor returns.
	 */
	private TextView valueText;

	/**
	 * Returns the text now shown, which is the constructor value unless the TextView has been
	 * changed since.
	 */
	public String getValue() {
		return valueText.getText().toString();
	}

	public TimeLineItemView(Context context, String value) {
		super(context);
		initView(context, null,value);
	}

	public TimeLineItemView(Context context, AttributeSet attrs, String value) {
		super(context, attrs);
		initView(context, attrs,value);
	}

	public TimeLineItemView(Context context, AttributeSet attrs, int defStyle, String value) {
		super(context, attrs, defStyle);
		initView(context, attrs,value);
	}

	private void initView(final Context context, final AttributeSet attrs, final String value) {

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mobile_common_automation_view_timelineitemview, this);
		// The layout was inflated into this frame, so this lookup searches the new children, and
		// the value is shown only after it succeeds.
		valueText = (TextView) findViewById(R.id.textValue);
		valueText.setText(value);
	}
}
