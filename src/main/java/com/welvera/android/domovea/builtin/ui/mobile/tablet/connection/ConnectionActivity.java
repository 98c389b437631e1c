/*
 * Hosts the connection fragment and gives it the action to run after a successful connection,
 * which is going to the home activity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;

public class ConnectionActivity extends BindedDomoveaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_tablet_connection_connectionactivity);

        // The fragment comes from the inflated layout, so that layout must declare it under the
        // dashboard_fragment id.
        ConnectionFragment fragment = (ConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
        fragment.setConnectionAction(new Runnable() {
            @Override
            public void run() {
                gotoHomeActivity();
            }
        });
    }

}
