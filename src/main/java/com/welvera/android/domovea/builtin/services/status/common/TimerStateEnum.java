/*
 * Timer states keyed by a numeric id, with lookups from an Integer or a decimal string and with
 * the id used as the local name.
 */
package com.welvera.android.domovea.builtin.services.status.common;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.common.StatusEnum;

public enum TimerStateEnum implements StatusEnum {
    NOT_RUNNING(0),
    RUNNING(1),
    ENDED(2),
    ;

    public int id;
    
    private static SparseArray<TimerStateEnum> byIdMap=new SparseArray<TimerStateEnum>();
    
    static
    {
        for(TimerStateEnum method:TimerStateEnum.values())
        {
         byIdMap.put(method.id, method);
        }
    }   
    
    private TimerStateEnum(int id)
    {
        this.id=id;
    }
    
    /**
     * Get TimerStateEnum by id 
     * @param id id
     * @return corresponding TimerStateEnum object
     */
    public static TimerStateEnum getById(Integer id)
    {
            // The Integer is unboxed, so a null id throws NullPointerException; an unknown id such
            // as 5 returns null.
            return byIdMap.get(id);
    }
    
    /**
     * Get TimerStateEnum by id 
     * @param id id
     * @return corresponding TimerStateEnum object
     */
    public static TimerStateEnum getById(String id)
    {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text; "2" gives
        // ENDED.
        return byIdMap.get(Integer.parseInt(id));
    }

    @Override
    public String getLocalName() {
        // Returns the decimal id, so getById(RUNNING.getLocalName()) returns RUNNING.
        return Integer.toString(id);
    }

    @Override
    public String getRemoteName() {
        return null;
    }
}
