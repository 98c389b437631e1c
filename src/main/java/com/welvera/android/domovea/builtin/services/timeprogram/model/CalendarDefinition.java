/*
 * Mutable aggregate of a program calendar: current and default week numbers, state, and its
 * program, week and exception lists. ModelParser.parseCalendarDefinition fills it from the
 * communication contract.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.List;

public class CalendarDefinition {
    public int currentWeek;
    public int defaultWeek;
    public StateEnum state;
    public List<TimeProgram> programList;
    public List<WeekModel> weekList;
    public List<ProgramException> exceptionList;

    /**
     * Nested lists print through their own toString.
     */
    @Override
    public String toString() {
        return "CalendarDefinition{" +
                "currentWeek=" + currentWeek +
                ", defaultWeek=" + defaultWeek +
                ", state=" + state +
                ", programList=" + programList +
                ", weekList=" + weekList +
                ", exceptionList=" + exceptionList +
                '}';
    }
}
