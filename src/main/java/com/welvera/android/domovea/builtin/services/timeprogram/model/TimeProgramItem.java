/*
 * Base class for time-program items, where each subclass passes a fixed TargetTypeEnum and
 * identity rests on concrete class, id and type together.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public abstract class TimeProgramItem {

    public int id;
    public final TargetTypeEnum type;

    TimeProgramItem(TargetTypeEnum type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeProgramItem that = (TimeProgramItem) o;

        if (id != that.id) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        // Computes 31 * id plus the type's hash; a null type adds 0.
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }
}
