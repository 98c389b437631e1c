/*
 * Base popup that shows a message from the subclass and up to three buttons. Callers add buttons
 * with addButton before the view exists. onViewCreated binds the views, sets the message and shows
 * each button that has data. onManagerReady then attaches the stored click listeners, so the order
 * of addButton calls decides which button gets which text and listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDomoveaDialogPopup extends AbstractDomoveaPopup {
	private TextView message;
	private Button button1;
	private Button button2;
	private Button button3;
	/**
	 * Created on the first addButton call; only the first three entries are ever shown.
	 */
	private List<PopupButtonData> buttonsData;
	
	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
		// Fills the base popup's stub with the message-and-buttons layout before onViewCreated
		// looks up its views.
		viewStub.setLayoutResource(R.layout.builtin_support_popup_dialogpopup_content);
		viewStub.inflate();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		message = (TextView)view.findViewById(R.id.message);
		button1 = (Button)view.findViewById(R.id.button_1);
		button2 = (Button)view.findViewById(R.id.button_2);
		button3 = (Button)view.findViewById(R.id.button_3);

		message.setText(getMessage());
		// Each button is shown only when an entry exists for its position. For example, two
		// addButton calls make button1 and button2 visible and leave button3 as the layout defines
		// it.
		if(buttonsData != null && buttonsData.size() >= 1) {
			button1.setText(buttonsData.get(0).text);
			button1.setVisibility(View.VISIBLE);
		}
		if(buttonsData != null && buttonsData.size() >= 2) {
			button2.setText(buttonsData.get(1).text);
			button2.setVisibility(View.VISIBLE);
		}
		if(buttonsData != null && buttonsData.size() >= 3) {
			button3.setText(buttonsData.get(2).text);
			button3.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must be called before the view is created for the text to appear; a fourth or later call is
	 * stored but never shown.
	 */
	public void addButton(final String text, final android.view.View.OnClickListener listener) {
		if(buttonsData == null) {
			buttonsData = new ArrayList<PopupButtonData>(3);
		}
		buttonsData.add(new PopupButtonData(text, listener));
	}
	
	protected abstract String getMessage();

	@Override
	protected void onManagerReady() {
		// Listeners are attached here, after onViewCreated has bound the buttons, using the same
		// position rule as the texts.
		if(buttonsData != null && buttonsData.size() >= 1) {
			button1.setOnClickListener(buttonsData.get(0).listener);
		}
		if(buttonsData != null && buttonsData.size() >= 2) {
			button2.setOnClickListener(buttonsData.get(1).listener);
		}
		if(buttonsData != null && buttonsData.size() >= 3) {
			button3.setOnClickListener(buttonsData.get(2).listener);
		}
	}
	
	/**
	 * Pairs a button's text with its click listener.
	 */
	private class PopupButtonData {
		private final String text;
		private final android.view.View.OnClickListener listener;
		
		public PopupButtonData(final String text, final android.view.View.OnClickListener listener){
			this.text = text;
			this.listener = listener;
		}
	}
}
