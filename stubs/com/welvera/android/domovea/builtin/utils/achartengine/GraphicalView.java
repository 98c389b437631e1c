// Stand-in for the app's modified charting library (utils/achartengine): the view that draws a chart. A tap picks
// the column nearest to its position, placed as the chart is drawn at the view's size (the view takes the focus and
// calls its click listener); previous/next move the pick to the neighbouring column that holds a value; losing the
// focus drops the pick.
package com.welvera.android.domovea.builtin.utils.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.welvera.android.domovea.builtin.utils.achartengine.chart.XYChart;
import com.welvera.android.domovea.builtin.utils.achartengine.model.SeriesSelection;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;

import java.util.TreeMap;

public class GraphicalView extends View {

    private final XYChart chart;
    private final Paint paint = new Paint();
    private SeriesSelection current;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
        if (null != current) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(60, 255, 255, 255));
            int column = (int) current.getXValue();
            canvas.drawRect(chart.toScreenX(column - 0.5), chart.getPlot().top, chart.toScreenX(column + 0.5),
                    chart.getPlot().bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!chart.getRenderer().isClickEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            chart.place(0, 0, getWidth(), getHeight());
            current = pickColumn(event.getX());
            requestFocus();
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            current = null;
            invalidate();
        }
    }

    /** The picked column, or null. With onlyValues, a column holding no value is never picked. */
    public SeriesSelection getCurrentSeriesAndPoint(boolean onlyValues) {
        if (null != current && onlyValues && !columns(true).containsKey((int) current.getXValue())) {
            return null;
        }
        return current;
    }

    /** Moves the pick to the next column (the first if none is picked) and returns it; it stays on the last one. */
    public SeriesSelection getNextSeriesAndPoint(boolean onlyValues) {
        TreeMap<Integer, Integer> columns = columns(onlyValues);
        Integer next = null == current ? (columns.isEmpty() ? null : columns.firstKey()) : columns.higherKey((int) current.getXValue());
        return move(next, columns);
    }

    /** Moves the pick to the previous column (the last if none is picked) and returns it; it stays on the first one. */
    public SeriesSelection getPreviousSeriesAndPoint(boolean onlyValues) {
        TreeMap<Integer, Integer> columns = columns(onlyValues);
        Integer previous = null == current ? (columns.isEmpty() ? null : columns.lastKey()) : columns.lowerKey((int) current.getXValue());
        return move(previous, columns);
    }

    private SeriesSelection move(Integer column, TreeMap<Integer, Integer> columns) {
        if (null != column) {
            current = new SeriesSelection(columns.get(column), column);
            invalidate();
        }
        return current;
    }

    private SeriesSelection pickColumn(float screenX) {
        TreeMap<Integer, Integer> columns = columns(false);
        float halfColumn = Math.abs(chart.toScreenX(1) - chart.toScreenX(0)) / 2;
        float reach = Math.max(chart.getRenderer().getSelectableBuffer(), halfColumn);
        Integer best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Integer column : columns.keySet()) {
            float distance = Math.abs(chart.toScreenX(column) - screenX);
            if (distance <= reach && distance < bestDistance) {
                best = column;
                bestDistance = distance;
            }
        }
        return null == best ? null : new SeriesSelection(columns.get(best), best);
    }

    /** Column (integer part of X) -> index of the first series with a point there. */
    private TreeMap<Integer, Integer> columns(boolean onlyValues) {
        TreeMap<Integer, Integer> columns = new TreeMap<Integer, Integer>();
        XYSeries[] allSeries = chart.getDataset().getSeries();
        for (int s = 0; s < allSeries.length; s++) {
            for (int i = 0; i < allSeries[s].getItemCount(); i++) {
                int column = (int) allSeries[s].getX(i);
                if ((!onlyValues || !Double.isNaN(allSeries[s].getY(i))) && !columns.containsKey(column)) {
                    columns.put(column, s);
                }
            }
        }
        return columns;
    }
}
