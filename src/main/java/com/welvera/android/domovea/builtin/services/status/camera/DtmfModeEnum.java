/*
 * Maps each DTMF mode id to its DtmfBand and keeps a static lookup from the id back to the
 * constant.
 */
package com.welvera.android.domovea.builtin.services.status.camera;

import android.util.SparseArray;

import com.zoiper.common.definition.DtmfBand;

public enum DtmfModeEnum {

    INBAND_AUDIO(1,DtmfBand.E_DTMF_MEDIA_INBAND),
    RFC2833(2,DtmfBand.E_DTMF_MEDIA_OUTBAND),
    SIP_INFO(0,DtmfBand.E_DTMF_SIGNALLING_OUTBAND),
    ;

    public final int id;
    public final DtmfBand dtmfBand;
    private static SparseArray<DtmfModeEnum> byIdSparse=new SparseArray<DtmfModeEnum>();
    
    static
    {
        // The lookup is filled once, when the class loads, after all constants exist.
        for(DtmfModeEnum dtmfModeEnum:DtmfModeEnum.values())
        {
            byIdSparse.put(dtmfModeEnum.id, dtmfModeEnum);
        }
    }
    
    private DtmfModeEnum(int id, DtmfBand dtmfBand) {
        this.id = id;
        this.dtmfBand = dtmfBand;
    }

    public static DtmfModeEnum getById(Integer id) {
        // A null id and any id other than 0, 1 or 2 both return null; for example, 2 gives
        // RFC2833.
        return id==null ? null: byIdSparse.get(id);
    }
    
}
