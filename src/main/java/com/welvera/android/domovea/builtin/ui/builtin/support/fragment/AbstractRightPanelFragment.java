package com.welvera.android.domovea.builtin.ui.builtin.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Panel that slides in on the right of the screen, with a title and a close button above the
 * content that the subclass builds into the given stub.
 */
public abstract class AbstractRightPanelFragment extends AbstractRightPanelBase {

	private TextView titleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateFrame(inflater);
		view.findViewById(R.id.rightpanel_header).setVisibility(View.VISIBLE);
		titleText = (TextView) view.findViewById(R.id.titleText);
		view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buildContentView((ViewStub) view.findViewById(R.id.rightpanel_content));
		return view;
	}

	/**
	 * Sets the content layout on the stub and inflates it.
	 */
	protected abstract void buildContentView(ViewStub viewStub);

	protected void setTitleText(int textId) {
		titleText.setText(textId);
	}

	@Override
	protected void onManagerReady() {
	}
}
