/*
 * Inflates a fixed layout holding three buttons and binds each to an optional Runnable through one
 * shared routine. Passing null hides the button and removes its click listener; passing an action
 * shows the button and runs the action on each click.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;

/**
 * Bar of up to three buttons below a list: favorites, group commands and others. A button shows
 * only once its action is set.
 */
public class CommandButtons extends LinearLayout {

	private View favoriteButton;
	private View commandButton;
	private View othersButton;

	public CommandButtons(Context context) {
		super(context);
		init(context);
	}

	public CommandButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With attachToRoot true, the layout's views become children of this bar; the three ids
		// are looked up in it.
		LayoutInflater.from(context).inflate(R.layout.mobile_common_support_view_command_buttons, this, true);
		favoriteButton = findViewById(R.id.favorite_button);
		commandButton = findViewById(R.id.command_button);
		othersButton = findViewById(R.id.others_button);
	}

	public void setFavoriteAction(Runnable action) {
		bind(favoriteButton, action);
	}

	public void setCommandAction(Runnable action) {
		bind(commandButton, action);
	}

	public void setOthersAction(Runnable action) {
		bind(othersButton, action);
	}

	private void bind(View button, final Runnable action) {
		button.setVisibility(action != null ? View.VISIBLE : View.GONE);
		// Each call replaces the previous listener, so only the latest action runs.
		button.setOnClickListener(action == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.run();
			}
		});
	}
}
