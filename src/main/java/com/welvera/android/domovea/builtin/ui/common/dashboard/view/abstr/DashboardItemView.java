package com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.R;

/**
 * Base item view for all dashboard related elements. It inflates the layout given by the subclass
 * and exposes the view stub that receives the component part.
 *
 */
public abstract class DashboardItemView extends FrameLayout {

    /**
     * Comes from the inflated item layout and is null if that layout has no
     * R.id.component_viewstub.
     */
    protected ViewStub componentpartViewStub;
    protected Context context;
    protected View view;

    public DashboardItemView(Context context) {
        super(context);
        // Every constructor passes null for attrs, so XML attributes never reach initView.
        initView(context, null);
    }

    public DashboardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
    }

    public DashboardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
    }

    /**
     * A ViewStub can be inflated only once. After that it leaves its parent, and a second inflate
     * throws.
     */
    public ViewStub getComponentpartViewStub() {
        return componentpartViewStub;
    }


    /**
     * Runs from the superclass constructor, so getDashboardItemLayoutid runs before any subclass
     * field is initialised. It must return a constant.
     */
    private void initView(Context context, AttributeSet attrs) {
        final LayoutInflater infl = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's own layout params are dropped. The root
        // is then added as the only child of this frame.
        this.view = infl.inflate(getDashboardItemLayoutid(), null);

        componentpartViewStub = (ViewStub) view.findViewById(R.id.component_viewstub);
        this.context = context;
        this.addView(view);

    }

    /**
     * To be implemented by subclass
     *
     * @return the layout resource id of the dashboard item
     */
    protected abstract int getDashboardItemLayoutid();

    /**
     * Fires on click, not on raw touch, and replaces any click listener set before. A null action
     * throws only when the view is clicked.
     */
    public void setActionOntouch(final Runnable action) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }
}
