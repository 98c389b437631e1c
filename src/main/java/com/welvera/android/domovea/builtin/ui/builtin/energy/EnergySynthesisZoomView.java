/*
 * Supplies AbstractZoomView with the zoom choices for the energy synthesis screen: the layout to
 * inflate, the ordered list of modes on offer, and the child view that stands for each mode.
 * prepareModeList sets which modes exist and their order. getViewForZoomMode finds each mode's
 * view by id inside the layout that getLayoutResourceId names, so the ids it looks up must exist
 * in that layout.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;

import java.util.List;

public class EnergySynthesisZoomView extends AbstractZoomView {
    public EnergySynthesisZoomView(Context context) {
        super(context);
    }

    public EnergySynthesisZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergySynthesisZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForZoomMode(MeasureZoomMode zoomMode) {
        View view = null;
        switch (zoomMode) {
            case MEASURE_ZOOM_MODE_TODAY:
                view = findViewById(R.id.today);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                view = findViewById(R.id.one_week);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                view = findViewById(R.id.seven_days_ago);
                break;
            case MEASURE_ZOOM_MODE_MONTH:

                view = findViewById(R.id.one_month);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                view = findViewById(R.id.thirty_days_ago);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                view = findViewById(R.id.one_year);
                break;

        }
        return view;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_energy_synthesis_zoomview;
    }

    @Override
    protected void prepareModeList(List<MeasureZoomMode> modeList) {
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);

        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK);

        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH);

        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR);
    }
}
