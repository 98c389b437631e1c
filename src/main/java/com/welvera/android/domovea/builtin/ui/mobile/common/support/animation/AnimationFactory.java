package com.welvera.android.domovea.builtin.ui.mobile.common.support.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Ready-made view animations: slides of a whole view height, in or out through the top or the
 * bottom edge; fades; and a 3D card flip between the children of a ViewAnimator.
 */
public class AnimationFactory {

	/** The way a card turns: LEFT_RIGHT turns its left edge towards the viewer. */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;

		float getStartDegreeForFirstView() { return 0; }
		float getStartDegreeForSecondView() { return this == LEFT_RIGHT ? -90 : 90; }
		float getEndDegreeForFirstView() { return this == LEFT_RIGHT ? 90 : -90; }
		float getEndDegreeForSecondView() { return 0; }
	}

	/**
	 * Turns the animator to its next child (wrapping to the first): the shown child turns away by
	 * a quarter turn, then the next one turns in. The listener, if any, hears the second half.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir, AnimationListener listener, long duration) {
		long half = duration / 2;
		Animation out = new FlipAnimation(dir.getStartDegreeForFirstView(), dir.getEndDegreeForFirstView(), true);
		out.setDuration(half);
		out.setInterpolator(new AccelerateDecelerateInterpolator());
		Animation in = new FlipAnimation(dir.getStartDegreeForSecondView(), dir.getEndDegreeForSecondView(), false);
		in.setDuration(half);
		in.setStartOffset(half);
		in.setInterpolator(new AccelerateDecelerateInterpolator());
		if (listener != null) {
			in.setAnimationListener(listener);
		}
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		if (viewAnimator.getDisplayedChild() >= viewAnimator.getChildCount() - 1) {
			viewAnimator.setDisplayedChild(0);
		} else {
			viewAnimator.showNext();
		}
	}

	/** An alpha animation from hidden to shown, set on the view (not started). */
	public static Animation fadeInAnimation(long duration, View view) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		view.setAnimation(animation);
		return animation;
	}

	/** An alpha animation from shown to hidden, set on the view (not started). */
	public static Animation fadeOutAnimation(long duration, View view) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		view.setAnimation(animation);
		return animation;
	}

	/** Turns a view about its vertical centre line, seen in perspective. */
	private static class FlipAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private final boolean hideAtEnd;
		private float centerX;
		private float centerY;
		private Camera camera;

		FlipAnimation(float fromDegrees, float toDegrees, boolean hideAtEnd) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.hideAtEnd = hideAtEnd;
			setFillAfter(false);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2.0f;
			centerY = height / 2.0f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			if (hideAtEnd && interpolatedTime >= 1.0f) {
				t.setAlpha(0.0f);
			}
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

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
				Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator != null ? interpolator : new android.view.animation.AccelerateInterpolator());
		return animation;
	}
}
