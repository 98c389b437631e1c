/*
 * Combines the inherited model change callbacks with queries over week models, steps and upcoming
 * programs. It adds setters that apply week model and step rules for dates, and registration of UI
 * listeners. Because it extends TimeProgramListener, an implementation receives the model change
 * batches itself. init, getStepDtoListByDate and the rule setters declare NotConnectedException,
 * so callers must handle it.
 */
package com.welvera.android.domovea.builtin.services.timeprogram;

import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface TimeProgramService extends TimeProgramListener {
    void init() throws NotConnectedException;
    void clear();

    WeekModel getWeekModelByDate(Calendar dateSelection);
    WeekModel getWeekModelById(Integer id);
    WeekModel getDefaultWeekModel();
    Map<NextTimeProgram, List<String>> getNextPrograms();
    List<WeekModel> getWeekModelList();
    List<StepDto> getStepDtoListByDate(Calendar date) throws NotConnectedException;

    /**
     * The hour is passed as a String, not a Calendar field, alongside the date and step mode.
     */
    StepDto getStepDtoByDateModeHour(Calendar date, StepModeEnum stepMode, String hour);

    void setWeekModelRules(WeekModel weekModel, Calendar startDate, Calendar endDate) throws NotConnectedException;

    /**
     * stepIdList carries several step ids at once, while setStepActionRules takes one id; both
     * take an exceptional flag.
     */
    void setStepRules(Calendar date, List<Integer> stepIdList, boolean exceptional) throws NotConnectedException;
    void setStepActionRules(Calendar date, Integer stepId, boolean exceptional) throws NotConnectedException;
    boolean isSomeHouseStatusCouldDisabledTimeProgramWithStepAction(int houseStatusId);
    boolean isSomeHouseStatusCouldDisabledTimeProgram(int houseStatusId);
    boolean hasTimePrograms();

    boolean addUiTimeProgramListener(final UiTimeProgramListener uiTimeProgramListener);
    boolean removeUiTimeProgramListener(final UiTimeProgramListener uiTimeProgramListener);
}
