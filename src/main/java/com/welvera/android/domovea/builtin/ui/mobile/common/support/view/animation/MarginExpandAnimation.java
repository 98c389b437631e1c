package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.animation;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

/**
 * Animates the bottom margin from its start value to 0 when showing, or to minus the view's height
 * when hiding.
 */
public class MarginExpandAnimation extends Animation {
    private View mAnimatedView;
    private ViewGroup.MarginLayoutParams mViewLayoutParams;
    private int mMarginStart, mMarginEnd;
    private boolean mIsVisibleAfter = false;
    private boolean mWasEndedAlready = false;
    private ListView listView;
    private int position;

    /**
     * Initialize the animation
     * 
     * @param view
     *            The layout we want to animate
     * @param duration
     *            The duration of the animation, in ms
     */
    public MarginExpandAnimation(View view, int duration, boolean show, ListView listView) {
        setDuration(duration);
        mAnimatedView = view;
        // The layout params must be MarginLayoutParams, otherwise this cast throws; they are
        // changed in place on every frame.
        mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        this.listView = listView;
        if (this.listView != null) {
            // The position is taken once at construction and used for scrolling while the view is
            // shown.
            this.position = listView.getPositionForView(view);
        }
		/*
		 * if the view goes be visible, it's margin will be zero else, the
		 * margin decreases to -height
		 */
        mIsVisibleAfter = show;
        // The start margin is capped at the height; for example, margin 500 and height 120 give a
        // start of 120.
        mMarginStart = Math.min(mViewLayoutParams.bottomMargin, view.getHeight());
        // The height is read now, so a view that has not been laid out yet hides towards a margin
        // of 0.
        mMarginEnd = (show ? 0 : (-view.getHeight()));

		/*
		 * The view is shown while the animation runs.
		 */
        view.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (interpolatedTime < 1.0f) {
			/*
			 * Calculating the new bottom margin, and setting it
			 */
            mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);

			/* We ask for the layout to request a re-layout of itself... */
            mAnimatedView.requestLayout();

        } else if (!mWasEndedAlready) {
            mViewLayoutParams.bottomMargin = mMarginEnd;
            mAnimatedView.requestLayout();

            if (!mIsVisibleAfter) {
				/*
				 * Hide the layout when the animation is over. It is triggered
				 * by a collapse of the panel.
				 */
                mAnimatedView.setVisibility(View.GONE);
            }
            // Makes sure the final step runs only once, even if applyTransformation is called
            // again at time 1.
            mWasEndedAlready = true;
        }
        // When showing, this scrolls on every frame, including the frames after the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mIsVisibleAfter) {
            if (listView != null) {
                listView.smoothScrollToPosition(position);
            }
        }
    }
}
