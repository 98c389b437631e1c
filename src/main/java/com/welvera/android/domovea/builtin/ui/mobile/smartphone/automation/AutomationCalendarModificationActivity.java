/*
 * Hosts the calendar modification fragment declared in its layout and gives it two callbacks. The
 * first applies a week model between two dates through the time-program service on a background
 * thread. The second asks the fragment to show the week model chooser. While the fragment reports
 * unsaved changes, back opens a non-cancelable dialog that either applies them or discards them.
 * Discarding clears preventSaveLoss and calls onBackPressed again, which then leaves normally.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationCalendarModificationFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

/**
 * This activity displays the week definitions. <br/>
 * This allow also to apply an other (model) week between 2 dates.
 */
public class AutomationCalendarModificationActivity extends DomoveaSmartphoneActionBarActivity {

    private final static String TAG = AutomationCalendarModificationActivity.class.getSimpleName();

    private AutomationCalendarModificationFragment fragment;
    /**
     * Applies the week model between the two dates on a background thread. The activity finishes
     * once the rules are sent; when not connected it stays open behind an error message.
     */
    private final ModifyCalendarAction modifyCalendarAction = new ModifyCalendarAction() {

        @Override
        public void run(final Calendar beginDate, final Calendar endDate, final WeekModel weekModel) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    TimeProgramService timeProgramService = AutomationCalendarModificationActivity.this.manager.getBusinessService(TimeProgramService.class);
                    try {
                        // finish is reached only when setWeekModelRules returns without throwing,
                        // so a failed send keeps the screen and its data open.
                        timeProgramService.setWeekModelRules(weekModel, beginDate, endDate);
                        // Close the activity
                        finish();
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception, rules not stored", e);
                        // The worker thread cannot show a dialog itself, so the error dialog is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BasicAsyncTask.showErrorDialog(AutomationCalendarModificationActivity.this, R.string.connection_failed_key);
                            }
                        });
                    }
                }
            }).start();
        };
    };

    /**
     * While true, back with pending changes asks first; only the discard button sets it to false,
     * so the repeated onBackPressed falls through to the default.
     */
    private boolean preventSaveLoss = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_automation_automationcalendarmodificationactivity);

        // The fragment is declared in the layout, so it can be found right after setContentView.
        fragment = (AutomationCalendarModificationFragment)getSupportFragmentManager().findFragmentById(R.id.automation_calendar_modification_fragment);
        fragment.setModifyCalendarAction(modifyCalendarAction);
        fragment.setShowChooseWeekModelRunnable(new Runnable() {
            
            @Override
            public void run() {
                fragment.showChooseWeekModelFragmentInActivity();
            }
        });
    }

    @Override
    public CharSequence getActionBarTitle() {
        return null;
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public void onBackPressed() {
        
        if (preventSaveLoss && fragment.hasChanges()) {

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

            dlgAlert.setMessage(R.string.time_program_confirm_changes_key);

            dlgAlert.setNegativeButton(R.string.cancel_key, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the flag before calling onBackPressed again stops the dialog from
                    // reappearing, so the call reaches super.onBackPressed.
                    preventSaveLoss = false;
                    dialog.dismiss();
                    AutomationCalendarModificationActivity.this.onBackPressed();
                }
            });

            dlgAlert.setPositiveButton(R.string.apply_key, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Apply hands the work to the fragment's forceApply and does not itself leave
                    // the screen.
                    fragment.forceApply();
                }
            });

            // Not cancelable, so the dialog is only closed by choosing apply or discard.
            dlgAlert.setCancelable(false);
            dlgAlert.create().show();
        }
        else {
            super.onBackPressed();
        }

    }
}
