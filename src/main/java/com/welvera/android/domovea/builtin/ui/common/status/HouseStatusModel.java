/*
 * Mutable data holder for one house status choice: its status value, label, description, icon
 * data, selected and disabled flags, and a Runnable to run as its command.
 */
package com.welvera.android.domovea.builtin.ui.common.status;

import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;

public class HouseStatusModel {
    public boolean isSelected;
    public int defaultImageId;
    public String iconPath;
    public IconUtils iconUtils;
    public Runnable command;
    public String label;
    public String description;
    public HouseStatusEnum houseStatus;
    public boolean disabled;

}
