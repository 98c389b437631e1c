/*
 * Lists the right-panel menu entries, each pairing a string resource with a drawable resource.
 * `SETTINGS_LIST` is filled in a static block with `CLEAN_SCREEN` and `SETTING` only; `EXIT` is
 * not added to it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public enum SettingsEnum {

	CLEAN_SCREEN(R.string.builtin_clean_screen,R.drawable.builtin_clean_screen_style),
	SETTING(R.string.builtin_settings,R.drawable.builtin_menu_settings_style),
	EXIT(R.string.builtin_exit_application,R.drawable.builtin_close_style);

    public static final List<SettingsEnum> SETTINGS_LIST = new ArrayList<SettingsEnum>();
    static {
        SETTINGS_LIST.add(CLEAN_SCREEN);
        SETTINGS_LIST.add(SETTING);
    }

    private int nameId;
    private Integer iconId;

    SettingsEnum(int nameId, Integer iconId) {
    	this.nameId = nameId;
    	this.iconId = iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public Integer getIconId() {
        return iconId;
    }
}
