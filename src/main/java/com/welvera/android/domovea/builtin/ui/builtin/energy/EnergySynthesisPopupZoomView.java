package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoom view of the energy synthesis popup: the same periods as the energy synthesis screen.
 */
public class EnergySynthesisPopupZoomView extends EnergySynthesisZoomView {

    public EnergySynthesisPopupZoomView(Context context) {
        super(context);
    }

    public EnergySynthesisPopupZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergySynthesisPopupZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
