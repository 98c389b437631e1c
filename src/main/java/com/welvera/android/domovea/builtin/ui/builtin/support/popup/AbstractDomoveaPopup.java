package com.welvera.android.domovea.builtin.ui.builtin.support.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

/**
 * Built-in popup bound to the Manager: a titled frame whose content the subclass inflates into
 * the given stub, filled once onManagerReady runs. A touch outside the frame closes it.
 */
public abstract class AbstractDomoveaPopup extends DialogDomoveaFragment {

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
		String title = getTitle();
		TextView titleView = (TextView) view.findViewById(R.id.popup_title);
		titleView.setText(title);
		// A popup without a title shows no empty title line.
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		createContentView(inflater, (ViewStub) view.findViewById(R.id.popup_content));
		return view;
	}

	/**
	 * The title shown at the top of the popup.
	 */
	protected abstract String getTitle();

	/**
	 * Sets the content layout on the stub and inflates it.
	 */
	protected abstract void createContentView(LayoutInflater inflater, ViewStub viewStub);
}
