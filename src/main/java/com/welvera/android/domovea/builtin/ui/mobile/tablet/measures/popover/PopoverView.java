package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.popover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popover: its content shown over a view group, next to the frame of the view it comes from
 * (below it, or above it when there is no room below). A tap outside the content dismisses it.
 */
public class PopoverView extends FrameLayout {

    private final View content;
    private Point contentSize;

    public PopoverView(Context context, View content) {
        super(context);
        this.content = content;
        content.setBackgroundColor(Color.DKGRAY);
        content.setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopover(true);
            }
        });
    }

    public void setContentSizeForViewInPopover(Point size) {
        this.contentSize = size;
    }

    /**
     * The frame of a view in window coordinates.
     */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Shows the content in the group, next to the frame (in window coordinates).
     */
    public void showPopoverFromRectInViewGroup(ViewGroup group, Rect frame, int arrowDirections, boolean animated) {
        int[] groupLocation = new int[2];
        group.getLocationInWindow(groupLocation);
        int width = contentSize != null ? contentSize.x : LayoutParams.WRAP_CONTENT;
        int height = contentSize != null ? contentSize.y : LayoutParams.WRAP_CONTENT;
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = Math.max(0, frame.left - groupLocation[0]);
        int below = frame.bottom - groupLocation[1];
        boolean roomBelow = contentSize == null || below + contentSize.y <= group.getHeight();
        params.topMargin = roomBelow ? below : Math.max(0, frame.top - groupLocation[1] - contentSize.y);
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, params);
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dissmissPopover(boolean animated) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
