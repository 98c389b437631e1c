/*
 * Maps trigger recurrence settings to the choices a user picks from and builds their display
 * labels. wrap turns a Trigger into an entry, parseFromInt turns a position back into one, and the
 * two name methods build a label from the entry's string resource, the step count and the enabled
 * days. Several entries share one TriggerRecursivityEnum value, so the step count, not the
 * recursivity alone, tells EveryXDays and EveryXWeeks apart from Daily and Weekly.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerRecursivityEnum;

import java.text.MessageFormat;
import java.util.Arrays;

public enum RecursivityWrapperEnum {
  OneTime(TriggerRecursivityEnum.OneDay, R.string.builtin_recursivity_type___one_shot),
  Daily(TriggerRecursivityEnum.Daily, R.string.builtin_recursivity_type___daily),
  Weekly(TriggerRecursivityEnum.EveryWeek, R.string.builtin_recursivity_mode___every_week),
  EveryXDays(TriggerRecursivityEnum.Daily, R.string.builtin_recursivity_type___every_n_days),
  EveryXWeeks(TriggerRecursivityEnum.EveryWeek, R.string.builtin_recursivity_type___every_n_weeks),
  Custom(TriggerRecursivityEnum.Interval, R.string.builtin_recursivity_type___custom);

  public TriggerRecursivityEnum recursivity;
  private int nameResId;

  RecursivityWrapperEnum(TriggerRecursivityEnum recursivity, int nameResId) {
    this.recursivity = recursivity;
    this.nameResId = nameResId;
  }

  /**
   * Sorts daysEnabled in place, so the caller's array is reordered and day names follow in
   * ascending order. EveryXWeeks with days, and Custom, format the step into the label and append
   * ", " plus a short name per day; EveryXWeeks with no days falls to the step-only branch, and
   * the other entries return their plain label.
   */
  public String getName(Resources resources, int step, int[] daysEnabled) {
    String name;
    Arrays.sort(daysEnabled);

    if (EveryXWeeks.equals(this) && daysEnabled.length > 0) {
      name = resources.getString(EveryXWeeks.nameResId);
      StringBuilder sbName = new StringBuilder(MessageFormat.format(name, step));
      for (int dayText : daysEnabled) {
        WeekDaysWrapperEnum weekDay = WeekDaysWrapperEnum.parse(dayText);
        sbName.append(", ").append(resources.getString(weekDay.shortNameResId));
      }
      name = sbName.toString();
    } else if (Custom.equals(this)) {
      name = resources.getString(Custom.nameResId);
      StringBuilder sbName = new StringBuilder(MessageFormat.format(name, step));
      for (int dayText : daysEnabled) {
        WeekDaysWrapperEnum weekDay = WeekDaysWrapperEnum.parse(dayText);
        sbName.append(", ").append(resources.getString(weekDay.shortNameResId));
      }
      name = sbName.toString();
    } else if (EveryXDays.equals(this) || EveryXWeeks.equals(this)) {
      name = resources.getString(nameResId);
      name = MessageFormat.format(name, step);
    } else {
      name = resources.getString(nameResId);
    }
    return name;
  }

  /**
   * Differs from getName only for Custom, which gives just the day short names joined by ", ",
   * with no label or step; for example days {3, 1} yield the short names of days 1 and 3, in that
   * order.
   */
  public String getNameForRecursivity(Resources resources, int step, int[] daysEnabled) {
    String name;
    Arrays.sort(daysEnabled);
    if (EveryXWeeks.equals(this) && daysEnabled.length > 0) {
      name = resources.getString(EveryXWeeks.nameResId);
      StringBuilder sbName = new StringBuilder(MessageFormat.format(name, step));
      for (int dayText : daysEnabled) {
        WeekDaysWrapperEnum weekDay = WeekDaysWrapperEnum.parse(dayText);
        sbName.append(", ").append(resources.getString(weekDay.shortNameResId));
      }
      name = sbName.toString();
    } else if (Custom.equals(this)) {
      StringBuilder sbName = new StringBuilder();
      boolean isFirst = true;
      for (int dayText : daysEnabled) {
        WeekDaysWrapperEnum weekDay = WeekDaysWrapperEnum.parse(dayText);
        if (!isFirst) {
          sbName.append(", ");
        } else {
          isFirst = false;
        }
        sbName.append(resources.getString(weekDay.shortNameResId));
      }
      name = sbName.toString();
    } else if (EveryXDays.equals(this) || EveryXWeeks.equals(this)) {
      name = resources.getString(nameResId);
      name = MessageFormat.format(name, step);
    } else {
      name = resources.getString(nameResId);
    }
    return name;
  }

  /**
   * A step above 1 picks the every-N entries first; otherwise the first entry in declaration order
   * with the same recursivity wins, so Daily beats EveryXDays and Weekly beats EveryXWeeks. For
   * example step 3 with Daily gives EveryXDays, step 1 with Daily gives Daily, and a recursivity
   * no entry carries gives Custom.
   */
  public static RecursivityWrapperEnum wrap(Trigger trigger) {
    if (trigger.step > 1) {
      if (TriggerRecursivityEnum.EveryWeek.equals(trigger.recursivity)) {
        return EveryXWeeks;
      } else if (TriggerRecursivityEnum.Daily.equals(trigger.recursivity)) {
        return EveryXDays;
      }
    }

    RecursivityWrapperEnum[] recursivityWrapperEnums = RecursivityWrapperEnum.values();
    for (RecursivityWrapperEnum recursivityWrapperEnum : recursivityWrapperEnums) {
      if (recursivityWrapperEnum.recursivity.equals(trigger.recursivity)) {
        return recursivityWrapperEnum;
      }
    }
    return Custom;
  }

  /**
   * Matches by declaration position, so 0 is OneTime and 4 is EveryXWeeks; any index outside 0 to
   * 5 gives Custom, and reordering the constants changes this mapping.
   */
  public static RecursivityWrapperEnum parseFromInt(int index) {
    RecursivityWrapperEnum[] recursivityWrapperEnums = RecursivityWrapperEnum.values();
    for (RecursivityWrapperEnum recursivityWrapperEnum : recursivityWrapperEnums) {
      if (recursivityWrapperEnum.ordinal() == index) {
        return recursivityWrapperEnum;
      }
    }
    return Custom;
  }
}
