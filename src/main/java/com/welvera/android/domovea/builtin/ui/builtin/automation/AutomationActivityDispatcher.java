/*
 * Opens the automation screen, choosing one of two AutomationActivity classes by the built-in's
 * screen size, and can add the clear-top flag to the launch intent.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

public class AutomationActivityDispatcher {
    public static void gotoAutomationActivity(IntentHelper intentHelper, Context ctx, boolean clearTopActivated){
        // Left null when clear-top is not wanted, so no intent callback is passed.
        IntentHelper.IntentPutExtra intentPutExtra = null;
        if(clearTopActivated){
            intentPutExtra = new IntentHelper.IntentPutExtra() {
                @Override
                public void putExtra(Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            };
        }
        // SEVEN selects the activity from the seven package; every other size falls through to the
        // one from the ten package.
        if( PlatformInfo.getBuiltinSize(ctx) == BuiltinSizeEnum.SEVEN){
            intentHelper.goToActivity(com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class,intentPutExtra);
        }else{
            intentHelper.goToActivity(com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class,intentPutExtra);
        }
    }
}
