/*
 * Static factories that build an XYMultipleSeriesRenderer for each chart period: 24 hours of a
 * day, a Monday-first week, 7 days starting on the period's first weekday, the days of a month, 12
 * months, and 30 days. Each one starts from createStandardRenderer, which sets the shared
 * non-interactive styling and sizes scaled from dp. It then sets the X range to run from -0.5 to
 * n-0.5, so that n bars sit centered on integer slots. It also turns off automatic X labels and
 * adds one text label per slot, and passes a modulo filter value to the renderer.
 */
package com.welvera.android.domovea.builtin.ui.builtin.measure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The class holds only static methods, and the private constructor prevents instances.
 */
public abstract class MeasureChartUtils {

    private MeasureChartUtils() {
    }

    /**
     * There are 24 hourly slots, 0 to 23, and 6 is passed as the modulo filter.
     */
    public static XYMultipleSeriesRenderer createDayRenderer(Context context, UnitEnum unit) {
        int shouldTranslateHours = 6;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(23.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslateHours);
        boolean is24hourFormat = DateFormat.is24HourFormat(context);
        // In 12-hour mode, slots 0 and 12 both read "12", and slot 13 reads "1" through slot 23
        // reading "11", with no AM/PM marker.
        if (is24hourFormat) {
            for (int i = 0; i < 24; i++) {
                renderer.addXTextLabel(i, String.valueOf(i));
            }
        } else {
            renderer.addXTextLabel(0.0, "12");
            renderer.addXTextLabel(1.0, "1");
            renderer.addXTextLabel(2.0, "2");
            renderer.addXTextLabel(3.0, "3");
            renderer.addXTextLabel(4.0, "4");
            renderer.addXTextLabel(5.0, "5");
            renderer.addXTextLabel(6.0, "6");
            renderer.addXTextLabel(7.0, "7");
            renderer.addXTextLabel(8.0, "8");
            renderer.addXTextLabel(9.0, "9");
            renderer.addXTextLabel(10.0, "10");
            renderer.addXTextLabel(11.0, "11");
            renderer.addXTextLabel(12.0, "12");
            renderer.addXTextLabel(13.0, "1");
            renderer.addXTextLabel(14.0, "2");
            renderer.addXTextLabel(15.0, "3");
            renderer.addXTextLabel(16.0, "4");
            renderer.addXTextLabel(17.0, "5");
            renderer.addXTextLabel(18.0, "6");
            renderer.addXTextLabel(19.0, "7");
            renderer.addXTextLabel(20.0, "8");
            renderer.addXTextLabel(21.0, "9");
            renderer.addXTextLabel(22.0, "10");
            renderer.addXTextLabel(23.0, "11");
        }
        renderer.setBarSpacing(0.4);

        return renderer;
    }

    public static XYMultipleSeriesRenderer createWeekRenderer(Context context, UnitEnum unit) {
        int shouldTranslateDays = 1;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(6.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslateDays);
        Calendar cal = Calendar.getInstance();
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekdays = dfs.getShortWeekdays();
        // Setting DAY_OF_WEEK to MONDAY and reading it back gives Calendar.MONDAY, which is 2.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int counter = 0;
        // getShortWeekdays returns 8 entries, with Sunday at 1 through Saturday at 7 and index 0
        // unused. With a start of 2, this loop puts Monday through Saturday in slots 0 to 5, and
        // the next loop puts Sunday in slot 6.
        for (int i = firstDayOfWeek; i < weekdays.length; i++) {
            renderer.addXTextLabel(counter++, weekdays[i]);
        }
        for (int i = 1; i < firstDayOfWeek; i++) {
            renderer.addXTextLabel(counter++, weekdays[i]);
        }
        renderer.setBarSpacing(0.35);

        return renderer;
    }

    public static XYMultipleSeriesRenderer create7daysRenderer(Context context, UnitEnum unit, Period period) {
        int shouldTranslateDays = 1;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(6.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslateDays);

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekdays = dfs.getShortWeekdays();
        Calendar from = period.getFromDay();
        // The labels rotate to start at the weekday of the period's first day. For a Thursday (5),
        // Thu, Fri and Sat fill slots 0 to 2, and Sun through Wed fill slots 3 to 6.
        int firstDayOfWeek = from.get(Calendar.DAY_OF_WEEK);

        int counter = 0;
        for (int i = firstDayOfWeek; i < weekdays.length; i++) {
            renderer.addXTextLabel(counter++, weekdays[i]);
        }
        for (int i = 1; i < firstDayOfWeek; i++) {
            renderer.addXTextLabel(counter++, weekdays[i]);
        }
        renderer.setBarSpacing(0.35);
        return renderer;
    }

