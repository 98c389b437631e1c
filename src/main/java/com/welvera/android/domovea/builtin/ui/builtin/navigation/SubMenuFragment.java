/*
 * Shows a dialog anchored near the bottom of the screen with up to four icon-and-label buttons
 * built from a list of Model entries, and reports its closing to a Listener. The caller passes the
 * models and the listener through the constructor. onCreateDialog places the window and sets its
 * animation, onViewCreated hides all four slots and reveals one per model in list order, and
 * onResume sizes the window to the measured content. A slot whose model has an action and is
 * enabled runs that action and then dismisses, and onDismiss passes the close on to the listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

import java.util.List;

/**
 * Sub menu DialogFragment
 */
public class SubMenuFragment extends DialogFragment {

	/**
	 * Callbacks
	 */
	public interface Listener {

		void onSubMenuClose();
	}

	/**
	 * Entries shown as buttons in list order; only the first four get a slot.
	 */
	private final List<Model> modelList;
	/**
	 * Told in onDismiss whenever the dialog closes, whether from a button or otherwise; null only
	 * after the no-argument constructor.
	 */
	private final Listener listener;

	public SubMenuFragment(List<Model> modelList, Listener listener) {

		this.modelList = modelList;

		this.listener = listener;
	}

	/**
	 * For the system, which re-creates a shown sub menu (rotation, process restore) this way. The
	 * models and the listener are not kept, so onCreate closes the sub menu.
	 */
	public SubMenuFragment() {

		this.modelList = null;

		this.listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A null listener marks a system re-creation with no models, so the dialog is closed
		// instead of being built.
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent; the window gets its size later, from the measurement in
		// onResume.
		return inflater.inflate(R.layout.builtin_activity_submenu_fragment, null);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Position dialog
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		// Calcul la position de la fenetre
		wlp.gravity = Gravity.BOTTOM;
		// With BOTTOM gravity, y lifts the window above the bottom edge; 100 dp becomes 200 px on
		// a screen of density 2.0.
		wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

		// apply update
		window.setAttributes(wlp);

		// Anim
		dialog.getWindow().setWindowAnimations(R.style.Builtin_SubMenu);

		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Drops the title area and clears the window background, so only the layout's own drawing
		// shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Buttons
		final ImageButton button1 = (ImageButton) view.findViewById(R.id.button_1);
		final ImageButton button2 = (ImageButton) view.findViewById(R.id.button_2);
		final ImageButton button3 = (ImageButton) view.findViewById(R.id.button_3);
		final ImageButton button4 = (ImageButton) view.findViewById(R.id.button_4);
		final TextView buttonText1 = (TextView) view.findViewById(R.id.button_text_1);
		final TextView buttonText2 = (TextView) view.findViewById(R.id.button_text_2);
		final TextView buttonText3 = (TextView) view.findViewById(R.id.button_text_3);
		final TextView buttonText4 = (TextView) view.findViewById(R.id.button_text_4);
		final View buttonLayout1 = view.findViewById(R.id.button_layout_1);
		final View buttonLayout2 = view.findViewById(R.id.button_layout_2);
		final View buttonLayout3 = view.findViewById(R.id.button_layout_3);
		final View buttonLayout4 = view.findViewById(R.id.button_layout_4);
		// All four slots start hidden and fillButton shows one per model, so a two-entry list
		// shows slots 1 and 2 while 3 and 4 stay gone.
		buttonLayout1.setVisibility(View.GONE);
		buttonLayout2.setVisibility(View.GONE);
		buttonLayout3.setVisibility(View.GONE);
		buttonLayout4.setVisibility(View.GONE);

		// An empty list shows no slot, and each check stands alone, so entries past the fourth are
		// never drawn.
		if (modelList.size() >= 1) {

			fillButton(buttonLayout1, button1, buttonText1, modelList.get(0));
		}
		if (modelList.size() >= 2) {

			fillButton(buttonLayout2, button2, buttonText2, modelList.get(1));
		}
		if (modelList.size() >= 3) {

			fillButton(buttonLayout3, button3, buttonText3, modelList.get(2));
		}
		if (modelList.size() >= 4) {

			fillButton(buttonLayout4, button4, buttonText4, modelList.get(3));
		}
	}

	/**
	 * Shows the slot and sets its icon and label from the model's resource ids. Only a model with
	 * a non-null action that is enabled gets touch feedback and a click that runs the action and
	 * then dismisses. Any other model gets a disabled image button and no click handler on its
	 * slot.
	 */
	private void fillButton(View layout, ImageButton button, TextView text, final Model model) {

		layout.setVisibility(View.VISIBLE);

		button.setImageResource(model.imageId);

		text.setText(model.stringId);

		if (model.onClick != null && model.isEnabled) {

			layout.setOnTouchListener(new DomoTouchListener(0.9f));
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The action runs before dismiss, so it executes while the dialog is still
					// showing, and only then does onDismiss notify the listener.
					model.onClick.run();

					dismiss();
				}
			});
		} else {

			button.setEnabled(false);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		listener.onSubMenuClose();

		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {

		super.onResume();

		// UNSPECIFIED lets the content take its natural size, which then becomes the window's
		// width and height, so the dialog wraps exactly the visible slots.
		getView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = getView().getMeasuredWidth();
		int height = getView().getMeasuredHeight();
		Window window = getDialog().getWindow();
		window.setLayout(width, height);
	}

	/**
	 * A model class describing the submenu items.
	 */
	public static class Model {

		/**
		 * Drawable resource id for the slot's image button.
		 */
		public int imageId;
		/**
		 * String resource id for the slot's label.
		 */
		public int stringId;
		/**
		 * Run on click; null leaves the slot disabled.
		 */
		public Runnable onClick;
		/**
		 * True from the constructor; fillButton reads it once while building the view, so a change
		 * only counts if it comes before that.
		 */
		private boolean isEnabled;

		public Model(int imageId, int stringId, Runnable onClick) {

			this.imageId = imageId;
			this.stringId = stringId;
			this.onClick = onClick;

			this.isEnabled = true;
		}

		public void setEnabled(boolean isEnabled) {

			this.isEnabled = isEnabled;
		}
	}
}
