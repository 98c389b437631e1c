package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Domo check box with transformation animation
 */
public class DomoCheckBox extends LinearLayout {

	private Drawable checkedImage;
	private Drawable uncheckedImage;
	private String text;
	private DomoImageButton checkboxButton;
	private TextView textView;
	private DomoCheckBoxListener listener;
	private boolean checked;

	/**
	 * CheckBox constructor if we just have Java code
	 * 
	 * @param context
	 * @param checkedImage
	 * @param uncheckedImage
	 * @param text
	 */
	public DomoCheckBox(Context context, Drawable checkedImage, Drawable uncheckedImage, String text) {
		super(context);

		this.checkedImage = checkedImage;
		this.uncheckedImage = uncheckedImage;
		this.text = text;
		initView(context, null);
	}

	/**
	 * Domo checkbox constructor if we use xml layout.
	 * 
	 * @param context
	 * @param attrs
	 */
	public DomoCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Index 0 is the checked image, 1 the unchecked image and 2 the text. Missing attributes
		// leave null values.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DomoCheckBox);

		// Styleable indices: 0 = checked image, 1 = unchecked image, 2 = text
		text = a.getString(2);
		checkedImage = a.getDrawable(0);
		uncheckedImage = a.getDrawable(1);
		a.recycle();

		initView(context, attrs);
	}

	public DomoCheckBox(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * Initializing view
	 * 
	 * @param context
	 */
	private void initView(Context context, AttributeSet attrs) {

		// Initializing main layout
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		li.inflate(R.layout.builtin_domo_checkbox_component, this);

		checkboxButton = (DomoImageButton) findViewById(R.id.image_view);
		textView = (TextView) findViewById(R.id.text);

		// The box always starts unchecked, showing the unchecked image, whatever the attributes
		// say. Use setChecked afterwards to change it.
		textView.setText(text);
		checkboxButton.setImageDrawable(uncheckedImage);
		checked = false;

		// Setting animation (directly on view)
		setOnTouchListener(new DomoTouchListener(0.9f, checkboxButton));

		// On click actions
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The state is toggled first, so the listener receives the new value.
				setChecked(!checked);

				if (listener != null) {
					listener.onCheck(DomoCheckBox.this, checked);
				}
			}
		};

		// Both the row and the image button get the same listener, because the image button
		// handles its own touches. Either tap toggles the box exactly once.
		setOnClickListener(clickListener);
		checkboxButton.setOnClickListener(clickListener);
	}

	public void setListener(DomoCheckBoxListener listener) {
		this.listener = listener;
	}

	/**
	 * Set drawable for the check state
	 * 
	 * @param checkedImage
	 */
	public void setCheckedImage(Drawable checkedImage) {
		this.checkedImage = checkedImage;
		// The stored image replaces the displayed one only when it belongs to the current state.
		if (checked) {
			checkboxButton.setImageDrawable(checkedImage);
		}
	}

	/**
	 * Set drawable for the uncheck state
	 * 
	 * @param uncheckedImage
	 */
	public void setUncheckedImage(Drawable uncheckedImage) {
		this.uncheckedImage = uncheckedImage;
		if (!checked) {
			checkboxButton.setImageDrawable(uncheckedImage);
		}
	}

	/**
	 * Set the associated text
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
		textView.setText(text);
	}

	/**
	 * This does not notify the listener. Only user clicks trigger onCheck.
	 */
	public void setChecked(boolean pChecked) {
		checked = pChecked;
		checkboxButton.setImageDrawable(checked ? checkedImage : uncheckedImage);
	}

	public interface DomoCheckBoxListener {

		public void onCheck(DomoCheckBox checkbox, boolean checked);
	}
}
