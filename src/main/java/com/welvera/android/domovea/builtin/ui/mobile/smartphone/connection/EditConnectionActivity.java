/*
 * Hosts the server-list editing screen; once its fragment reports a connection, it opens the menu
 * screen and closes itself.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu.MenuActivity;

/**
 * Activity d'édition de la liste de connexion aux serveurs
 * 
 */
public class EditConnectionActivity extends BindedDomoveaActivity
{

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_connection_editconnectionactivity);    
        
		// The fragment comes from the layout inflated above, so it can only be looked up after
		// setContentView.
		final EditConnectionFragment fragment = (EditConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.editconnection_fragment);
		fragment.setConnectionAction(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setClass(EditConnectionActivity.this, MenuActivity.class);
				startActivity(i);
				// Finishing removes this editing screen from the back stack, so Back from the menu
				// does not return here.
				finish();
			}
		});
    }
}
