package com.welvera.android.domovea.builtin.ui.mobile.common.support.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Ready-made view animations: slides of a whole view height, in or out through the top or the
 * bottom edge.
 */
public class AnimationFactory {

	public static Animation inFromTopAnimation(long duration, Interpolator interpolator) {
		return slide(-1.0f, 0.0f, duration, interpolator);
	}

	public static Animation outToBottomAnimation(long duration, Interpolator interpolator) {
		return slide(0.0f, 1.0f, duration, interpolator);
	}

	public static Animation inFromBottomAnimation(long duration, Interpolator interpolator) {
		return slide(1.0f, 0.0f, duration, interpolator);
	}

	public static Animation outToTopAnimation(long duration, Interpolator interpolator) {
		return slide(0.0f, -1.0f, duration, interpolator);
	}

	private static Animation slide(float fromYDelta, float toYDelta, long duration, Interpolator interpolator) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, fromYDelta, Animation.RELATIVE_TO_PARENT, toYDelta);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator != null ? interpolator : new android.view.animation.AccelerateInterpolator());
		return animation;
	}
}
