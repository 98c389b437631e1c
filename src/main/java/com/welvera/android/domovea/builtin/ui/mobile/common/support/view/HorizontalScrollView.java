package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

/**
 * Horizontal scroll view that lets subclasses see whether the user is dragging it
 * (mIsBeingDragged) and whether the fling that follows a drag is over (mScroller).
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    protected boolean mIsBeingDragged;
    protected OverScroller mScroller;

    public HorizontalScrollView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mIsBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Runs the same fling on mScroller, so that it tells when the fling is over.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        int range = getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth()) : 0;
        mScroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, range, 0, 0);
    }

    @Override
    public void computeScroll() {
        mScroller.computeScrollOffset();
        super.computeScroll();
    }
}
