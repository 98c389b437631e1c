/*
 * A zoom mode picker built on AbstractZoomView that supplies three hooks: the layout to inflate,
 * the view in that layout for each MeasureZoomMode, and the ordered list of modes offered. The DAY
 * mode is left out of the list while the inherited lastMode is TODAY.
 */
package com.welvera.android.domovea.builtin.ui.builtin.measure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;

import java.util.List;

public class MeasureChartZoomView extends AbstractZoomView {

    public MeasureChartZoomView(Context context) {
        super(context);
    }

    public MeasureChartZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureChartZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForZoomMode(MeasureZoomMode zoomMode) {
        // This stays null for any mode outside the seven cases below, and findViewById also
        // returns null if the layout lacks the id.
        View view = null;
        switch (zoomMode) {
            case MEASURE_ZOOM_MODE_TODAY:
                view = findViewById(R.id.today);
                break;
            case MEASURE_ZOOM_MODE_DAY:
                view = findViewById(R.id.one_day);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                view = findViewById(R.id.one_week);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                view = findViewById(R.id.seven_days_ago);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                view = findViewById(R.id.thirty_days_ago);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                view = findViewById(R.id.one_month);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                view = findViewById(R.id.one_year);
                break;
        }
        return view;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_measure_measurechartzoomview;
    }

    @Override
    protected void prepareModeList(List<MeasureZoomMode> modeList) {
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
        // DAY is added only when the inherited lastMode is not TODAY, so the list has six entries
        // after TODAY and seven otherwise.
        if (lastMode != MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY) modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_WEEK);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH);
        modeList.add(MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR);
    }

}
