/*
 * Hosts the settings menu: a ParametersFragment whose entries run this activity's Runnables to
 * open the profile screen, an external configurator address, or the about screen. When the manager
 * is ready, a code keyboard is shown if settings protection is on, the background is set, and the
 * configurator address is read. The "Connection" intent extra marks offline use. It makes both
 * manager-ready checks return true and is forwarded to AboutActivity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;

import java.util.List;

public class ParametersActivity extends MenuActivity {

    private Uri configuratorURI;
    private ParametersFragment parametersFragment;
    private RightListPanelContextFragment ringtoneFragment;

    private View rootLayout;

    @Override
    protected void selectMenuItem() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parametersFragment = (ParametersFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.parameters_fragment);
        // The Runnable fields are initialised at construction, before onCreate runs, so they are
        // non-null when handed to the fragment here.
        parametersFragment.setProfileRunnable(this.displayProfileAction);
        parametersFragment.setAdjustmentRunnable(this.displayAdjustmentAction);
        parametersFragment.setAboutRunnable(this.displayAboutAction);

        // Returned by getRootView, so the base class uses this layout as the root view.
        this.rootLayout = findViewById(R.id.root_layout);

    }

    @Override
    protected View getRootView() {
        return this.rootLayout;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected boolean beforeOnManagerReady() {
        // With "Connection" true, this returns true and skips the base check; otherwise the base
        // class decides.
        return getIntent().getBooleanExtra("Connection",
                false) ? true : super.beforeOnManagerReady();
    }

    @Override
    protected boolean beforeOnRestartAndManagerReady() {
        // The same rule applies to the restart path.
        return getIntent().getBooleanExtra("Connection",
                false) ? true : super.beforeOnRestartAndManagerReady();
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        boolean protectSettingsEnabled = this.manager.getBusinessService(SettingsService.class)
                .isProtectSettingsEnabled();
        // A protected settings screen stays behind the code keyboard: closing the keyboard
        // finishes this activity, while a correct code only dismisses the keyboard.
        if (protectSettingsEnabled) {
            final ProtectionFragment protectionCodeFragment = ProtectionFragment.newInstance();
            protectionCodeFragment.setOnCloseAction(new Runnable() {

                @Override
                public void run() {
                    ParametersActivity.this.finish();

                }
            });
            protectionCodeFragment.setOnRightCodeAction(new Runnable() {

                @Override
                public void run() {
                    protectionCodeFragment.dismiss();
                }
            });
            protectionCodeFragment.show(getSupportFragmentManager(), "CodeKeyboard");
        }

        SettingsService settingsService = this.manager
                .getBusinessService(SettingsService.class);
        changeBackground(settingsService);
        String configuratorUrl = this.manager.getBusinessService(ConnectionService.class)
                .getConfiguratorAddress();

        // A null address leaves configuratorURI null, which turns the adjustment entry into a
        // no-op.
        if (configuratorUrl != null) {
            this.configuratorURI = Uri.parse(configuratorUrl);
        }
    }

    private Runnable displayProfileAction = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent();

            // Devices reported as BuiltinSizeEnum.SEVEN get ProfileSevenActivity; every other size
            // gets ProfileActivity.
            if (PlatformInfo.getBuiltinSize(ParametersActivity.this) == BuiltinSizeEnum.SEVEN) {
                intent.setClass(ParametersActivity.this, ProfileSevenActivity.class);
            }
            else {
                intent.setClass(ParametersActivity.this, ProfileActivity.class);
            }
            startActivity(intent);
        }
    };

    private Runnable displayAdjustmentAction = new Runnable() {

        @Override
        public void run() {
            if (ParametersActivity.this.configuratorURI != null) {
                // A generic VIEW intent hands the address to whichever installed app handles its
                // URI scheme.
                Intent intent = new Intent("android.intent.action.VIEW", ParametersActivity.this.configuratorURI);
                startActivity(intent);
            }
        }
    };

    private Runnable displayAboutAction = new Runnable() {

        @Override
        public void run() {
            Intent aboutIntent = new Intent();
            aboutIntent.setClass(ParametersActivity.this, AboutActivity.class);
            // Passes this screen's offline flag on, defaulting to false, so AboutActivity hides
            // its server section in the same case.
            aboutIntent.putExtra("Connection", getIntent()
                    .getBooleanExtra("Connection", false));
            startActivity(aboutIntent);
        }
    };

    @Override
    protected int getTitleResourceId() {
        return com.welvera.android.domovea.builtin.R.string.builtin_settings;
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.builtin_settings_parameters_activity;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

}
