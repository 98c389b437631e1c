/*
 * Wraps a CheckBox and a TextView in a clickable frame. A click anywhere on the frame is forwarded
 * to the CheckBox, which toggles its state and notifies the listener set through
 * setOnCheckedChangeListener. The frame shrinks to 95% while touched and fades to 40% opacity when
 * disabled. The label comes from the text attribute at index 2 of the DomoCheckBox styleable.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Check box with a text and a scaling animation when pressed, built on a standard CheckBox.
 */
public class DomoCheckBox2 extends FrameLayout {

	private CheckBox checkBox;
	private TextView textView;

	public DomoCheckBox2(Context context) {
		super(context);
		initView(context, null);
	}

	public DomoCheckBox2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DomoCheckBox2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setClickable(true);

		LayoutInflater.from(getContext()).inflate(R.layout.common_support_view_domocheckbox2, this);

		setOnTouchListener(new DomoTouchListener(0.95f));
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick on the CheckBox toggles it, so its checked-change listener fires
				// just as it would for a direct tap.
				checkBox.performClick();
			}
		});

		checkBox = (CheckBox) findViewById(R.id.checkbox_compound);
		textView = (TextView) findViewById(R.id.text_compound);

		// Both checkbox and text must be declared as not clickable
		checkBox.setClickable(false);
		// Non-clickable children let touches reach the frame, so the scale effect and the
		// forwarded click cover the whole control.
		textView.setClickable(false);

		// Text attribute is at index 2 of the DomoCheckBox styleable
		Theme theme = context.getTheme();
		TypedArray objectAttrs = theme.obtainStyledAttributes(attrs, R.styleable.DomoCheckBox, 0, 0);
		String text = objectAttrs.getString(2);
		objectAttrs.recycle();

		// Without a text attribute, for instance when attrs is null, the layout's own text is
		// kept.
		if (text != null) {
			textView.setText(text);
		}
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (enabled) {
			setAlpha(1f);
		} else {
			setAlpha(0.4f);
		}
	}
}
