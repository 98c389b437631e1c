package com.welvera.android.domovea.builtin.ui.builtin.support.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

/**
 * The dialog window shared by the right panels: the whole screen, transparent, the panel on the
 * right, sliding in; a tap beside the panel closes it.
 */
abstract class AbstractRightPanelBase extends DialogDomoveaFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.Builtin_RightPanel);
		return dialog;
	}

	protected View inflateFrame(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.builtin_rightpanel_fragment, null);
		view.findViewById(R.id.left_part).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
