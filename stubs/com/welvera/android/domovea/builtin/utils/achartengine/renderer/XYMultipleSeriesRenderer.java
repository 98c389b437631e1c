// Stand-in for the app's modified charting library (utils/achartengine): how a chart is drawn as a whole (axes
// ranges, text labels, colours, sizes, margins, grid) plus one XYSeriesRenderer per series. Only the members the
// app calls, plus the reads the stand-in charts need.
package com.welvera.android.domovea.builtin.utils.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.SparseIntArray;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
    private final SparseIntArray xBackgroundColors = new SparseIntArray();

    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int xLabels = 5;
    private int yLabels = 5;
    private int xLegendModuloFilter = 1;
    private boolean xLabelsBetweenMarks;
    private double barSpacing = 0;
    private Double lineLikeAxisValue;
    private boolean forceYZeroLine;

    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean clickEnabled;
    private int selectableBuffer = 15;
    private boolean showLegend = true;
    private boolean showGrid;
    private boolean showGridY;
    private boolean showCustomTextGridY;
    private BasicStroke gridYStroke;

    private int gridColor = Color.argb(75, 200, 200, 200);
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;

    private float axisTitleTextSize = 12;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private Align xLabelsAlign = Align.CENTER;
    private Align yLabelsAlign = Align.CENTER;
    private int[] margins = new int[] { 20, 30, 10, 20 };
    private float yLabelsPadding = 5;
    private float yLabelsVerticalPadding = 2;

    private String yTitle = "";
    private float yTitleAngle = -90;
    private int yTitleAfterLabel = -1;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    /** Number of automatic X labels; 0 draws only the text labels. */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** Number of automatic Y labels; 0 draws only the text labels. */
    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public TreeMap<Double, String> getYTextLabels() {
        return yTextLabels;
    }

    /** Only every n-th X text label is drawn (1 draws them all). */
    public void setXLegendModuloFilter(int modulo) {
        xLegendModuloFilter = modulo;
    }

    public int getXLegendModuloFilter() {
        return xLegendModuloFilter;
    }

    public void setXLabelsBetweenMarks(boolean betweenMarks) {
        xLabelsBetweenMarks = betweenMarks;
    }

    public boolean isXLabelsBetweenMarks() {
        return xLabelsBetweenMarks;
    }

    /** Share of a column left empty beside its bars. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    /** A Y value drawn as a line in the axes' colour. */
    public void setLineLikeAxisValue(double value) {
        lineLikeAxisValue = value;
    }

    public Double getLineLikeAxisValue() {
        return lineLikeAxisValue;
    }

    public void setForceYZeroLine(boolean force) {
        forceYZeroLine = force;
    }

    public boolean isForceYZeroLine() {
        return forceYZeroLine;
    }

    /** Fills column x (from x - 0.5 to x + 0.5) with the colour. */
    public void addXBackgroundColor(int x, int color) {
        xBackgroundColors.put(x, color);
    }

    public SparseIntArray getXBackgroundColors() {
        return xBackgroundColors;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }

    public boolean isPanEnabled() {
        return panXEnabled || panYEnabled;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    public boolean isZoomEnabled() {
        return zoomXEnabled || zoomYEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /** How far (px) from a column a touch still picks it. */
    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    /**
     * The chart in this stub draws no vertical grid lines, whatever this flag is set to, while
     * AChartEngine's setShowGrid turns on both the X grid and the Y grid.
     */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        this.showGridY = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGridY(boolean showGridY) {
        this.showGridY = showGridY;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    /** Draws a grid line at each Y text label. */
    public void setShowCustomTextGridY(boolean show) {
        showCustomTextGridY = show;
    }

    public boolean isShowCustomTextGridY() {
        return showCustomTextGridY;
    }

    public void setGridYStrokes(BasicStroke stroke) {
        gridYStroke = stroke;
    }

    public BasicStroke getGridYStroke() {
        return gridYStroke;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /**
     * The scale argument is ignored, so one colour applies to the Y labels of every scale, while
     * AChartEngine keeps a Y label colour for each scale.
     */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    /**
     * This size is stored and never read, because the chart in this stub draws no chart title,
     * unlike AChartEngine.
     */
    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /**
     * This size is stored and never read, because the chart in this stub draws no legend, unlike
     * AChartEngine.
     */
    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setXLabelsAlign(Align align) {
        xLabelsAlign = align;
    }

    public Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Align align) {
        yLabelsAlign = align;
    }

    public Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    /** Margins in px, in the order top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Gap (px) between the Y labels and the Y axis. */
    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    /** The Y labels' baseline is drawn this far (px) above their value. */
    public void setYLabelsVerticalPadding(float padding) {
        yLabelsVerticalPadding = padding;
    }

    public float getYLabelsVerticalPadding() {
        return yLabelsVerticalPadding;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitleAngle(float angle) {
        yTitleAngle = angle;
    }

    public float getYTitleAngle() {
        return yTitleAngle;
    }

    /** The Y title is drawn just above the Y text label of this rank, counted from the top (-1: beside the axis). */
    public void setYTitleAfterLabel(int labelRank) {
        yTitleAfterLabel = labelRank;
    }

    public int getYTitleAfterLabel() {
        return yTitleAfterLabel;
    }

    /** Width (px) of the widest of the scale's Y labels at the labels' text size. */
    public float evaluateLongestYLabelTextSizePx(Scale scale) {
        Paint paint = new Paint();
        paint.setTextSize(labelsTextSize);
        float longest = 0;
        for (String label : scale.getYLabelMap().values()) {
            if (null != label) {
                longest = Math.max(longest, paint.measureText(label));
            }
        }
        return longest;
    }

    /** Width (px) of the Y title at the axis title text size. */
    public float evaluateYTitleTextSizePx() {
        if (null == yTitle || yTitle.length() == 0) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(axisTitleTextSize);
        return paint.measureText(yTitle);
    }
}
