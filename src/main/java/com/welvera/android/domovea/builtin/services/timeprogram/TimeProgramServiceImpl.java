/*
 * Holds an in-memory copy of the house's time program items and turns it into step lists per day
 * and upcoming step times for the UI. init fetches the whole model from the current connector, and
 * the connector's add, update and remove callbacks patch it afterwards. Every model field is
 * guarded by this object's monitor. UI listeners live in their own list under a separate lock and
 * are notified after each change, outside the model lock. setStepRules, setStepActionRules and
 * setWeekModelRules change nothing locally; they send exception requests, and the model changes
 * only when the server's exception events come back.
 */
package com.welvera.android.domovea.builtin.services.timeprogram;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepActionDto;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.HouseStatusProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramCalendar;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramException;
import com.welvera.android.domovea.builtin.services.timeprogram.model.ProgramIdsByDay;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StateEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.Step;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepAction;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TargetObjectTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TargetTypeEnum;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgram;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramInteractionsWithHouseStatus;
import com.welvera.android.domovea.builtin.services.timeprogram.model.TimeProgramItem;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the time programs of the connected house (programs, steps, week models, the program
 * calendar, exceptions and house status programs), loaded in init and kept up to date by the
 * connector's events, and answers the automation screens from them.
 * <p/>
 * A day's programs come from the week model in force that day: the last week model exception
 * covering the day, else the calendar's default week. ProgramIdsByDay.day counts from 0 (Sunday) to
 * 6. Exceptions on a step, a step action or a program derogate it for the days they cover.
 */
public class TimeProgramServiceImpl implements TimeProgramService {

    private static final String TAG = TimeProgramServiceImpl.class.getSimpleName();

    /**
     * How many upcoming step times getNextPrograms gives, and how many days it looks ahead.
     */
    private static final int NEXT_PROGRAM_COUNT = 3;
    /**
     * Today counts as the first day, so days 0 to 7 are scanned.
     */
    private static final int NEXT_PROGRAM_DAYS = 8;

    private final Context context;

    /**
     * LinkedHashMaps keep arrival order; each map is keyed by item id, and house status programs
     * are keyed by their house status id.
     */
    private final Map<Integer, TimeProgram> timePrograms = new LinkedHashMap<Integer, TimeProgram>();
    private final Map<Integer, Step> steps = new LinkedHashMap<Integer, Step>();
    private final Map<Integer, WeekModel> weekModels = new LinkedHashMap<Integer, WeekModel>();
    private final Map<Integer, ProgramException> programExceptions = new LinkedHashMap<Integer, ProgramException>();
    private final Map<String, HouseStatusProgram> houseStatusPrograms = new LinkedHashMap<String, HouseStatusProgram>();
    /**
     * Null until a calendar item arrives; while it is null there is no default week model.
     */
    private ProgramCalendar programCalendar;
    /**
     * Derived from houseStatusPrograms and rebuilt by rebuildHouseStatusInteractions after every
     * change to that map; put alone does not update it.
     */
    private TimeProgramInteractionsWithHouseStatus houseStatusInteractions = new TimeProgramInteractionsWithHouseStatus();
    /**
     * Sunrise and sunset times for shifted steps; only init sets it, so shifted steps use the
     * times fetched then.
     */
    private EphemerideInfoData ephemeris;

    private final List<UiTimeProgramListener> uiListeners = new ArrayList<UiTimeProgramListener>();

    public TimeProgramServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Also used only as a check by methods that read local data, so they throw
     * NotConnectedException when ServicesContext holds no connector.
     */
    private ServerConnector getConnector() throws NotConnectedException {
        ServerConnector connector = ServicesContext.getInstance().currentConnector;
        if (connector == null) {
            throw new NotConnectedException();
        }
        return connector;
    }

    @Override
    public void init() throws NotConnectedException {
        // The connector is queried before the lock is taken, so a slow server does not block
        // readers. The model is then rebuilt in one locked block, and because every reader is
        // synchronized, readers see either the old model or the new one.
        ServerConnector connector = getConnector();
        List<TimeProgramItem> items = connector.getTimeProgramItems();
        EphemerideInfoData ephemerideInfoData = connector.getEphemeridInfoData();
        synchronized (this) {
            clearModel();
            ephemeris = ephemerideInfoData;
            // A null item list leaves an empty model.
            if (items != null) {
                for (TimeProgramItem item : items) {
                    put(item);
                }
            }
            // Needed here because put stores house status programs without updating the
            // interactions.
            rebuildHouseStatusInteractions();
        }
        // All three events fire, outside the lock, because any part of the model may have changed.
        fireCalendarChanged();
        fireWeekModelChanged();
        fireTimeProgramChanged();
    }

