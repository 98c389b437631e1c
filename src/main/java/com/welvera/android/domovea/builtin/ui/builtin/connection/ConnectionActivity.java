/*
 * Connection screen that hosts a ConnectionFragment and decides what happens once it connects. If
 * startup protection is on, a code keyboard must be passed before going home, and closing it
 * disconnects and reloads this screen. The left button opens a language picker that changes the
 * app locale and restarts the activity, and the right button opens ParametersActivity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.connection;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ParametersActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ProtectionFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;

import java.util.Locale;

public class ConnectionActivity extends BindedDomoveaActivity {

	private RightListPanelContextFragment<LanguageEnum> languageFragment;

	private Button leftButton;
	
	private ImageButton rightButton;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.builtin_land_connection_activity);

    	// The layout must contain a ConnectionFragment with id fragment; the cast fails otherwise.
    	final ConnectionFragment fragment=(ConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    	fragment.setConnectionAction(new Runnable() {
			
			@Override
			public void run() {	
				// With startup protection enabled, navigation home waits for the code dialog;
				// without it, the app goes home at once.
				if(ConnectionActivity.this.manager.getBusinessService(SettingsService.class).isProtectStartupEnabled()){
					final ProtectionFragment protectionCodeFragment = ProtectionFragment.newInstance();
					protectionCodeFragment.setOnCloseAction(new Runnable() {
						
						@Override
						public void run() {
							// The disconnect runs asynchronously and the activity is relaunched
							// from its own intent right after, without waiting for the task to
							// finish.
							final DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(ConnectionActivity.this,ConnectionActivity.this.manager);
							disconnectTask.execute();
							
							//recharger l'activity
							ConnectionActivity.this.startActivity(ConnectionActivity.this.getIntent());
						}
					});
					protectionCodeFragment.setOnRightCodeAction(new Runnable() {
						
						@Override
						public void run() {
							// The dialog is dismissed before navigating so it is not left attached
							// to the fragment manager.
							protectionCodeFragment.dismiss();	
							gotoHomeActivity(true,true);
						}
					});
					protectionCodeFragment.show(ConnectionActivity.this.getSupportFragmentManager(), "CodeKeyboard");
				}else {
					gotoHomeActivity(true,true);
				}
			}
		});
    	
    	leftButton = (Button)findViewById(R.id.left_button);
    	leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Locale current = getResources().getConfiguration().locale;
				// Maps the current locale's language code to a LanguageEnum so the picker opens
				// with that language preselected.
				final LanguageEnum lang = LanguageEnum.getByCode(current.getLanguage());
				
				RightListViewAdapter<LanguageEnum> adapter = new RightListViewAdapter<LanguageEnum>(getApplicationContext(), LanguageEnum.getList()) {
					@Override
					protected String format(LanguageEnum object) {
						return ConnectionActivity.this.getResources().getString(object.label);
					}
					
					@Override
					protected void onSelectedItem(LanguageEnum item) {
						changeCurrentLanguage(item);						
					}
					
					// Given an empty body, so a click routed to this listener does nothing here; a
					// language change reaches the activity through onSelectedItem.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {	}
					
					@Override
					protected Integer getImageRessource(LanguageEnum item) {
						return null;
					}
				};
				adapter.setSelectedItem(lang);
				// Kept in a field so that changeCurrentLanguage can dismiss the picker after a
				// choice.
				languageFragment = RightListPanelContextFragment.newInstance(adapter);
				
				languageFragment.show(getSupportFragmentManager(), "LanguageFragment");
			}
		});
    	// The label is the upper-cased language code, for example "fr" becomes "FR".
    	leftButton.setText(getResources().getConfiguration().locale.getLanguage().toUpperCase());
    	
    	rightButton = (ImageButton)findViewById(R.id.right_button);
    	rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
                intent.setClass(ConnectionActivity.this,ParametersActivity.class); 
                // The launch is marked with a boolean extra "Connection" set to true.
                intent.putExtra("Connection",true);
                startActivity(intent);
				
			}
		});
    	
    	
    }


	private void changeCurrentLanguage(LanguageEnum lang){
		// The locale is built from the language code alone, with no country part.
		Locale nLocale = new Locale(lang.code);  
		Locale.setDefault(nLocale);  
		
		Configuration config = new Configuration();  
		config.locale = nLocale;  
		
		// Updates the base context's resources so strings loaded after the restart use the new
		// locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());  
		languageFragment.dismiss();
		leftButton.setText(lang.code.toUpperCase());
		//restartActivity
		restartActivity(); 
	}
	
	 private void restartActivity() {  
		// Reuses the launching intent with FLAG_ACTIVITY_CLEAR_TOP, then finishes and restarts the
		// activity, so the screen is recreated and its layout reloads under the chosen locale.
		Intent intent = getIntent();  
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        finish();  
        startActivity(intent); 
    }

}
