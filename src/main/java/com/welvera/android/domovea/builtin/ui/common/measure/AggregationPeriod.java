package com.welvera.android.domovea.builtin.ui.common.measure;

import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.Calendar;

/**
 * Pairs a selected date with a zoom mode. It derives the displayed range and a reference range
 * shifted back by one period of the mode.
 */
public class AggregationPeriod {
	
	public final Calendar selectedDate;
	public final MeasureZoomMode selectedMode;
	
	public AggregationPeriod(Calendar selectedDate, MeasureZoomMode selectedMode) {
		this.selectedDate = selectedDate;
		this.selectedMode= selectedMode;
	}
	
	/**
	 * pour obtenir la journee concernee par le selecteur dattes
	 */
    public Calendar getFromDay() {
    	// Works on a clone so selectedDate is never modified.
    	Calendar answer = (Calendar)selectedDate.clone();
        //raz temps
        answer.set(Calendar.HOUR_OF_DAY, 0);
        answer.set(Calendar.MINUTE, 0);
        answer.set(Calendar.SECOND, 0);
        switch (selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                // no change needed
                break;
            // 7DAYS ends on the first date on or after the selected one that falls on today's
            // weekday, and starts six days earlier.
            case MEASURE_ZOOM_MODE_7DAYS:
                answer = firstDayOf7Days(answer);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                answer = firstDayOfWeek(answer);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                answer = firstDayOfMonth(answer);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                // 30DAYS uses windows stepped in 30-day blocks from the selected date, with the
                // end aligned on today.
                answer = firstDayOf30Days(answer);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                answer = firstDayOfYear(answer);
                break;
            default:
                throw new IllegalStateException("unhandled MeasureZoomMode : " + selectedMode.toString());
        }
        return answer;
    }
    
    /**
     * The range always ends on the selected date itself, in every mode.
     */
    public Calendar getToDay() {
    	switch (selectedMode) {
        case MEASURE_ZOOM_MODE_DAY:
        case MEASURE_ZOOM_MODE_TODAY:
        case MEASURE_ZOOM_MODE_7DAYS:
        case MEASURE_ZOOM_MODE_WEEK:
        case MEASURE_ZOOM_MODE_MONTH:
        case MEASURE_ZOOM_MODE_30DAYS:
        case MEASURE_ZOOM_MODE_YEAR:
            return (Calendar)selectedDate.clone();
        default:
            throw new IllegalStateException("unhandled MeasureZoomMode : " + selectedMode.toString());
    }
    }
    
    public Calendar getReferenceFrom() {
		return mainRefCalenDar(getFromDay(), selectedMode);
	}
	
	public Calendar getReferenceTo() {
		return mainRefCalenDar(getToDay(), selectedMode);
	}
	
