package com.welvera.android.domovea.builtin.ui.builtin.support.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Built-in popup that needs no service: a titled frame whose content the subclass inflates into
 * the given stub. A touch outside the frame closes it.
 */
public abstract class AbstractPopup extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Builtin_DialogFragmentTheme);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.builtin_support_popup_abstractpopupfragment, container, false);
		((TextView) view.findViewById(R.id.popup_title)).setText(getTitleResourceId());
		createContentView(inflater, (ViewStub) view.findViewById(R.id.popup_content));
		return view;
	}

	/**
	 * The title shown at the top of the popup.
	 */
	protected abstract int getTitleResourceId();

	/**
	 * Sets the content layout on the stub and inflates it.
	 */
	protected abstract void createContentView(LayoutInflater inflater, ViewStub viewStub);
}
