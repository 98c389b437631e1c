/*
 * Holds the display form of one time-program step: its ids, flags, mode, hour text, time span and
 * actions. Equality and hashing use only hourStr, mode and timeSpan. Two steps that differ only in
 * ids, flags or actions therefore compare equal and land in the same hash bucket. getMode derives
 * the title style from mode and hourStr.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.dto;

import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.open.client.utils.TimeSpan;

import java.util.ArrayList;
import java.util.List;

public class StepDto {

    public List<Integer> idList = new ArrayList<>();
    public boolean actionEnable;
    public boolean active;
    public StepModeEnum mode;
    public String hourStr;
    public TimeSpan timeSpan = TimeSpan.ZERO;
    public List<StepActionDto> stepActionDtoList = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StepDto stepDto = (StepDto) o;

        // Each nullable field is compared so that two nulls count as equal; mode is an enum, so
        // identity is enough.
        return (hourStr != null ? hourStr.equals(stepDto.hourStr) : stepDto.hourStr == null) && (mode == stepDto.mode) && (timeSpan != null ? timeSpan.equals(stepDto.timeSpan) : stepDto.timeSpan == null);
    }

    @Override
    public int hashCode() {
        int result = mode != null ? mode.hashCode() : 0;
        result = 31 * result + (hourStr != null ? hourStr.hashCode() : 0);
        result = 31 * result + (timeSpan != null ? timeSpan.hashCode() : 0);
        return result;
    }

    /**
     * Only SUNRISE and SUNSET can give an ephemeris style: an empty hourStr gives EPHEMERIS and
     * any other text gives SHIFTED_EPHEMERIS. Every other mode, null included, gives HOUR. hourStr
     * must be non-null when mode is a sun mode.
     */
    public StepTitleMode getMode() {
        StepTitleMode stepTitleMode = StepTitleMode.HOUR;
        if ((mode == StepModeEnum.SUNRISE) || (mode == StepModeEnum.SUNSET)) {

            if (hourStr.isEmpty()) {
                stepTitleMode = StepTitleMode.EPHEMERIS;
            } else {
                stepTitleMode = StepTitleMode.SHIFTED_EPHEMERIS;
            }
        }

        return stepTitleMode;
    }
}
