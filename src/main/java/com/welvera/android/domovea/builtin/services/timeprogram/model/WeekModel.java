/*
 * Week model item typed WEEK_MODEL, carrying a name, description, color and per-day program id
 * lists, plus a shared comparator that orders models by name.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeekModel extends TimeProgramItem {

    public String description;
    public String name;
    public int weekColor;
    public List<ProgramIdsByDay> programIdsByDayList;

    /**
     * Uses a Collator for the default locale, so names compare by locale rules rather than raw
     * character codes; one Collator instance serves every sort.
     */
    public static Comparator<WeekModel> standardComparator = new Comparator<WeekModel>() {

        private Collator collator = Collator.getInstance();

        @Override
        public int compare(WeekModel lhs, WeekModel rhs) {
            return collator.compare(lhs.name, rhs.name);
        }
    };


    public WeekModel() {
        super(TargetTypeEnum.WEEK_MODEL);
    }

    @Override
    public String toString() {
        return "WeekModel{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", weekColor=" + weekColor +
                ", programIdsByDayList=" + programIdsByDayList +
                '}';
    }

    /**
     * Sorts the given list in place with standardComparator.
     */
    public static void orderWeekList(List<WeekModel> weekModelList) {
        Collections.sort(weekModelList, standardComparator);
    }
}
