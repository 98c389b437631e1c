/*
 * Shows a top-right panel where the repeat step of an "every N days" or "every N weeks" recurrence
 * is raised or lowered by one per click. newInstance stores the recurrence kind by ordinal along
 * with the step, onCreateDialog restores both, onViewCreated binds the views, and onManagerReady
 * wires the buttons and draws the first state. The step only changes through add, and
 * refreshDisplay keeps the minus button disabled once the step is 1. The caller registers
 * setOnSaveAction and reads getStep from inside it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.text.MessageFormat;

public class TriggerStepFragment extends DialogDomoveaFragment {
	private RecursivityWrapperEnum recursivity;
	private int step;

	private Runnable onSaveAction;

	private DomoButton applyButton;
	private DomoButton cancelButton;
	private DomoImageButton closeButton;
	private TextView stepTextView;
	private DomoImageButton minusButton;
	private DomoImageButton plusButton;

	/**
	 * recursivity must not be null, because its ordinal is taken here. The Step key is always
	 * written, so the default of 1 in onCreateDialog applies only to arguments that were built by
	 * other means.
	 */
	public static TriggerStepFragment newInstance(
			final RecursivityWrapperEnum recursivity, final int step) {
		TriggerStepFragment fragment = new TriggerStepFragment();

		Bundle arguments = new Bundle();
		arguments.putInt("Recursivity", recursivity.ordinal());
		arguments.putInt("Step", step);

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments == null)
			throw new IllegalStateException(
					"TriggerStepFragment no arguments found"); //$NON-NLS-1$

		// A missing key leaves recursivity null, and refreshDisplay then never sets the step text.
		if (arguments.containsKey("Recursivity")) { //$NON-NLS-1$
			recursivity = RecursivityWrapperEnum.parseFromInt(arguments
					.getInt("Recursivity")); //$NON-NLS-1$
		} else {
			recursivity = null;
		}
		step = arguments.getInt("Step", 1);

		// Anchors the dialog at the top right with the panel animation, as in the date panel.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wmlp);
		dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);

		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.builtin_devices_viewmodel_impl_sequence_stepfragment,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Removes the title and makes the window background transparent so only the inflated
		// layout shows.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
		applyButton = (DomoButton) view.findViewById(R.id.apply_button);
		cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);
		stepTextView = (TextView) view.findViewById(R.id.step);
		plusButton = (DomoImageButton) view.findViewById(R.id.plus_button);
		minusButton = (DomoImageButton) view.findViewById(R.id.minus_button);

		// Here a tap on the left area only closes; unlike the date panel it does not save.
		view.findViewById(R.id.left_part).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		view.findViewById(R.id.right_part).setOnClickListener(null);
	}

	/**
	 * Runs after onViewCreated, so all button fields are bound. Only apply triggers sendResult;
	 * close and cancel discard the change.
	 */
	@Override
	protected void onManagerReady() {
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendResult();
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		refreshDisplay();

		plusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add(1);
			}
		});

		minusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add(-1);
			}
		});

	}

	/**
	 * Plus has no upper bound, so repeated clicks keep raising step.
	 */
	private void add(final int number) {
		step += number;
		refreshDisplay();
	}

	/**
	 * The step goes into the localized pattern for the current recurrence kind. Any other kind
	 * leaves the text as the layout set it.
	 */
	private void refreshDisplay() {
		if (RecursivityWrapperEnum.EveryXDays.equals(recursivity)) {
			stepTextView.setText(MessageFormat.format(
					getString(R.string.builtin_every_n_days), step));
		}
		if (RecursivityWrapperEnum.EveryXWeeks.equals(recursivity)) {
			stepTextView.setText(MessageFormat.format(
					getString(R.string.builtin_every_n_weeks), step));
		}

		// Example: at step 2 minus is enabled; one click gives 1 and disables it, so the buttons
		// never take the step below 1. An initial step of 1 or less starts with minus disabled.
		minusButton.setEnabled(step > 1);
	}

	/**
	 * Only reached from the apply button, and skipped when no action has been registered.
	 */
	private void sendResult() {
		if (onSaveAction != null)
			onSaveAction.run();
	}

	public int getStep() {
		return step;
	}

	public void setOnSaveAction(final Runnable onSaveAction) {
		this.onSaveAction = onSaveAction;
	}
}
