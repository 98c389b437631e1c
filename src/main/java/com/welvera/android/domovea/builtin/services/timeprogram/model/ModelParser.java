/*
 * Converts contract objects from the ContractsV2 communication layer into this package's model
 * classes, and converts program exceptions back. Each typed parser first calls the generic
 * parseTimeProgramItem helper to copy the Id into a fresh model object, then fills its own fields.
 * Each list parser loops over an array and calls the single-item parser for every entry, keeping
 * the order. State, mode and type integers go through the enums' getById methods, which give null
 * for unknown values. Exception dates are cut to local midnight when read, and the end date is cut
 * again when written.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseStatusPrograms;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByState;

import android.graphics.Color;

import com.welvera.open.client.utils.ISO8601Parser;
import com.welvera.open.client.utils.ISOParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ModelParser {
	/**
	 * Fills the current week, the default week, the program list and the state; an unknown State
	 * number leaves state null.
	 */
	public static CalendarDefinition parseCalendarDefinition(Welvera.Open.Common.CommunicationLayer.ContractsV2.CalendarDefinition data) throws ISOParseException {
		CalendarDefinition answer = new CalendarDefinition();
		answer.currentWeek = data.CurrentWeek;
		answer.defaultWeek = data.DefaultWeek;
		answer.programList = parseTimeProgramList(data.Programs);
		answer.state = StateEnum.getById(data.State);
		return answer;
	}

	/**
	 * Shared first step of the typed parsers: copies only the Id and returns the same dest object,
	 * so callers keep its concrete type for further filling.
	 */
	private static <I extends Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem,O extends TimeProgramItem> O parseTimeProgramItem(I src, O dest) throws ISOParseException {
		dest.id = src.Id;
		return dest;
	}

	/**
	 * Builds on the Id copy, then copies text fields and maps State. StepIds are boxed in array
	 * order into a new list, so the model never shares the contract array.
	 */
	private static <I extends Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram, O extends TimeProgram> O parseTimeProgram(I src, O dest) throws ISOParseException {
		O result = parseTimeProgramItem(src, dest);
		result.description = src.Description;
		result.icon = src.Icon;
		result.name = src.Name;
		result.state = StateEnum.getById(src.State);
		result.stepIdList = new ArrayList<Integer>();
		for (int i = 0; i < src.StepIds.length; i++) {
			result.stepIdList.add(src.StepIds[i]);
		}
		return result;
	}

	/**
	 * Each date is parsed from ISO 8601 into a new Calendar in the default time zone and then cut
	 * to 00:00:00.000. For example, an instant at 14:30 local time becomes midnight of the same
	 * local day. A malformed string makes ISO8601Parser throw ISOParseException.
	 */
	private static <I extends Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException, O extends ProgramException> O parseProgramException(I src, O dest) throws ISOParseException {
		O result = parseTimeProgramItem(src, dest);
		result.beginDate = Calendar.getInstance();
		result.beginDate.setTime(ISO8601Parser.parseDateTime(src.BeginDate));
		result.beginDate.set(Calendar.HOUR_OF_DAY, 0);
		result.beginDate.set(Calendar.MINUTE, 0);
		result.beginDate.set(Calendar.SECOND, 0);
		result.beginDate.set(Calendar.MILLISECOND, 0);
		result.endDate = Calendar.getInstance();
		result.endDate.setTime(ISO8601Parser.parseDateTime(src.EndDate));
		result.endDate.set(Calendar.HOUR_OF_DAY, 0);
		result.endDate.set(Calendar.MINUTE, 0);
		result.endDate.set(Calendar.SECOND, 0);
		result.endDate.set(Calendar.MILLISECOND, 0);
		result.target = src.Target;
		// Type is mapped through TargetTypeEnum.getById, which is not shown here, while Target is
		// kept as the raw string.
		result.type = TargetTypeEnum.getById(src.Type);
		return result;
	}
	/**
	 * Public single-item entry point; it creates the TimeProgram that the generic overload fills.
	 */
	public static TimeProgram parseTimeProgram(Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram src) throws ISOParseException {
		TimeProgram dest = new TimeProgram();
		return parseTimeProgram(src, dest);
	}

	/**
	 * Output order matches the array; any ISOParseException aborts the whole list.
	 */
	public static List<TimeProgram> parseTimeProgramList(Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram[] src) throws ISOParseException {
		List<TimeProgram> answer = new ArrayList<TimeProgram>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram timeProgram : src) {
			answer.add(parseTimeProgram(timeProgram));
		}
		return answer;
	}

	/**
	 * Hour is read as an ISO 8601 style duration. The hour is the digits between T and H, and the
	 * minute is the digits between the later of T and H and the M. A leading minus marks a
	 * negative offset.
	 */
	public static Step parseStep(Welvera.Open.Common.CommunicationLayer.ContractsV2.Step src) throws ISOParseException {
		Step dest = new Step();
		Step result = parseTimeProgramItem(src, dest);
		result.isNegativeTime = src.Hour.startsWith("-");
		// Example: PT7H30M has T at 1 and H at 3, so substring(2, 3) gives hour 7.
		if (src.Hour.contains("T") && src.Hour.contains("H")) {
			result.hour = Integer.parseInt(src.Hour.substring(src.Hour.indexOf("T") + 1, src.Hour.indexOf("H")));
		} else {
			result.hour = 0;
		}
		// Example: -PT45M has no H, so indexOf gives -1 and H plus one is 0. The start is then
		// max(3, 0) = 3, and substring(3, 5) gives minute 45. A string with no T leaves both parts
		// at 0.
		if (src.Hour.contains("T") && src.Hour.contains("M")) {
			result.minute = Integer.parseInt(src.Hour.substring(
					Math.max(src.Hour.indexOf("T") + 1, src.Hour.indexOf("H") + 1), src.Hour.indexOf("M")));
		} else {
			result.minute = 0;
		}
		result.isNegativeTime = src.Hour.startsWith("-");
		result.mode = StepModeEnum.getById(src.Mode);
		result.state = StateEnum.getById(src.State);
		// The step's own Id is handed down so that each action records its parent step.
		result.stepActionList = parseStepActionList(src.Id,src.StepActions);
		return result;
	}

	public static List<Step> parseStepList(Welvera.Open.Common.CommunicationLayer.ContractsV2.Step[] steps) throws ISOParseException {
		List<Step> answer = new ArrayList<Step>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.Step step : steps) {
			answer.add(parseStep(step));
		}
		return answer;
	}

	/**
	 * Fills one action and stamps it with the id of its owning step; unknown State or Type numbers
	 * map to null.
	 */
	private static StepAction parseStepAction(int stepId,Welvera.Open.Common.CommunicationLayer.ContractsV2.StepAction src) throws ISOParseException {
		StepAction dest = new StepAction();
		StepAction result = parseTimeProgramItem(src, dest);
		result.parentStepId = stepId;
		result.method = src.Method;
		result.param = src.Param;
		result.state = StateEnum.getById(src.State);
		result.targetObjectId = src.Target;
		result.targetObjectType = TargetObjectTypeEnum.getById(src.Type);
		return result;
	}

    private static List<StepAction> parseStepActionList(int stepId,Welvera.Open.Common.CommunicationLayer.ContractsV2.StepAction[] steps) throws ISOParseException {
        List<StepAction> answer = new ArrayList<StepAction>();
        for (Welvera.Open.Common.CommunicationLayer.ContractsV2.StepAction step : steps) {
            answer.add(parseStepAction(stepId,step));
        }
        return answer;
    }

	/**
	 * Copies the id, text fields, colour and per-day program ids.
	 */
	public static WeekModel parseWeekModel(Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel src) throws ISOParseException {
		WeekModel dest = new WeekModel();
		WeekModel result = parseTimeProgramItem(src, dest);
		result.description = src.Description;
		result.name = src.Name;
		// Each channel goes through (v + 256) % 256, so a signed byte value such as -1 becomes 255
		// and -128 becomes 128, while 0 to 255 are unchanged. The results are valid 0 to 255
		// arguments for Color.argb.
		result.weekColor = Color.argb((src.WeekColor.Alpha + 256) % 256, (src.WeekColor.Red + 256) % 256, (src.WeekColor.Green + 256) % 256, (src.WeekColor.Blue + 256) % 256);
		result.programIdsByDayList = parseProgramIdsByDayList(src.ProgramIdsByDay);
		return result;
	}

	public static List<WeekModel> parseWeekModelList(Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel[] src) throws ISOParseException {
		List<WeekModel> answer = new ArrayList<WeekModel>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel item : src) {
			answer.add(parseWeekModel(item));
		}
		return answer;
	}

	/**
	 * The day number is copied raw, and the program ids are boxed in order into a new list.
	 */
	public static ProgramIdsByDay parseProgramIdsByDay(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByDay src) throws ISOParseException {
		ProgramIdsByDay dest = new ProgramIdsByDay();
		dest.day = src.Day;
		dest.programIdList = new ArrayList<Integer>();
		for (int i = 0; i < src.ProgramIds.length; i++) {
			dest.programIdList.add(src.ProgramIds[i]);
		}
		return dest;
	}

	public static List<ProgramIdsByDay> parseProgramIdsByDayList(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByDay[] src) throws ISOParseException {
		List<ProgramIdsByDay> answer = new ArrayList<ProgramIdsByDay>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramIdsByDay item : src) {
			answer.add(parseProgramIdsByDay(item));
		}
		return answer;
	}

	/**
	 * Public single-item entry point; it creates the ProgramException that the generic overload
	 * fills.
	 */
	public static ProgramException parseProgramException(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException src) throws ISOParseException {
		ProgramException dest = new ProgramException();
		return parseProgramException(src, dest);
	}

	public static List<ProgramException> parseProgramExceptionList(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException[] src) throws ISOParseException {
		List<ProgramException> answer = new ArrayList<ProgramException>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException programException : src) {
			answer.add(parseProgramException(programException));
		}
		return answer;
	}

	/**
	 * Copies the id, the week numbers and the mapped state.
	 */
	public static ProgramCalendar parseProgramCalendar(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar src) throws ISOParseException {
		ProgramCalendar dest = new ProgramCalendar();
		ProgramCalendar result = parseTimeProgramItem(src, dest);
		result.currentWeek = src.CurrentWeek;
		result.defaultWeek = src.DefaultWeek;
		result.state = StateEnum.getById(src.State);
		return result;
	}

	/**
	 * A null ProgramIdsByState array gives an empty list. Otherwise only entries whose State
	 * equals 2 contribute, and their program ids are turned into strings in order. The result is
	 * tagged HOUSE_STATUS and keyed by the contract Id as a string.
	 */
	public static HouseStatusProgram parseHouseStatusProgram(HouseStatusPrograms data) {
		List<String> programIdList = new ArrayList<String>();
		if (data.ProgramIdsByState != null) {
			for(ProgramIdsByState pibs:data.ProgramIdsByState) {
				if (pibs.State == 2) {
					for (int programId : pibs.ProgramIds) {
						programIdList.add(String.valueOf(programId));
					}
				}
			}
		}
		return new HouseStatusProgram(TargetTypeEnum.HOUSE_STATUS, programIdList,String.valueOf(data.Id));
	}

	public static List<HouseStatusProgram> parseHouseStatusProgramList(HouseStatusPrograms[] data) {
		List<HouseStatusProgram> result = new ArrayList<HouseStatusProgram>();
		for(HouseStatusPrograms program:data) {
			result.add(parseHouseStatusProgram(program));
		}
		return result;
	}

	public static List<ProgramCalendar> parseProgramCalendarList(Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar[] src) throws ISOParseException {
		List<ProgramCalendar> dest = new ArrayList<ProgramCalendar>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar cal : src) {
			dest.add(parseProgramCalendar(cal));
		}
		return dest;
	}

	/**
	 * Dispatches on the runtime type, and the first matching branch wins. Any other type, or null
	 * input, returns null.
	 */
	public static TimeProgramItem parseTimeProgramItem(Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem data) throws ISOParseException {
		TimeProgramItem answer = null;
		if (data instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram) {
			answer = parseTimeProgram((Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram) data);
		} else if (data instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.Step) {
			answer = parseStep((Welvera.Open.Common.CommunicationLayer.ContractsV2.Step) data);
		} else if (data instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel) {
			answer = parseWeekModel((Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel) data);
		} else if (data instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException) {
			answer = parseProgramException((Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException) data);
		} else if (data instanceof Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar) {
			answer = parseProgramCalendar((Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar) data);
		} else if (data instanceof HouseStatusPrograms) {
			answer = parseHouseStatusProgram((HouseStatusPrograms) data);
		}
		return answer;
	}

	/**
	 * Null results from the dispatcher are added to the list as they are, so callers may meet null
	 * entries.
	 */
	public static List<TimeProgramItem> parseTimeProgramItems(Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem[] data) throws ISOParseException {
		List<TimeProgramItem> answer = new ArrayList<TimeProgramItem>();
		for (Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgramItem item : data) {
			answer.add(parseTimeProgramItem(item));
		}
		return answer;
	}

	/**
	 * Builds a contract exception from the model. type must be non-null, because its id is read.
	 */
	public static Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException formatProgramException(ProgramException src){
		Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException dest = new Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException();
		dest.Id = src.id;
		dest.Target = src.target;
		dest.Type = src.type.id;
		// The begin date is written as it stands, with no truncation on this path.
		dest.BeginDate = ISO8601Parser.getIsoDate(src.beginDate.getTime());
		// A clone is cut to midnight so that the caller's endDate is not changed.
		Calendar c = (Calendar) src.endDate.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dest.EndDate = ISO8601Parser.getIsoDate(c.getTime());
		return dest;
	}

	public static Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException[] formatProgramExceptionList(List<ProgramException> src)
	{
		// A null list gives a zero-length array; otherwise there is one formatted entry per
		// element, in list order.
		Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException[] dest= new Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException[(src==null)?0:src.size()];
		if (src != null) {
			int i=0;
			for(ProgramException exc:src){
				dest[i++]=formatProgramException(exc);
			}
		}
		return dest;
	}
}
