/*
 * Switches a frame between a loading panel and a retry panel for the LoadAndRetryDialog calls. The
 * layout is inflated from a resource, and its parts are found by id. showLoading hides the retry
 * panel first, but showRetry does not hide the loading panel, so callers pair it with hideLoading.
 * Each showRetry overload resolves resource ids to strings and ends in showRetry(String, String).
 * The panels and the retry message are null-checked, so a subclass layout may leave them out. The
 * progress text and retry button are used without a check.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.iface.LoadAndRetryDialog;

public class LoadAndRetryLayout
				extends FrameLayout
				implements LoadAndRetryDialog {
	private TextView progressTextView;
	private TextView retryMessage;
	
	private Button retryButton;
	
	private View loadingLayout;
	private View retryLayout;

	public LoadAndRetryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LoadAndRetryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadAndRetryLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		if (!isInEditMode()) {
			// inflater du layout, link progressBar,
			
			LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated straight into this frame, so the findViewById calls below search the
			// inflated content.
			infl.inflate(getLayoutResId(), this);
			
			loadingLayout = findViewById(R.id.loadingLayout);
			retryLayout = findViewById(R.id.retryLayout);
			
			progressTextView = (TextView) findViewById(R.id.progressText);

			retryMessage = (TextView) findViewById(R.id.retryMessage);
			
			retryButton = (Button) findViewById(R.id.retryButton);
		}
	}
	
	/**
	 * Subclasses can supply another layout; views it lacks come back null from the lookups.
	 */
	protected int getLayoutResId() {
		return R.layout.load_and_retry;
	}

	@Override
	public void showLoading(Integer stringResource) {
		// Hiding the retry panel first means both panels are never shown after a loading call.
		hideRetry();
		// A null resource hides the label entirely instead of showing empty text.
		if (stringResource != null) {
			progressTextView.setText(stringResource);
			progressTextView.setVisibility(View.VISIBLE);
		} else {
			progressTextView.setVisibility(View.GONE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void showLoading() {
		showLoading(null);
	}

	@Override
	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showRetry(String message, String buttonText) {
		if (retryMessage != null) {
			retryMessage.setText(message);
			retryMessage.setVisibility(View.VISIBLE);
		}
		// A null button text keeps whatever label the button already has.
		if (buttonText != null) {
			retryButton.setText(buttonText);
		}
		if (retryLayout != null) {
			retryLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void showRetry(String message) {
		showRetry(message, null);
	}

	@Override
	public void showRetry(int messageRessource) {
		// Resource ids are turned into strings here, so all overloads share the String path.
		showRetry(getResources().getString(messageRessource));
	}

	@Override
	public void showRetry(int messageRessource, int buttonTextRessource) {
		showRetry(getResources().getString(messageRessource), getResources().getString(buttonTextRessource));
	}
	
	@Override
	public void showRetry(String message, int buttonTextRessource) {
		showRetry(message, getResources().getString(buttonTextRessource));
	}

	/**
	 * Protected so subclasses can hide the retry panel without showing loading.
	 */
	protected void hideRetry() {
		if (retryLayout != null) {
			retryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * retryButton is used directly, so this needs the layout to have been inflated, which does not
	 * happen in edit mode.
	 */
	public void setOnRetryClickListener(OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}
}
