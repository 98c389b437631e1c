/*
 * Base activity for the built-in screens: it applies the Builtin theme, uses the builtin action
 * bar layout without left or right buttons, ignores requests to enable or disable the action bar
 * or its master-detail part, and permits notification popups and security notifications.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;

/**
 * Base class for Builtin activities.
 */

public abstract class DomoveaBuiltinActionBarActivity extends DomoveaActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme applies to views inflated after this call, not to views that super.onCreate
        // may already have built.
        setTheme(R.style.Builtin_AppTheme);
    }

    @Override
    public AbstractButtonData getActionBarLeftButton() {
        // Null on both sides means the action bar shows no side buttons.
        return null;
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public int getActionBarLayoutId() {
        return R.layout.builtin_actionbar_compat;
    }

    @Override
    public void disableActionBar() {

    }

    @Override
    public void enableActionBar() {

    }

    @Override
    public void enableMasterDetailPart(ButtonData buttonData) {

    }

    @Override
    public void setMasterDetailButtonCheckState(boolean isChecked) {

    }

    @Override
    protected boolean isNotificationPopupAuthorized() {
        // Both flags are fixed to true for all builtin activities; subclasses must override to
        // suppress popups or security notices.
        return true;
    }

    @Override
    protected boolean doShowSecurityNotification(){
        return true;
    }
}
