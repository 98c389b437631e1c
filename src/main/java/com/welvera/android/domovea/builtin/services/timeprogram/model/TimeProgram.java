/*
 * Time-program item whose type is fixed to TIME_PROGRAM, holding its name, description, icon,
 * state and step ids; toString prints these along with the inherited id.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.List;

public class TimeProgram extends TimeProgramItem {

    public String description;
    public String name;
    public String icon;
    public StateEnum state;
    public List<Integer> stepIdList;

    public TimeProgram() {
        super(TargetTypeEnum.TIME_PROGRAM);
    }

    @Override
    public String toString() {
        return "TimeProgram{" +
                "id=" + id +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", state=" + state +
                ", stepIdList=" + stepIdList +
                '}';
    }

}