    /**
     * Example: MONTH from 1 March gives 1 February. WEEK and 7DAYS subtract 7 days, 30DAYS
     * subtracts 30 days, YEAR one year. Calendar clamps month steps, so 31 March gives 28 or 29
     * February.
     */
    private Calendar mainRefCalenDar(Calendar selectedDate, MeasureZoomMode period) {
        Calendar answer = (Calendar)selectedDate.clone();
        switch (period) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                answer.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_WEEK:
                answer.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                answer.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                answer.add(Calendar.DAY_OF_YEAR, -30);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                answer.add(Calendar.YEAR, -1);
                break;
            default:
                throw new IllegalStateException("MeasureZoom undefined");
        }
        return answer;
    }
    
    /**
     * Obtenir le premier jour de la semaine à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le premier jour de la semaine
     */
    private static Calendar firstDayOfWeek(Calendar day) {
        Calendar answer = (Calendar)day.clone();
        // The move always goes back to the Monday on or before the given date, whatever the
        // locale's first weekday; a Sunday moves back six days.
        answer.add(Calendar.DAY_OF_MONTH, -((answer.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // getFromDay has already zeroed HOUR_OF_DAY before this is called.
        answer.set(Calendar.HOUR, 0);
        answer.set(Calendar.MINUTE, 0);
        answer.set(Calendar.SECOND, 0);
        answer.set(Calendar.MILLISECOND, 0);
        return answer;
    }

    /**
     * Obtenir le dernier jour de la semaine à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le dernier jour de la semaine
     */
    private Calendar lastDayOfWeek(Calendar day) {
        Calendar answer = firstDayOfWeek(day);
        // lundi + 6 jours = derniere journee de la semaine
        answer.add(Calendar.DAY_OF_MONTH, 6);
        answer.set(Calendar.HOUR_OF_DAY, 23);
        answer.set(Calendar.MINUTE, 59);
        answer.set(Calendar.SECOND, 59);
        answer.set(Calendar.MILLISECOND, 999);
        return answer;
    }

    /**
     * Obtenir le premier jour du mois à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le premier jour du mois
     */
    private static Calendar firstDayOfMonth(Calendar day) {
        int month = day.get(Calendar.MONTH);
        int year = day.get(Calendar.YEAR);
        // Built fresh and cleared, so the time is 00:00 and the day defaults to 1, in the default
        // time zone rather than that of day.
        Calendar answer = Calendar.getInstance();
        answer.clear();
        answer.set(Calendar.MONTH, month);
        answer.set(Calendar.YEAR, year);
        return answer;
    }

    /**
     * Obtenir le dernier jour du mois à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le dernier jour du mois
     */
    private Calendar lastDayOfMonth(Calendar day) {
        int month = day.get(Calendar.MONTH);
        int year = day.get(Calendar.YEAR);
        Calendar answer = Calendar.getInstance();
        answer.clear();
        answer.set(Calendar.MONTH, month);
        answer.set(Calendar.YEAR, year);
        // Example: for February 2024 the maximum is 29, so 1 February moves 28 days to 29 February
        // at 00:00.
        answer.add(Calendar.DAY_OF_MONTH, answer.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        return answer;
    }

    /**
     * Obtenir le premier jour de l'année à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le premier jour de l'année
     */
    private static Calendar firstDayOfYear(Calendar day) {
        int year = day.get(Calendar.YEAR);
        Calendar answer = Calendar.getInstance();
        answer.clear();
        answer.set(Calendar.YEAR, year);
        return answer;
    }

    /**
     * Obtenir le dernier jour de l'année à partir de la date donnee.
     *
     * @param day La date donnee
     * @return Le dernier jour de l'année
     */
    private Calendar lastDayOfYear(Calendar day) {
        int year = day.get(Calendar.YEAR);
        Calendar answer = Calendar.getInstance();
        answer.clear();
        answer.set(Calendar.YEAR, year);
        answer.add(Calendar.DAY_OF_MONTH, answer.getActualMaximum(Calendar.DAY_OF_YEAR) - 1);
        return answer;
    }

    private Calendar firstDayOf7Days(Calendar day) {
        Calendar answer = (Calendar)day.clone();
        // The range is inclusive: its end and the six days before it make 7 days.
        return nDaysAgo(lastDayOf7Days(answer), 7);
    }

    private Calendar firstDayOf30Days(Calendar day) {
        Calendar answer = (Calendar)day.clone();
        return nDaysAgo(lastDayOf30Days(answer), 30);
    }

    private Calendar lastDayOf7Days(Calendar day) {
        Calendar answer = (Calendar)day.clone();
        // Depends on the current date, so the same selection gives different ranges on different
        // days.
        Calendar today = Calendar.getInstance();
        int todayWeekDay = today.get(Calendar.DAY_OF_WEEK);

        // we increment the date until it is on the same week day that today
        while (answer.get(Calendar.DAY_OF_WEEK) != todayWeekDay) {
            answer.add(Calendar.DAY_OF_MONTH, 1);
        }

        return answer;
    }

    private Calendar lastDayOf30Days(Calendar day) {
        Calendar answer = (Calendar)day.clone();
        Calendar today = Calendar.getInstance();

        Calendar iterator = (Calendar)answer.clone();
        // Steps forward until strictly after today, then goes back one step. Example: selected 1
        // January, today 10 January gives iterator 1 January, a gap of 9 days, an end of 10
        // January and a start of 12 December.
        while (iterator.before(today) || CalendarUtils.sameDay(iterator, today)) {
            iterator.add(Calendar.DAY_OF_MONTH, 30);
        }
        // we found the first day that is after today
        // now, find the same day in the previous 30 days from today
        iterator.add(Calendar.DAY_OF_MONTH, -30);

        // now add the resulting number of days
        answer.add(Calendar.DAY_OF_MONTH, daysBetween(iterator, today));

        return answer;
    }

    private static Calendar nDaysAgo(Calendar day, int daysCount) {
        Calendar answer = (Calendar)day.clone();
        // Example: nDaysAgo(d, 30) moves back 29 days, so the count includes d.
        answer.add(Calendar.DATE, -(daysCount - 1));
        return answer;
    }

    private static int daysBetween(Calendar d1, Calendar d2) {
        // Counts whole 24-hour spans and truncates the rest; 9 days 14 hours gives 9.
        return (int)((d2.getTime().getTime() - d1.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }
	
}
