/*
 * Asks the user to confirm a scene learn, reports Yes or No to a Listener given at construction,
 * and closes itself after either answer.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

public class SceneConfirmationPopup extends AbstractPopup {

	public interface Listener {
		void onYes();
		
		void onNo();
	}
	
	public static SceneConfirmationPopup newInstance(Listener listener) {
		return new SceneConfirmationPopup(listener);
	}
	
	/**
	 * Held only in this field, set by the private constructor through newInstance, and never
	 * placed in fragment arguments.
	 */
	private final Listener listener;
	
	private SceneConfirmationPopup(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.builtin_devices_popup_scene_confirmation);
		View view = viewStub.inflate();
		
		yesButton = (Button)view.findViewById(R.id.yes_button);
		noButton = (Button)view.findViewById(R.id.no_button);
		
		// Both buttons call the listener before dismissing.
		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onYes();
				dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onNo();
				dismiss();
			}
		});
	}

	private Button yesButton;
	private Button noButton;
	
	@Override
	protected int getTitleResourceId() {
		return R.string.builtin_scene_learn_confirmation_title;
	}
	
	/**
	 * Pausing closes the popup without calling onYes or onNo.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}

}
