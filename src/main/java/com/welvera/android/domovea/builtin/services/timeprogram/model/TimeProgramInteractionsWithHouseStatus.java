/*
 * Keeps a map from program id to its TimeProgramHouseStatusImpact, creating the entry on first
 * use. Callers mark a house status as disabling, or no longer disabling, a list of programs, then
 * ask per program whether any house status still disables it.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import java.util.HashMap;
import java.util.List;

public class TimeProgramInteractionsWithHouseStatus {
    private HashMap<String, TimeProgramHouseStatusImpact> houseStatusImpactsOnPrograms = new HashMap<>();

    @Override
    public String toString() {
        return "HouseStatusImpactsOnPrograms{" +
                houseStatusImpactsOnPrograms +
                '}';
    }

    /**
     * Does nothing when either argument is null. Repeating the same program and status pair stores
     * the status once, since the impact skips ids it already holds.
     */
    public void disableTimeProgramsForHouseStatus(List<String> programIds, String houseStatusId){
        if((houseStatusId != null) && (programIds != null)){
            TimeProgramHouseStatusImpact timeProgramHouseStatusImpact;
            for (String programId : programIds) {
                timeProgramHouseStatusImpact = houseStatusImpactsOnPrograms.get(programId);
                if (timeProgramHouseStatusImpact == null) {
                    timeProgramHouseStatusImpact = new TimeProgramHouseStatusImpact(programId);
                    houseStatusImpactsOnPrograms.put(programId, timeProgramHouseStatusImpact);
                }
                timeProgramHouseStatusImpact.disableForHouseStatus(houseStatusId);
            }
        }
    }

    /**
     * Mirrors the disable method, including creating an empty entry for an unknown program id;
     * enabling a program never seen before leaves an entry that reports false.
     */
    public void enabledTimePromgralHouseStatus(List<String> programIds, String houseStatusId){
        if ((houseStatusId != null) && (programIds != null)) {
            TimeProgramHouseStatusImpact timeProgramHouseStatusImpact;
            for (String programId : programIds) {
                timeProgramHouseStatusImpact = houseStatusImpactsOnPrograms.get(programId);
                if (timeProgramHouseStatusImpact == null) {
                    timeProgramHouseStatusImpact = new TimeProgramHouseStatusImpact(programId);
                    houseStatusImpactsOnPrograms.put(programId, timeProgramHouseStatusImpact);
                }
                timeProgramHouseStatusImpact.enableForHouseStatus(houseStatusId);
            }
        }
    }

    /**
     * A program with no entry counts as not disabled: false is returned and no entry is created.
     */
    public boolean isHouseStatusCouldDisableProgram(String programId){
        boolean result = false;
        TimeProgramHouseStatusImpact houseStatusImpact = houseStatusImpactsOnPrograms.get(programId);
        if (houseStatusImpact != null) {
            result = houseStatusImpact.isLikelyToBeDisabled();
        }
        return result;
    }
}