    public static XYMultipleSeriesRenderer createMonthRenderer(Context context, UnitEnum unit, Period period) {
        int shouldTranslate31Days = 7;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        // The slot count follows the selected date's month. A leap-year February gives 29, so the
        // axis runs from -0.5 to 28.5 with labels "1" to "29".
        int daysNuminMonth = period.selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(daysNuminMonth - 0.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslate31Days);

        for (int i = 0; i < daysNuminMonth; i++) {
            renderer.addXTextLabel(i, String.valueOf(i + 1));
        }
        renderer.setBarSpacing(0.4);

        return renderer;
    }

    public static XYMultipleSeriesRenderer createYearRenderer(Context context, UnitEnum unit) {
        int shouldTranslate12Months = 2;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(11.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslate12Months);
        DateFormatSymbols dfs = new DateFormatSymbols();
        // Slot i holds month i, so slot 0 is January.
        String[] months = dfs.getShortMonths();
        //we put the month from January to December
        for (int i = 0; i < months.length; i++) {
            renderer.addXTextLabel(i, months[i]);
        }
        renderer.setBarSpacing(0.4);

        return renderer;
    }

    public static XYMultipleSeriesRenderer create30daysRenderer(Context context, UnitEnum unit, Period period) {
        int shouldTranslateDays = 2;
        XYMultipleSeriesRenderer renderer = createStandardRenderer(unit, context);
        renderer.setXAxisMin(-0.5);
        renderer.setXAxisMax(29.5);
        renderer.setXLabels(0);
        renderer.setXLegendModuloFilter(shouldTranslateDays);

        new DateFormatSymbols();

        Calendar from = period.getFromDay();
        // The labels are days of the month, starting at the period's first day and wrapping at
        // month end. For a start on the 20th of a 31-day month, slots 0 to 11 read 20 to 31, and
        // slots 12 to 29 read 1 to 18.
        int firstDayOf30daysPeriod = from.get(Calendar.DAY_OF_MONTH);
        int lastDayOfMonth = from.getActualMaximum(Calendar.DAY_OF_MONTH);

        int counter = 0;
        for (int i = firstDayOf30daysPeriod; i <= lastDayOfMonth; i++) {
            renderer.addXTextLabel(counter++, String.valueOf(i));
        }
        // The loop restarts at 1 and runs until 30 labels exist in total, no matter how many days
        // the following month has.
        for (int i = 1; counter < 30; i++) {
            renderer.addXTextLabel(counter++, String.valueOf(i));
        }
        renderer.setBarSpacing(0.4);

        return renderer;
    }

    /**
     * This overload only pulls the display metrics out of the context, so that all sizes below are
     * scaled to that screen.
     */
    private static XYMultipleSeriesRenderer createStandardRenderer(UnitEnum unit, Context context) {
        return createStandardRenderer(unit, context.getResources().getDisplayMetrics());
    }

    /**
     * This is the styling shared by every factory. Pan and zoom are off, the legend and grid are
     * hidden, clicks are on with a selectable buffer of 50, and a zero line on Y is forced. Labels
     * and axes are white on transparent margins.
     */
    private static XYMultipleSeriesRenderer createStandardRenderer(UnitEnum unit, DisplayMetrics displayMetrics) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowLegend(false);
        renderer.setXLabelsBetweenMarks(true);
        renderer.setShowCustomTextGridY(false);
        renderer.setShowGrid(false);
        renderer.setClickEnabled(true);
        renderer.setSelectableBuffer(50);
        renderer.setForceYZeroLine(true);

        // Color
        renderer.setGridColor(Color.GRAY);
        renderer.setAxesColor(Color.WHITE);
        renderer.setXLabelsColor(Color.WHITE);
        renderer.setYLabelsColor(0, Color.WHITE);
        renderer.setLabelsColor(Color.WHITE);
        // Transparent margins.
        renderer.setMarginsColor(Color.TRANSPARENT);

        // Sizes
        renderer.setAxisTitleTextSize(dpToPixel(18, displayMetrics));
        renderer.setChartTitleTextSize(dpToPixel(40, displayMetrics));
        renderer.setLabelsTextSize(dpToPixel(16, displayMetrics));
        renderer.setLegendTextSize(dpToPixel(45, displayMetrics));

        // Align
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setXLabelsAlign(Paint.Align.CENTER);

        // Margins
        renderer.setMargins(new int[]{(int) dpToPixel(16, displayMetrics), (int) dpToPixel(16, displayMetrics), (int) dpToPixel(16, displayMetrics), (int) dpToPixel(16, displayMetrics)});
        renderer.setYLabelsPadding(dpToPixel(8, displayMetrics));
        Paint paint = new Paint();
        paint.setTextSize(dpToPixel(16, displayMetrics));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font ascent is negative, so adding half of it reduces the vertical padding by half the
        // ascent of the 16dp label text.
        renderer.setYLabelsVerticalPadding(renderer.getYLabelsVerticalPadding() + (fm.ascent / 2));

        return renderer;
    }

    /**
     * This multiplies dp by the display density. For example, 16dp at density 3.0 gives 48px.
     */
    private static float dpToPixel(float dp, DisplayMetrics displayMetrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
