/*
 * A base panel that inflates a shared frame with an optional close button, a title and an apply
 * button. It then fills the frame's content stub with the layout that each subclass names. Close
 * and apply clicks are passed on to the Listener given through setListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public abstract class RightPanel extends FrameLayout {
	
	protected View view;
	private ImageButton closeButton;
	private TextView titleText;
	private DomoButton applyButton;
	
	private Listener listener;
	
	protected Context ctx;
	
	public RightPanel(Context context) {
		super(context);
		
		initView(context, null);
	}

	public RightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}

	public RightPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs);
	}
	
	/**
	 * Every constructor calls this before subclass field initializers run. A subclass that
	 * overrides it to look up views must not give those fields initializers, because they would
	 * run afterwards and overwrite the values. The main layout must contain a ViewStub with id
	 * content.
	 */
	protected void initView(Context context, AttributeSet attrs) {
		ctx = context;
		
		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = infl.inflate(getMainLayoutResourceId(), null);
        addView(view);
        
        closeButton = (ImageButton)view.findViewById(R.id.closeButton);
        titleText = (TextView)view.findViewById(R.id.titleText);
        applyButton = (DomoButton)view.findViewById(R.id.apply_button);
        
        // The listener is read at click time, so it can be set after construction.
        if(closeButton != null) {
	        closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onCloseRequested();
					}
				}
			});
        }
        
        final ViewStub viewStub = (ViewStub)view.findViewById(R.id.content);
        viewStub.setLayoutResource(getLayoutResourceId());
        viewStub.inflate();
	}
	
	private int getMainLayoutResourceId() {
		return R.layout.common_support_view_right_panel;
	}
	
	public void setTitleText(int textid) {
		// The title is shown only once a text is set.
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(textid);
	}
	
	/**
	 * The main layout must contain apply_button. Its click reaches the listener only after this
	 * call.
	 */
	public void activateApplyButton() {
		applyButton.setVisibility(View.VISIBLE);
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onApplyRequested();
				}
			}
		});
	}
	
	public void setListener(Listener listener) {
		this.listener=listener;
	}

	/**
	 * Resource layout for each instance of the subclass
	 */
	protected abstract int getLayoutResourceId();
	
	public static interface Listener {
		void onCloseRequested();
		void onApplyRequested();
	}
}