    @Override
    public void clear() {
        synchronized (this) {
            clearModel();
        }
    }

    private void clearModel() {
        timePrograms.clear();
        steps.clear();
        weekModels.clear();
        programExceptions.clear();
        houseStatusPrograms.clear();
        programCalendar = null;
        ephemeris = null;
        houseStatusInteractions = new TimeProgramInteractionsWithHouseStatus();
    }

    /**
     * An item whose id is already present replaces the stored one; a calendar replaces the
     * calendar; items of any other type are ignored.
     */
    private void put(TimeProgramItem item) {
        if (item instanceof TimeProgram) {
            timePrograms.put(item.id, (TimeProgram) item);
        } else if (item instanceof Step) {
            steps.put(item.id, (Step) item);
        } else if (item instanceof WeekModel) {
            weekModels.put(item.id, (WeekModel) item);
        } else if (item instanceof ProgramException) {
            programExceptions.put(item.id, (ProgramException) item);
        } else if (item instanceof ProgramCalendar) {
            programCalendar = (ProgramCalendar) item;
        } else if (item instanceof HouseStatusProgram) {
            houseStatusPrograms.put(((HouseStatusProgram) item).houseStatusId, (HouseStatusProgram) item);
        }
    }

    private void rebuildHouseStatusInteractions() {
        houseStatusInteractions = new TimeProgramInteractionsWithHouseStatus();
        for (HouseStatusProgram program : houseStatusPrograms.values()) {
            houseStatusInteractions.disableTimeProgramsForHouseStatus(program.programsIdList, program.houseStatusId);
        }
    }

    // ------------------------------------------------------------------ reading

    private static boolean sameOrAfterDay(Calendar date, Calendar day) {
        // Compares calendar days only, ignoring the time of day; equal days count as "same or
        // after".
        return compareDays(date, day) >= 0;
    }

