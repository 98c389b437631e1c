/*
 * Shows one view per zoom mode and lets the user pick a mode from a right-side list panel.
 * Subclasses supply the layout, the mode list and the view for each mode. initView inflates the
 * layout and wires every mode view to open the panel on click. Picking an item only notifies the
 * Listener and dismisses the panel. The visible view changes only when changeMode is called with a
 * Period, and that call also records lastMode so the next panel highlights it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractZoomView extends FrameLayout {

    /**
     * Mode highlighted when the panel opens; it starts as today and each changeMode call
     * overwrites it.
     */
    protected MeasureZoomMode lastMode;
    private Listener listener;
    private RightListPanelContextFragment<MeasureZoomMode> rightPanelFragment;
    private HashMap<MeasureZoomMode, View> viewForZoomMode;

    public AbstractZoomView(Context context) {
        super(context);
        initView();
    }

    public AbstractZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbstractZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating before the mode loop lets getViewForZoomMode look up views among the inflated
        // children.
        inflater.inflate(getLayoutResourceId(), this);

        List<MeasureZoomMode> modeList = new ArrayList<MeasureZoomMode>();
        prepareModeList(modeList);

        viewForZoomMode = new HashMap<MeasureZoomMode, View>();
        // One shared listener, so a click on any mode view opens the same chooser, whatever mode
        // that view stands for.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelection();
            }
        };
        for (MeasureZoomMode zoomMode : modeList) {
            View view = getViewForZoomMode(zoomMode);
            view.setOnClickListener(clickListener);
            viewForZoomMode.put(zoomMode, getViewForZoomMode(zoomMode));
        }
        lastMode = MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY;
    }

    private void showSelection() {
        // The mode list is rebuilt from the subclass each time the panel opens, so the panel lists
        // the same modes as the views wired in initView.
        List<MeasureZoomMode> modeList = new ArrayList<MeasureZoomMode>();
        prepareModeList(modeList);

        RightListViewAdapter<MeasureZoomMode> adapter = new RightListViewAdapter<MeasureZoomMode>(getContext(), modeList) {
            @Override
            protected String format(MeasureZoomMode item) {
                return AbstractZoomView.this.getContext().getResources().getString(item.builtinLabelId);
            }

            @Override
            protected Integer getImageRessource(MeasureZoomMode item) {
                return item.builtinImageId;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // empty
            }

            @Override
            protected void onSelectedItem(MeasureZoomMode item) {
                if (AbstractZoomView.this.listener != null) {
                    AbstractZoomView.this.listener.onZoomChanged(item);
                }
                // The panel closes after a selection even when no listener is set.
                rightPanelFragment.dismiss();
            }
        };
        adapter.setSelectedItem(lastMode);

        rightPanelFragment = new RightListPanelContextFragment<MeasureZoomMode>(adapter);
        rightPanelFragment.setTitle(R.string.builtin_choose_period_view_mode);
        // getContext() must be a FragmentActivity here, or the cast throws ClassCastException.
        rightPanelFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "ZoomChoice");
    }

    public void changeMode(Period period) {
        // A day-mode period whose date is today is shown with the today view instead. For example,
        // DAY with the current date maps to TODAY, while DAY with yesterday stays DAY.
        MeasureZoomMode mode = period.selectedMode;
        if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY && isToday(period.selectedDate)) {
            mode = MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY;
        }

        lastMode = mode;
        // All mode views are hidden first so only the resolved one ends up visible. The resolved
        // mode must be one of the modes from prepareModeList, since only those have views in the
        // map.
        for (View view : viewForZoomMode.values()) {
            view.setVisibility(View.GONE);
        }
        viewForZoomMode.get(mode).setVisibility(View.VISIBLE);
    }

    private boolean isToday(Calendar date) {
        // Compares day-of-year and year against the current time in the default time zone; the
        // same day number in another year fails the year check.
        Calendar calendar = Calendar.getInstance();
        int dayNum = date.get(Calendar.DAY_OF_YEAR);
        int todayNum = calendar.get(Calendar.DAY_OF_YEAR);
        return dayNum == todayNum && date.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutResourceId();

    protected abstract View getViewForZoomMode(MeasureZoomMode zoomMode);


    protected abstract void prepareModeList(List<MeasureZoomMode> modeList);


    public interface Listener {
        public void onZoomChanged(MeasureZoomMode zoomMode);
    }
}
