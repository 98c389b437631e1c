/*
 * Displays connection progress: a progress bar, a step label, a server name and a cancel button,
 * all inflated from a layout resource into this frame. onProgressUpdate can be called from any
 * thread because it posts the widget changes to the view's handler. An update arriving while
 * getHandler returns null, as when the view is not attached, is dropped. The cancel button is
 * disabled after its first click and when the FINISH step is shown.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepEnum;

public class ConnectionProgressLayout extends FrameLayout {
	private ProgressBar progressBar;
	private TextView progressText;
	private Button cancelButton;
	private TextView serverName;
	
	public ConnectionProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ConnectionProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ConnectionProgressLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// In the layout editor nothing is inflated, so the widget fields stay null.
		if (!isInEditMode()) {
			// inflater du layout, link progressBar,
			
			LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Inflating with this as root attaches the content to this frame and returns this
		    // frame, so the lookups search the new content.
		    View view = infl.inflate(getLayoutResId(), this);
		    
		    progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		    progressText = (TextView) view.findViewById(R.id.progress_text);
		    serverName = (TextView) view.findViewById(R.id.server_name);
		    cancelButton = (Button) view.findViewById(R.id.cancel_button);
		}
	}
	
	/**
	 * Needs initView to have inflated the layout, since cancelButton is dereferenced directly.
	 */
	public void setCancelRunnable(final Runnable cancelRunnable) {
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelRunnable.run();
				// Disabling after running the cancel action lets a cancel fire only once per
				// button state.
				cancelButton.setEnabled(false);
			}
		});
	}

	public void setServerName(String serverName) {
		this.serverName.setText(serverName);
	}

	/**
	 * Subclasses can return another layout, which must still hold the four ids looked up in
	 * initView.
	 */
	protected int getLayoutResId() {
		return R.layout.builtin_connection_progress;
	}
	
	public void onProgressUpdate(final ConnectionStepEnum step) {
		Handler handler = getHandler();
		// getHandler returns null while the view is detached, and the update is then skipped
		// rather than queued.
		if (handler != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setProgress(step.getProgress());
					progressText.setText(step.textResourceId);
					
					// FINISH also locks the cancel button, so a finished connection cannot be
					// cancelled from here.
					if (step == ConnectionStepEnum.FINISH) {
						cancelButton.setEnabled(false);
					}
				}
			});
		}
	}
}