    private static int compareDays(Calendar a, Calendar b) {
        // Only the sign matters. For the last day of one year against the first day of the next,
        // the year difference of -1 decides before the days of the year are compared.
        int result = a.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (result == 0) {
            result = a.get(Calendar.DAY_OF_YEAR) - b.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    private static boolean covers(ProgramException exception, Calendar date) {
        // Both ends are inclusive: an exception from Monday to Wednesday covers Monday, Tuesday
        // and Wednesday.
        return sameOrAfterDay(date, exception.beginDate) && sameOrAfterDay(exception.endDate, date);
    }

    /**
     * The exceptions of the given kind and target covering the day.
     */
    private synchronized List<ProgramException> getExceptions(TargetTypeEnum type, String target, Calendar date) {
        // A null target matches every target of the type. The result is a new list, so callers can
        // use it after the lock is released.
        List<ProgramException> result = new ArrayList<ProgramException>();
        for (ProgramException exception : programExceptions.values()) {
            if (exception.type == type && (target == null || target.equals(exception.target)) && covers(exception, date)) {
                result.add(exception);
            }
        }
        return result;
    }

    private boolean isDerogated(TargetTypeEnum type, int id, Calendar date) {
        // Ids are compared as decimal strings against exception.target.
        return !getExceptions(type, Integer.toString(id), date).isEmpty();
    }

    @Override
    public synchronized WeekModel getWeekModelByDate(Calendar dateSelection) {
        WeekModel result = null;
        // Among the week model exceptions covering the day, the one with the highest id wins, e.g.
        // exceptions 4 (model A) and 9 (model B) both covering the day give B. Exceptions naming
        // an unknown week model are skipped. Integer.valueOf requires target to be a decimal id.
        int exceptionId = Integer.MIN_VALUE;
        for (ProgramException exception : getExceptions(TargetTypeEnum.WEEK_MODEL, null, dateSelection)) {
            WeekModel weekModel = getWeekModelById(Integer.valueOf(exception.target));
            if (weekModel != null && exception.id >= exceptionId) {
                result = weekModel;
                exceptionId = exception.id;
            }
        }
        return result != null ? result : getDefaultWeekModel();
    }

    @Override
    public synchronized WeekModel getWeekModelById(Integer id) {
        return id == null ? null : weekModels.get(id);
    }

    @Override
    public synchronized WeekModel getDefaultWeekModel() {
        // Null when there is no calendar or its default week is not a known week model.
        return programCalendar == null ? null : weekModels.get(programCalendar.defaultWeek);
    }

    @Override
    public synchronized List<WeekModel> getWeekModelList() {
        // A copy, ordered by WeekModel.orderWeekList, so sorting it leaves the map untouched.
        List<WeekModel> result = new ArrayList<WeekModel>(weekModels.values());
        WeekModel.orderWeekList(result);
        return result;
    }

    @Override
    public synchronized boolean hasTimePrograms() {
        return !timePrograms.isEmpty();
    }

    /**
     * The enabled programs of the day's week model that are not derogated that day.
     */
    private synchronized List<TimeProgram> getProgramsOfDay(Calendar date) {
        // Filters only on state DISABLED; callers check program derogation themselves. Ids missing
        // from timePrograms are skipped.
        List<TimeProgram> result = new ArrayList<TimeProgram>();
        WeekModel weekModel = getWeekModelByDate(date);
        if (weekModel == null || weekModel.programIdsByDayList == null) {
            return result;
        }
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so subtracting SUNDAY gives 0 to 6, e.g. Monday
        // (2) gives 1.
        int day = date.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (ProgramIdsByDay programIdsByDay : weekModel.programIdsByDayList) {
            if (programIdsByDay.day == day) {
                for (Integer programId : programIdsByDay.programIdList) {
                    TimeProgram program = timePrograms.get(programId);
                    if (program != null && program.state != StateEnum.DISABLED) {
                        result.add(program);
                    }
                }
            }
        }
        return result;
    }

    private static TimeSpan toTimeSpan(Calendar time) {
        return new TimeSpan(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
    }

    /**
     * The time of day of the step: its hour, or the sunrise or sunset shifted by its offset.
     */
    private TimeSpan getStepTime(Step step) {
        // Fixed-hour steps keep their hour and minute with zero seconds.
        if (step.mode == StepModeEnum.HOUR) {
            return new TimeSpan(step.hour, step.minute, 0);
        }
        Calendar reference = null;
        if (ephemeris != null) {
            reference = step.mode == StepModeEnum.SUNRISE ? ephemeris.sunriseTime
                    : step.mode == StepModeEnum.SUNSET ? ephemeris.sunsetTime : null;
        }
        // Other modes, or a missing ephemeris, give midnight.
        if (reference == null) {
            return TimeSpan.ZERO;
        }
        // For example, sunset at 18:40 with a negative offset of 1:30 gives 1120 - 90 = 1030
        // minutes, which is 17:10.
        int minutes = reference.get(Calendar.HOUR_OF_DAY) * 60 + reference.get(Calendar.MINUTE)
                + (step.isNegativeTime ? -1 : 1) * (step.hour * 60 + step.minute);
        // Clamped to 0..1439 so the shift stays within the day: sunrise 00:30 shifted back by 1:00
        // gives -30, clamped to 00:00; sunset 23:00 plus 2:00 gives 23:59.
        minutes = Math.max(0, Math.min(24 * 60 - 1, minutes));
        return new TimeSpan(minutes / 60, minutes % 60, 0);
    }

    /**
     * "HH:mm" for a step at a fixed hour, the signed offset for a shifted sunrise or sunset, and
     * "" otherwise.
     */
    private static String getHourStr(Step step) {
        if (step.mode == StepModeEnum.HOUR) {
            // E.g. hour 7 and minute 5 give "07:05".
            return String.format("%02d:%02d", step.hour, step.minute);
        }
        // A sunrise or sunset step with no offset gives "", like any other mode.
        if ((step.mode == StepModeEnum.SUNRISE || step.mode == StepModeEnum.SUNSET) && (step.hour != 0 || step.minute != 0)) {
            return step.formatHour();
        }
        return "";
    }

    @Override
    public List<StepDto> getStepDtoListByDate(Calendar date) throws NotConnectedException {
        // Called only to throw NotConnectedException; the list is built from local data.
        getConnector();
        List<StepDto> result = new ArrayList<StepDto>();
        synchronized (this) {
            for (TimeProgram program : getProgramsOfDay(date)) {
                if (program.stepIdList == null) {
                    continue;
                }
                // A derogated program makes all its steps and actions inactive, though they are
                // still listed.
                boolean programActive = !isDerogated(TargetTypeEnum.TIME_PROGRAM, program.id, date);
                for (Integer stepId : program.stepIdList) {
                    Step step = steps.get(stepId);
                    if (step == null) {
                        continue;
                    }
                    StepDto candidate = new StepDto();
                    candidate.mode = step.mode;
                    candidate.hourStr = getHourStr(step);
                    candidate.timeSpan = getStepTime(step);
                    // indexOf relies on StepDto.equals. A step equal to one already listed joins
                    // that row, so one row can hold steps from several programs, and its idList
                    // collects all of their ids.
                    int index = result.indexOf(candidate);
                    StepDto stepDto;
                    if (index >= 0) {
                        stepDto = result.get(index);
                    } else {
                        stepDto = candidate;
                        result.add(stepDto);
                    }
                    boolean stepEnabled = step.state != StateEnum.DISABLED;
                    boolean stepActive = programActive && !isDerogated(TargetTypeEnum.STEP, step.id, date);
                    stepDto.idList.add(step.id);
                    // Combined with OR: a merged row is enabled, or active, when any of its steps
                    // is.
                    stepDto.actionEnable = stepDto.actionEnable || stepEnabled;
                    stepDto.active = stepDto.active || stepActive;
                    if (step.stepActionList != null) {
                        for (StepAction action : step.stepActionList) {
                            StepActionDto actionDto = new StepActionDto();
                            actionDto.id = action.id;
                            actionDto.param = action.param;
                            actionDto.method = action.method;
                            actionDto.dataObjectId = action.targetObjectId;
                            Integer dataObjectType = action.targetObjectType == null ? null
                                    : TargetObjectTypeEnum.getCorrespondingDataObjectType(action.targetObjectType);
                            // 0 when the action has no target type or no data object type matches
                            // it.
                            actionDto.dataObjectType = dataObjectType == null ? 0 : dataObjectType;
                            // An action is enabled only if its step is enabled, and active only if
                            // its step is active and the action itself is not derogated that day.
                            actionDto.actionEnable = stepEnabled && action.state != StateEnum.DISABLED;
                            actionDto.active = stepActive && !isDerogated(TargetTypeEnum.STEP_ACTION, action.id, date);
                            stepDto.stepActionDtoList.add(actionDto);
                        }
                    }
                }
            }
        }
        // Sorted outside the model lock. Collections.sort is stable, so rows with equal times keep
        // the order in which programs and steps were met.
        Collections.sort(result, new Comparator<StepDto>() {
            @Override
            public int compare(StepDto lhs, StepDto rhs) {
                return lhs.timeSpan.compareTo(rhs.timeSpan);
            }
        });
        return result;
    }

    @Override
    public StepDto getStepDtoByDateModeHour(Calendar date, StepModeEnum stepMode, String hour) {
        try {
            for (StepDto stepDto : getStepDtoListByDate(date)) {
                if (stepDto.mode == stepMode && stepDto.hourStr.equals(hour)) {
                    return stepDto;
                }
            }
        } catch (NotConnectedException e) {
            Log.w(TAG, "Not connected", e);
        }
        return null;
    }

    @Override
    public Map<NextTimeProgram, List<String>> getNextPrograms() {
        // A HashMap, so callers get the keys in no particular order.
        Map<NextTimeProgram, List<String>> result = new HashMap<NextTimeProgram, List<String>>();
        Calendar now = Calendar.getInstance();
        Server server = ServicesContext.getInstance().currentHouse;
        // The database is opened only when a house is selected, and closed in the finally block
        // only if it was opened.
        SQLiteDatabase db = server == null ? null : DatabaseManager.getInstance().openDatabase();
        try {
            synchronized (this) {
                // The scan stops after eight days, or as soon as a day ends with three keys in the
                // result.
                for (int dayOffset = 0; dayOffset < NEXT_PROGRAM_DAYS && result.size() < NEXT_PROGRAM_COUNT; dayOffset++) {
                    // The clone keeps the current time of day, and add rolls over month and year
                    // ends.
                    Calendar day = (Calendar) now.clone();
                    day.add(Calendar.DAY_OF_MONTH, dayOffset);
                    List<Object[]> dayEntries = new ArrayList<Object[]>();
                    for (TimeProgram program : getProgramsOfDay(day)) {
                        if (program.stepIdList == null || isDerogated(TargetTypeEnum.TIME_PROGRAM, program.id, day)) {
                            continue;
                        }
                        boolean impacted = houseStatusInteractions.isHouseStatusCouldDisableProgram(Integer.toString(program.id));
                        for (Integer stepId : program.stepIdList) {
                            Step step = steps.get(stepId);
                            if (step == null || step.state == StateEnum.DISABLED || isDerogated(TargetTypeEnum.STEP, step.id, day)) {
                                continue;
                            }
                            // Other modes are skipped because they have no clock time.
                            if (step.mode != StepModeEnum.HOUR && step.mode != StepModeEnum.SUNRISE && step.mode != StepModeEnum.SUNSET) {
                                continue;
                            }
                            TimeSpan time = getStepTime(step);
                            Calendar date = (Calendar) day.clone();
                            date.set(Calendar.HOUR_OF_DAY, time.getHours());
                            date.set(Calendar.MINUTE, time.getMinutes());
                            date.set(Calendar.SECOND, 0);
                            date.set(Calendar.MILLISECOND, 0);
                            // Times at or before now are skipped: at 08:00:30, a step at 08:00 is
                            // skipped on day 0 but kept on day 1.
                            if (!date.after(now)) {
                                continue;
                            }
                            dayEntries.add(new Object[] { new NextTimeProgram(date, impacted), getActionLabels(db, server, step, day) });
                        }
                    }
                    // Sorted per day so the earliest steps take the remaining slots, e.g. with one
                    // slot left and steps at 06:00 and 21:00, only 06:00 gets in.
                    Collections.sort(dayEntries, new Comparator<Object[]>() {
                        @Override
                        public int compare(Object[] lhs, Object[] rhs) {
                            return ((NextTimeProgram) lhs[0]).date.compareTo(((NextTimeProgram) rhs[0]).date);
                        }
                    });
                    for (Object[] entry : dayEntries) {
                        NextTimeProgram key = (NextTimeProgram) entry[0];
                        @SuppressWarnings("unchecked")
                        List<String> labels = (List<String>) entry[1];
                        // An entry equal to an existing key, by NextTimeProgram.equals, appends
                        // its labels instead of taking a new slot.
                        List<String> existing = result.get(key);
                        if (existing != null) {
                            existing.addAll(labels);
                        } else if (result.size() < NEXT_PROGRAM_COUNT) {
                            result.put(key, labels);
                        }
                    }
                }
            }
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * The names of the objects the step's active actions target, or their ids when unknown.
     */
    private List<String> getActionLabels(SQLiteDatabase db, Server server, Step step, Calendar day) {
        List<String> result = new ArrayList<String>();
        if (step.stepActionList == null) {
            return result;
        }
        for (StepAction action : step.stepActionList) {
            if (action.state == StateEnum.DISABLED || isDerogated(TargetTypeEnum.STEP_ACTION, action.id, day)) {
                continue;
            }
            String label = action.targetObjectId;
            Integer dataObjectType = action.targetObjectType == null ? null
                    : TargetObjectTypeEnum.getCorrespondingDataObjectType(action.targetObjectType);
            if (db != null && dataObjectType != null) {
                DataObject dataObject = DataObjectTable.getByUrn(db, action.targetObjectId, dataObjectType, server.id);
                if (dataObject != null && dataObject.objectName != null) {
                    label = dataObject.objectName;
                }
            }
            if (!result.contains(label)) {
                result.add(label);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean isSomeHouseStatusCouldDisabledTimeProgramWithStepAction(int stepActionId) {
        // Scans every program, not only those of a given day; true when any program whose steps
        // hold an action with this id can be disabled by a house status.
        for (TimeProgram program : timePrograms.values()) {
            if (program.stepIdList == null) {
                continue;
            }
            for (Integer stepId : program.stepIdList) {
                Step step = steps.get(stepId);
                if (step != null && step.stepActionList != null) {
                    for (StepAction action : step.stepActionList) {
                        if (action.id == stepActionId
                                && houseStatusInteractions.isHouseStatusCouldDisableProgram(Integer.toString(program.id))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when a house status can disable the program with this id.
     */
    @Override
    public synchronized boolean isSomeHouseStatusCouldDisabledTimeProgram(int programId) {
        return houseStatusInteractions.isHouseStatusCouldDisableProgram(Integer.toString(programId));
    }

    // ------------------------------------------------------------------ rules sent to the server

    private static Calendar startOfDay(Calendar date) {
        // Works on a clone, so the caller's calendar is left unchanged.
        Calendar result = (Calendar) date.clone();
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    private static ProgramException newException(TargetTypeEnum type, int target, Calendar begin, Calendar end) {
        // No id is set here; both dates are truncated to midnight.
        ProgramException exception = new ProgramException();
        exception.type = type;
        exception.target = Integer.toString(target);
        exception.beginDate = startOfDay(begin);
        exception.endDate = startOfDay(end);
        return exception;
    }

    /**
     * Derogates (exceptional) or restores each target on the day: a derogation is an exception on
     * that one day, a restore removes the exceptions covering it.
     */
    private void setRules(TargetTypeEnum type, Calendar date, List<Integer> ids, boolean exceptional) throws NotConnectedException {
        // Exceptions are read from the local model; each getExceptions call takes the lock on its
        // own. Derogating a target already derogated that day adds nothing. Restoring removes
        // every exception covering the day, so the other days a multi-day exception covers are
        // restored too. Nothing is sent when neither list has entries.
        ServerConnector connector = getConnector();
        List<ProgramException> toAdd = new ArrayList<ProgramException>();
        List<Integer> toRemove = new ArrayList<Integer>();
        for (Integer id : ids) {
            List<ProgramException> existing = getExceptions(type, Integer.toString(id), date);
            if (exceptional) {
                if (existing.isEmpty()) {
                    toAdd.add(newException(type, id, date, date));
                }
            } else {
                for (ProgramException exception : existing) {
                    toRemove.add(exception.id);
                }
            }
        }
        if (!toAdd.isEmpty() || !toRemove.isEmpty()) {
            connector.sendProgramExceptionRequests(toAdd, toRemove);
        }
    }

    @Override
    public void setStepRules(Calendar date, List<Integer> stepIdList, boolean exceptional) throws NotConnectedException {
        setRules(TargetTypeEnum.STEP, date, stepIdList, exceptional);
    }

    @Override
    public void setStepActionRules(Calendar date, Integer stepId, boolean exceptional) throws NotConnectedException {
        // The given id is matched against STEP_ACTION exceptions.
        setRules(TargetTypeEnum.STEP_ACTION, date, Collections.singletonList(stepId), exceptional);
    }

    /**
     * Puts the week model in force from the start day to the end day, replacing the week model
     * exceptions lying within those days.
     */
    @Override
    public void setWeekModelRules(WeekModel weekModel, Calendar startDate, Calendar endDate) throws NotConnectedException {
        // Only week model exceptions lying wholly within the two days are removed: for Monday to
        // Friday, an exception from Tuesday to Wednesday is removed, while one from Thursday to
        // Sunday is kept.
        ServerConnector connector = getConnector();
        List<Integer> toRemove = new ArrayList<Integer>();
        synchronized (this) {
            for (ProgramException exception : programExceptions.values()) {
                if (exception.type == TargetTypeEnum.WEEK_MODEL && sameOrAfterDay(exception.beginDate, startDate)
                        && sameOrAfterDay(endDate, exception.endDate)) {
                    toRemove.add(exception.id);
                }
            }
        }
        // Always sends the new exception, even when toRemove is empty.
        connector.sendProgramExceptionRequests(
                Collections.singletonList(newException(TargetTypeEnum.WEEK_MODEL, weekModel.id, startDate, endDate)), toRemove);
    }

    // ------------------------------------------------------------------ UI listeners

    @Override
    public boolean addUiTimeProgramListener(UiTimeProgramListener uiTimeProgramListener) {
        synchronized (uiListeners) {
            // An already registered listener is not added again and the call returns false.
            return !uiListeners.contains(uiTimeProgramListener) && uiListeners.add(uiTimeProgramListener);
        }
    }

    @Override
    public boolean removeUiTimeProgramListener(UiTimeProgramListener uiTimeProgramListener) {
        synchronized (uiListeners) {
            return uiListeners.remove(uiTimeProgramListener);
        }
    }

    /**
     * A snapshot, so listeners can add or remove listeners during a notification, and callbacks
     * run without holding the list lock.
     */
    private List<UiTimeProgramListener> getUiListeners() {
        synchronized (uiListeners) {
            return new ArrayList<UiTimeProgramListener>(uiListeners);
        }
    }

    private void fireCalendarChanged() {
        for (UiTimeProgramListener listener : getUiListeners()) {
            listener.onCalendarChanged();
        }
    }

    private void fireWeekModelChanged() {
        for (UiTimeProgramListener listener : getUiListeners()) {
            listener.onWeekModelChanged();
        }
    }

    private void fireTimeProgramChanged() {
        for (UiTimeProgramListener listener : getUiListeners()) {
            listener.onTimeProgramChanged();
        }
    }

    // ------------------------------------------------------------------ server events

    private synchronized void putAll(List<? extends TimeProgramItem> items) {
        // The whole batch is put under one lock, so readers never see half of it.
        for (TimeProgramItem item : items) {
            put(item);
        }
    }

    @Override
    public void onTimeProgramsAdded(List<TimeProgram> timePrograms) {
        putAll(timePrograms);
        fireTimeProgramChanged();
    }

    @Override
    public void onTimeProgramsUpdated(List<TimeProgram> timePrograms) {
        putAll(timePrograms);
        fireTimeProgramChanged();
    }

    @Override
    public void onTimeProgramsRemoved(List<TimeProgram> timePrograms) {
        synchronized (this) {
            for (TimeProgram program : timePrograms) {
                // Removal is by id only; stepIdList and programIdList entries pointing to removed
                // items are skipped by the readers because the lookups return null.
                this.timePrograms.remove(program.id);
            }
        }
        fireTimeProgramChanged();
    }

    @Override
    public void onWeekModelsAdded(List<WeekModel> weekModels) {
        putAll(weekModels);
        fireWeekModelChanged();
    }

    @Override
    public void onWeekModelsUpdated(List<WeekModel> weekModels) {
        putAll(weekModels);
        fireWeekModelChanged();
    }

    @Override
    public void onWeekModelsRemoved(List<WeekModel> weekModels) {
        synchronized (this) {
            for (WeekModel weekModel : weekModels) {
                this.weekModels.remove(weekModel.id);
            }
        }
        fireWeekModelChanged();
    }

    @Override
    public void onStepsAdded(List<Step> steps) {
        putAll(steps);
        fireTimeProgramChanged();
    }

    @Override
    public void onStepsUpdated(List<Step> steps) {
        putAll(steps);
        fireTimeProgramChanged();
    }

    @Override
    public void onStepsRemoved(List<Step> steps) {
        synchronized (this) {
            for (Step step : steps) {
                this.steps.remove(step.id);
            }
        }
        fireTimeProgramChanged();
    }

    @Override
    public void onHouseStatusProgramsAdded(List<HouseStatusProgram> housePrograms) {
        // Adding and updating are the same: put by house status id, then rebuild the interactions.
        onHouseStatusProgramsUpdated(housePrograms);
    }

    @Override
    public void onHouseStatusProgramsUpdated(List<HouseStatusProgram> housePrograms) {
        synchronized (this) {
            for (HouseStatusProgram program : housePrograms) {
                houseStatusPrograms.put(program.houseStatusId, program);
            }
            // The interactions are rebuilt from the whole map, because they cannot be patched one
            // program at a time.
            rebuildHouseStatusInteractions();
        }
        fireTimeProgramChanged();
    }

    @Override
    public void onHouseStatusProgramsRemoved(List<HouseStatusProgram> housePrograms) {
        synchronized (this) {
            for (HouseStatusProgram program : housePrograms) {
                houseStatusPrograms.remove(program.houseStatusId);
            }
            rebuildHouseStatusInteractions();
        }
        fireTimeProgramChanged();
    }

    @Override
    public void onProgramExceptionsAdded(List<ProgramException> programExceptions) {
        putAll(programExceptions);
        // Exceptions change which week model and which derogations apply on a day, so the calendar
        // event is fired.
        fireCalendarChanged();
    }

    @Override
    public void onProgramExceptionsRemoved(List<ProgramException> programExceptions) {
        synchronized (this) {
            for (ProgramException exception : programExceptions) {
                this.programExceptions.remove(exception.id);
            }
        }
        fireCalendarChanged();
    }

    @Override
    public void onProgramCalendarsUpdated(List<ProgramCalendar> programCalendars) {
        synchronized (this) {
            if (!programCalendars.isEmpty()) {
                // The last calendar in the list wins; an empty list keeps the current calendar.
                programCalendar = programCalendars.get(programCalendars.size() - 1);
            }
        }
        // Both events fire even for an empty list, because a new default week can change the week
        // model in force on any day.
        fireCalendarChanged();
        fireWeekModelChanged();
    }
}
