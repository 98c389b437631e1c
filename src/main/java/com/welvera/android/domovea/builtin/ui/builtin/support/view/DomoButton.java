/*
 * Button that shrinks to 90% scale while touched, through a DomoTouchListener, and fades to 40%
 * opacity when disabled.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button component that enables button view transformation on touch
 */
public class DomoButton extends Button {

    public DomoButton(Context context) {
        super(context);
        initView();
    }

    public DomoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DomoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Initialize this view
     */
    private void initView() {
        setOnTouchListener(new DomoTouchListener(0.9f));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha follows the flag on each call: false gives 0.4, and true restores full opacity
        // 1.0.
        if (!enabled) {
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }

        super.setEnabled(enabled);
    }
}
