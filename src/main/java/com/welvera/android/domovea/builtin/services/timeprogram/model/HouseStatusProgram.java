/*
 * Immutable link from a house status id to the ids of programs tied to it, with both kept as
 * strings.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.List;

public class HouseStatusProgram extends TimeProgramItem {
    public final String houseStatusId;
    public final List<String> programsIdList;

    /**
     * Package-private, so instances come from code in this package such as ModelParser.
     */
    HouseStatusProgram(final TargetTypeEnum type, final List<String> programsIdList, final String houseStatusId) {
        super(type);
        this.programsIdList = programsIdList;
        this.houseStatusId = houseStatusId;
    }
}
