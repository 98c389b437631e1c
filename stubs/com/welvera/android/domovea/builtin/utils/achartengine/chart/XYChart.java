// Stand-in for the app's modified charting library (utils/achartengine): draws a dataset on a Canvas with its
// renderer: margins, column backgrounds, grid, axes, X and Y text labels, Y title, then each series with the chart
// type given for it (DomoveaLine: lines and points; DomoveaRangeBar: a bar per (bottom, top) pair).
package com.welvera.android.domovea.builtin.utils.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public abstract class XYChart {

    public static final String LINE = "DomoveaLine";
    public static final String RANGE_BAR = "DomoveaRangeBar";

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;

    /** The plot area of the last draw or tap, in px. */
    private final RectF plot = new RectF();
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** The chart type (LINE or RANGE_BAR) of series i. */
    protected abstract String getSeriesType(int seriesIndex);

    /**
     * No legend or chart title is drawn here, even with isShowLegend true, while AChartEngine's
     * XYChart draws a legend when the renderer asks for one.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        place(x, y, width, height);
        paint.setAntiAlias(true);

        // margins
        paint.setStyle(Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, plot.top, paint);
        canvas.drawRect(x, plot.bottom, x + width, y + height, paint);
        canvas.drawRect(x, plot.top, plot.left, plot.bottom, paint);
        canvas.drawRect(plot.right, plot.top, x + width, plot.bottom, paint);

        // column backgrounds
        for (int i = 0; i < renderer.getXBackgroundColors().size(); i++) {
            int column = renderer.getXBackgroundColors().keyAt(i);
            paint.setColor(renderer.getXBackgroundColors().valueAt(i));
            canvas.drawRect(toScreenX(column - 0.5), plot.top, toScreenX(column + 0.5), plot.bottom, paint);
        }

        drawGridAndYLabels(canvas, paint);
        drawXLabels(canvas, paint);

        // axes, zero line and the line drawn like an axis
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setPathEffect(null);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        if (renderer.isForceYZeroLine() && yMin < 0 && yMax > 0) {
            canvas.drawLine(plot.left, toScreenY(0), plot.right, toScreenY(0), paint);
        }
        Double lineLikeAxis = renderer.getLineLikeAxisValue();
        if (null != lineLikeAxis && lineLikeAxis >= yMin && lineLikeAxis <= yMax) {
            canvas.drawLine(plot.left, toScreenY(lineLikeAxis), plot.right, toScreenY(lineLikeAxis), paint);
        }

        int barSeriesCount = 0;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            if (RANGE_BAR.equals(getSeriesType(i))) {
                barSeriesCount++;
            }
        }
        int barRank = 0;
        for (int i = 0; i < dataset.getSeriesCount() && i < renderer.getSeriesRendererCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            if (RANGE_BAR.equals(getSeriesType(i))) {
                drawRangeBars(canvas, paint, series, seriesRenderer, barRank++, barSeriesCount);
            } else {
                drawLine(canvas, paint, series, seriesRenderer);
            }
        }
    }

    /**
     * Places the plot area and the axes' ranges in a chart of this size, as a draw does. With no legend, the room
     * under the plot that a legend takes holds the X labels (a label's height and a title's).
     */
    public void place(int x, int y, int width, int height) {
        int[] margins = renderer.getMargins();
        float labels = renderer.isShowLegend() ? 0 : renderer.getLabelsTextSize() * 4 / 3 + renderer.getAxisTitleTextSize();
        plot.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2] - labels);
        computeRanges();
    }

    /**
     * All series share one X range and one Y range, and each series' scale number is never read,
     * while AChartEngine keeps a separate Y range for each scale.
     */
    private void computeRanges() {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (XYSeries series : dataset.getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                if (!Double.isNaN(series.getY(i))) {
                    minY = Math.min(minY, series.getY(i));
                    maxY = Math.max(maxY, series.getY(i));
                }
            }
        }
        xMin = pick(renderer.getXAxisMin(), minX, 0);
        xMax = pick(renderer.getXAxisMax(), maxX, 1);
        yMin = pick(renderer.getYAxisMin(), minY, 0);
        yMax = pick(renderer.getYAxisMax(), maxY, 1);
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    private static double pick(double set, double fromData, double otherwise) {
        if (!Double.isNaN(set)) {
            return set;
        }
        return Math.abs(fromData) != Double.MAX_VALUE ? fromData : otherwise;
    }

    /**
     * Only the Y text labels are drawn, while AChartEngine also draws numeric labels spread over
     * the range, as many as setYLabels asks for.
     */
    private void drawGridAndYLabels(Canvas canvas, Paint paint) {
        paint.setTextSize(renderer.getLabelsTextSize());
        int rank = 0;
        for (Map.Entry<Double, String> label : renderer.getYTextLabels().descendingMap().entrySet()) {
            double value = label.getKey();
            if (value < yMin || value > yMax) {
                continue;
            }
            float screenY = toScreenY(value);
            if (renderer.isShowCustomTextGridY() || renderer.isShowGridY()) {
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(renderer.getGridColor());
                if (null != renderer.getGridYStroke()) {
                    renderer.getGridYStroke().applyTo(paint);
                }
                canvas.drawLine(plot.left, screenY, plot.right, screenY, paint);
                paint.setPathEffect(null);
            }
            paint.setStyle(Style.FILL);
            paint.setColor(renderer.getYLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            float labelX = Align.RIGHT == renderer.getYLabelsAlign() ? plot.left - renderer.getYLabelsPadding()
                    : plot.left - renderer.getYLabelsPadding() - paint.measureText(label.getValue());
            canvas.drawText(label.getValue(), labelX, screenY - renderer.getYLabelsVerticalPadding(), paint);
            if (rank++ == renderer.getYTitleAfterLabel()) {
                drawYTitle(canvas, paint, plot.left - renderer.getYLabelsPadding(), screenY - renderer.getLabelsTextSize() * 1.5f);
            }
        }
        if (renderer.getYTitleAfterLabel() < 0) {
            drawYTitle(canvas, paint, plot.left - renderer.getYLabelsPadding(), (plot.top + plot.bottom) / 2);
        }
    }

    private void drawYTitle(Canvas canvas, Paint paint, float x, float y) {
        String title = renderer.getYTitle();
        if (null == title || title.length() == 0) {
            return;
        }
        paint.setStyle(Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Align.RIGHT);
        canvas.save();
        canvas.rotate(renderer.getYTitleAngle(), x, y);
        canvas.drawText(title, x, y, paint);
        canvas.restore();
        paint.setTextSize(renderer.getLabelsTextSize());
    }

    /**
     * Only the X text labels are drawn, while AChartEngine also draws numeric X labels, as many as
     * setXLabels asks for.
     */
    private void drawXLabels(Canvas canvas, Paint paint) {
        paint.setStyle(Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        int modulo = Math.max(1, renderer.getXLegendModuloFilter());
        int rank = 0;
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double value = label.getKey();
            if (rank++ % modulo != 0 || value < xMin || value > xMax) {
                continue;
            }
            canvas.drawText(label.getValue(), toScreenX(value), plot.bottom + renderer.getLabelsTextSize() * 1.2f, paint);
        }
    }

    private void drawLine(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        float lastX = 0;
        float lastY = 0;
        boolean hasLast = false;
        for (int i = 0; i < series.getItemCount(); i++) {
            double value = series.getY(i);
            if (Double.isNaN(value)) {
                hasLast = false;
                continue;
            }
            float screenX = toScreenX(series.getX(i));
            float screenY = toScreenY(value);
            if (hasLast) {
                paint.setStyle(Style.STROKE);
                canvas.drawLine(lastX, lastY, screenX, screenY, paint);
            }
            if (null != seriesRenderer.getPointStyle()) {
                paint.setStyle(seriesRenderer.isFillPoints() ? Style.FILL : Style.STROKE);
                canvas.drawCircle(screenX, screenY, seriesRenderer.getPointSize(), paint);
            }
            lastX = screenX;
            lastY = screenY;
            hasLast = true;
        }
    }

    private void drawRangeBars(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer seriesRenderer, int rank, int count) {
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Style.FILL);
        float column = toScreenX(1) - toScreenX(0);
        float barsWidth = (float) (column * (1 - renderer.getBarSpacing()));
        float barWidth = barsWidth / Math.max(1, count);
        for (int i = 0; i + 1 < series.getItemCount(); i += 2) {
            double bottom = series.getY(i);
            double top = series.getY(i + 1);
            if (Double.isNaN(bottom) || Double.isNaN(top)) {
                continue;
            }
            float left = toScreenX(Math.round(series.getX(i))) - barsWidth / 2 + rank * barWidth;
            // A bar whose bottom and top are one value (an hour's fixed measure) is drawn 2 px high, so it shows.
            float high = toScreenY(Math.max(bottom, top));
            canvas.drawRect(left, high, left + barWidth, Math.max(toScreenY(Math.min(bottom, top)), high + 2), paint);
        }
    }

    /** Screen X (px) of a value, as placed by the last draw or tap. */
    public float toScreenX(double value) {
        return (float) (plot.left + (value - xMin) * plot.width() / (xMax - xMin));
    }

    /** Screen Y (px) of a value, as placed by the last draw or tap. */
    public float toScreenY(double value) {
        return (float) (plot.bottom - (value - yMin) * plot.height() / (yMax - yMin));
    }

    /** The plot area of the last draw or tap. */
    public RectF getPlot() {
        return plot;
    }
}
