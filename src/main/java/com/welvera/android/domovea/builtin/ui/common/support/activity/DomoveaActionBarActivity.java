/*
 * Base for activities with an action bar: at creation it keeps the optional "parentName" extra,
 * and it offers helpers that show or hide the action bar's shadow and master-detail parts. It
 * reports from private preferences whether the current connection is local. It also builds the
 * action run on a notification click, which opens either the notifications list or the security
 * screen depending on which kinds of security notifications are pending.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.NotificationsListActivity;
import com.welvera.android.domovea.builtin.ui.builtin.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.view.CheckableButton;

import java.util.List;

/**
 * Class to inherit from to have a binding on the manager of the layer.
 */
public abstract class DomoveaActionBarActivity extends ActionBarActivity {

    private static final String CONN_PREFS = "CONN_PREFS";
    private static final String LOCAL_CONNECTION = "localConnection";
    protected String parentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // parentName stays null when the intent has no extras or no "parentName" entry.
            parentName = b.getString("parentName");
        }
    }


    @Override
    public CharSequence getActionBarTitle() {
        return getTitle();
    }

    public void disableActionBar() {
        // Disabling is done by showing the shadow part view; enableActionBar hides it again with
        // GONE.
        findViewById(R.id.actionbar_shadow_part).setVisibility(View.VISIBLE);
    }

    public void enableActionBar() {
        findViewById(R.id.actionbar_shadow_part).setVisibility(View.GONE);
    }

    public void enableMasterDetailPart(ButtonData buttonData) {
        View part = findViewById(R.id.actionbar_master_detail_part);
        Button button = (Button) findViewById(R.id.master_detail_button);
        button.setText(buttonData.getText());
        button.setOnClickListener(buttonData.getClickListener());
        part.setVisibility(View.VISIBLE);

    }

    public void setMasterDetailButtonCheckState(boolean check) {
        // Same view id as in enableMasterDetailPart, so the view must be a CheckableButton for
        // this cast to succeed.
        CheckableButton button = (CheckableButton) findViewById(R.id.master_detail_button);
        button.setChecked(check);
    }

    @Override
    public boolean isCurrentConnectionLocal() {
        SharedPreferences prefs = getSharedPreferences(CONN_PREFS, Context.MODE_PRIVATE);
        // Defaults to true (local) when the preference has never been written.
        return prefs.getBoolean(LOCAL_CONNECTION, true);
    }


    @Override
    protected Runnable notificationCLickAction() {
        final DomoveaActionBarActivity activity = this;
        return new Runnable() {

            @Override
            public void run() {
                List<Notification> notifications = manager.getBusinessService(NotificationService.class).getSecurityNotifications();
                boolean otherAlerts = false;
                boolean onlyWeatherAlert = false;
                // Each weather notification sets onlyWeatherAlert and any other kind sets
                // otherAlerts; for example, a weather plus an intrusion notification sets both
                // flags, which leads to the security branch.
                for (Notification notification : notifications) {
                    if (notification.isWeather())
                        onlyWeatherAlert = true;
                    else
                        otherAlerts = true;
                }

                // Only weather notifications lead to the notifications list, and navigation is
                // skipped when that list is already the current activity.
                if (onlyWeatherAlert && !otherAlerts) {
                    if (!(activity instanceof NotificationsListActivity))
                        DomoveaActionBarActivity.this.intentHelper.goToActivity(NotificationsListActivity.class);
                } else {
                    // The security screen opens only if a non-weather alert exists and it is not
                    // already shown; an empty list leaves both flags false, so nothing happens.
                    if (!(activity instanceof SecurityActivity))
                        if (otherAlerts)
                            DomoveaActionBarActivity.this.intentHelper.goToActivity(SecurityActivity.class);
                }

            }

        };
    }

}
