/*
 * Plain mutable holder for one step action's id, call details, target object and flags.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.dto;

public class StepActionDto {
    public int id;
    public String param;
    public String method;
    public String dataObjectId;
    public int dataObjectType;
    public boolean actionEnable;
    public boolean active;
}
