/*
 * Lists the days of the week from Monday to Sunday with their full and short name strings and
 * their day numbers, and maps a number back to its day.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import com.welvera.android.domovea.builtin.R;

public enum WeekDaysWrapperEnum {
  /**
   * Day numbers run from 1 for Monday to 6 for Saturday, with 0 for Sunday; these are the values
   * getDaysEnabled in TriggerWeekDaysFragment returns.
   */
  Monday(R.string.builtin_trigger_description_monday, R.string.builtin_week_day_1, 1),
  Tuesday(R.string.builtin_trigger_description_tuesday, R.string.builtin_week_day_2, 2),
  Wednesday(R.string.builtin_trigger_description_wednesday, R.string.builtin_week_day_3, 3),
  Thursday(R.string.builtin_trigger_description_thursday, R.string.builtin_week_day_4, 4),
  Friday(R.string.builtin_trigger_description_friday, R.string.builtin_week_day_5, 5),
  Saturday(R.string.builtin_trigger_description_saturday, R.string.builtin_week_day_6, 6),
  Sunday(R.string.builtin_trigger_description_sunday, R.string.builtin_week_day_0, 0);

  public int nameResId;
  public int number;
  public int shortNameResId;

  WeekDaysWrapperEnum(int nameResId, int shortNameResId, int number) {
    this.nameResId = nameResId;
    this.shortNameResId = shortNameResId;
    this.number = number;
  }

  /**
   * Searches the constants one by one; a number with no constant, such as 7 or -1, gives null,
   * which callers have to check.
   */
  public static WeekDaysWrapperEnum parse(int item) {
    for(WeekDaysWrapperEnum current : values()) {
      if(current.number == item) {
        return current;
      }
    }
    return null;
  }
}
