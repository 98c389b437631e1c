/*
 * Declares change callbacks for the time program model, grouped by kind. Time programs, week
 * models, steps and house status programs each get added, updated and removed callbacks. Program
 * exceptions get only added and removed callbacks, and program calendars get only an updated
 * callback. Each callback carries the affected objects of its kind as one list, so implementers
 * handle batches rather than single items.
 */
package com.welvera.android.domovea.builtin.services.timeprogram;

import com.welvera.android.domovea.builtin.services.timeprogram.model.HouseStatusProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramCalendar;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.builtin.services.timeprogram.model.Step;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;

import java.util.List;

public interface TimeProgramListener {

    void onTimeProgramsAdded(List<TimeProgram> timePrograms);
    void onTimeProgramsUpdated(List<TimeProgram> timePrograms);
    void onTimeProgramsRemoved(List<TimeProgram> timePrograms);

    void onWeekModelsAdded(List<WeekModel> weekModels);
    void onWeekModelsUpdated(List<WeekModel> weekModels);
    void onWeekModelsRemoved(List<WeekModel> weekModels);

    void onStepsAdded(List<Step> steps);
    void onStepsUpdated(List<Step> steps);
    void onStepsRemoved(List<Step> steps);

    void onHouseStatusProgramsAdded(List<HouseStatusProgram> housePrograms);
    void onHouseStatusProgramsUpdated(List<HouseStatusProgram> housePrograms);
    void onHouseStatusProgramsRemoved(List<HouseStatusProgram> housePrograms);

    void onProgramExceptionsAdded(List<ProgramException> programExceptions);
    void onProgramExceptionsRemoved(List<ProgramException> programExceptions);

    void onProgramCalendarsUpdated(List<ProgramCalendar> programCalendars);
}
