/*
 * Remote login form: it fills the fields from the saved remote user. On OK it saves the entries
 * and runs a retryable connect task, whose success runs the callback supplied by the host
 * activity. Views are looked up in onActivityCreated and used in onManagerReady, so that order is
 * required, and the task is cleaned when the fragment is destroyed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.remote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

public class AddRemoteConnectionFragment extends BindedDomoveaFragment {


	private EditText loginEdit;
	private EditText passwordEdit;
	private Button okButton;
	private ToggleButton rememberToggle;
	
	/**
	 * Must be set before onManagerReady runs, because that is when it is handed to the task;
	 * setting it later does not reach the task.
	 */
	private Runnable actionIfConnectionSucceed;

	private ConnectToServerAsyncTask.Retryable connectToServerAsyncTask = new ConnectToServerAsyncTask.Retryable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the root's XML layout parameters are not resolved
		// against the container.
		return inflater.inflate(R.layout.mobile_smartphone_connection_remote_addremoteconnectionfragment, null);
	}
	
	public void setConnectionAction(Runnable actionIfConnectionSucceed) {
		this.actionIfConnectionSucceed = actionIfConnectionSucceed ;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		okButton = (Button) getView().findViewById(R.id.okButton);
		loginEdit = (EditText) getView().findViewById(R.id.loginEditText);
		passwordEdit = (EditText) getView().findViewById(R.id.passwordEditText);
		
		rememberToggle = (ToggleButton) getView().findViewById(R.id.rememberPasswordToggleButton);
	}
	
	@Override
	protected void onManagerReady() {
		
		connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
		
		final ServerService serverService = manager.getBusinessService(ServerService.class);
		
		// When no remote user is stored, the fields keep their layout defaults.
		User remoteInfo = serverService.getRemoteUser();
		if ( remoteInfo != null ) {
			loginEdit.setText( remoteInfo.userName );
			passwordEdit.setText( remoteInfo.userPassword );
			rememberToggle.setChecked(remoteInfo.savePassword);
		}
		
		okButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lets start the connection !
				
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// The entries are saved before connecting, so they are kept even if the connection
				// then fails.
				serverService.saveRemoteConfiguration( 
						loginEdit.getText().toString(), 
						passwordEdit.getText().toString(),
						rememberToggle.isChecked()
						);
				// Connect with an empty server and the entered password
				
				ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
				// A new, empty Server is sent with the typed password, which is read from the
				// field again rather than from the saved settings.
				params.server = new Server();
				params.password = passwordEdit.getText().toString();
				connectToServerAsyncTask.execute(params);				
			}
		});
			
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		connectToServerAsyncTask.clean();
	}

}
