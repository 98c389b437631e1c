/*
 * Image button that shrinks to 90% scale while pressed, fades to 20% opacity when disabled and
 * tints its image with the selection blue when selected. The touch listener only changes the scale
 * and returns false, so normal press and click handling still runs afterwards.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

/**
 * Image button with transformation applying to the image when clicking
 */
public class DomoImageButton extends ImageButton {

    public DomoImageButton(Context context) {
        super(context);
        initView();
    }

    public DomoImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DomoImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // DOWN and MOVE keep the shrink; UP, CANCEL and any other action restore full
                // size, so a finger sliding off still ends at normal scale on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    setScaleX(0.9f);
                    setScaleY(0.9f);
                } else {
                    setScaleX(1.0f);
                    setScaleY(1.0f);
                }
                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            CompatibilityHelper.setAlphaOnView(this, 0.2f);
        } else {
            CompatibilityHelper.setAlphaOnView(this, 1.0f);
        }

        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            int highlightColor = getContext().getResources().getColor(R.color.builtin_selectionBlue);
            // SRC_ATOP paints the colour only over the image's non-transparent pixels, so the
            // image keeps its shape.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
            setColorFilter(colorFilter);
        } else {
            // Clearing the filter restores the untinted image.
            setColorFilter(null);
        }

        super.setSelected(selected);
    }
}
