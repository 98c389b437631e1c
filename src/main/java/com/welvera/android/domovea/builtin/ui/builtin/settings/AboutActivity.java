/*
 * Shows an about screen with the client app version, details of the current server when online,
 * and a disconnect button. onCreate caches the views and reads the "Connection" extra into
 * offlineMode. onManagerReady then fills the views, so it relies on onCreate having run first. In
 * offline mode the server section is hidden, disconnect is disabled, and beforeOnManagerReady
 * returns true without asking the base class.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.settings.AboutInfos;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.common.connection.DisconnectFromServerAsyncTask;

import java.text.DateFormat;
import java.util.List;

public class AboutActivity extends MenuActivity {

    private static final String TAG = AboutActivity.class.getName();

    private TextView serverVersion;
    private TextView clientVersion;
    private TextView lastStart;
    private TextView currentServer;
    private TextView serverOs;
    private Button disconnect;
    /**
     * True only when the launching intent carried "Connection" as true; an absent extra defaults
     * to false, which means online.
     */
    private boolean offlineMode;
    private View onlinePart;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientVersion = (TextView) findViewById(R.id.client_version);
        serverVersion = (TextView) findViewById(R.id.server_version);
        lastStart = (TextView) findViewById(R.id.last_start);
        serverOs = (TextView) findViewById(R.id.server_os);
        currentServer = (TextView) findViewById(R.id.server_name);
        disconnect = (Button) findViewById(R.id.disconnect_button);
        this.onlinePart = findViewById(R.id.online_part);
        offlineMode = getIntent().getBooleanExtra("Connection", false);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        try {
            AboutInfos aboutInfos = settingsService.getAbout();
            serverVersion.setText(aboutInfos.serverVersion);
        } catch (NotConnectedException e) {
            // A NotConnectedException leaves the server version field untouched; it is only logged
            // as a warning.
            Log.w(TAG, "NotConnected exception ignored", e);
        }

        // Stays empty if the package lookup throws, so the client version field is then blank.
        String versionName = "";
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }

        clientVersion.setText(versionName);

        if (!offlineMode) {
            Server server = ServicesContext.getInstance().currentHouse;
            currentServer.setText(getResources().getString(R.string.builtin_server_settings_server_name)
                    + " " + server.friendlyName);
            // Uses LONG date style with MEDIUM time style, localised with the locale of the
            // current resources configuration rather than the JVM default.
            DateFormat dateInstance = DateFormat.getDateTimeInstance(DateFormat.LONG,
                    DateFormat.MEDIUM, getResources().getConfiguration().locale);
            lastStart.setText(dateInstance.format(server.lastConnectionDate));
            serverOs.setText(server.os);
        }
        else {
            // INVISIBLE rather than GONE keeps the hidden server section's space in the layout.
            this.onlinePart.setVisibility(View.INVISIBLE);
            this.disconnect.setEnabled(false);
        }
        // The listener is attached in both modes, but offline it cannot fire because the button
        // was disabled just above.
        this.disconnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(AboutActivity.this, manager);
                // The task runs asynchronously, so the return to the connection screen below
                // happens without waiting for the disconnect to complete.
                disconnectTask.execute();

                AboutActivity.this.goBackToConnectionActivity(false);
            }
        });
    }


    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.builtin_settings_about;
    }


    @Override
    protected void selectMenuItem() {
    }

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_about_settings_label;
    }
    
    @Override
    protected boolean beforeOnManagerReady() {
        // Offline, this returns true directly and the base class check is skipped; online, the
        // base class decides.
        return offlineMode ? true : super.beforeOnManagerReady();
    }
}
