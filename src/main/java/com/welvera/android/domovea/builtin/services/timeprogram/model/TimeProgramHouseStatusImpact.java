/*
 * Tracks, for one program id, the house status ids that would disable it. Disable and enable add
 * or remove an id only after a contains check, so the list never holds duplicates, and
 * isLikelyToBeDisabled reports whether any id remains.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.ArrayList;

public class TimeProgramHouseStatusImpact {
    private String programId;
    private ArrayList<String> disablingHouseStatusList = new ArrayList<>();

    public TimeProgramHouseStatusImpact(final String programId) {
        this.programId = programId;
    }

    @Override
    public String toString() {
        return "TimeProgramHouseStatusImpact{" +
                "programId=" + programId +
                ", disablingHouseStatusList=" + disablingHouseStatusList +
                '}';
    }

    public boolean isLikelyToBeDisabled(){
        return disablingHouseStatusList.size() > 0;
    }

    /**
     * Enabling an id that was never added leaves the list unchanged.
     */
    public void enableForHouseStatus(String houseStatusId){
        if (isDisabledForHouseStatus(houseStatusId)) {
            disablingHouseStatusList.remove(houseStatusId);
        }
    }

    public void disableForHouseStatus(String houseStatusId){
        if(!isDisabledForHouseStatus(houseStatusId)){
            disablingHouseStatusList.add(houseStatusId);
        }
    }

    private boolean isDisabledForHouseStatus(String houseStatusId){
        return disablingHouseStatusList.contains(houseStatusId);
    }
}
