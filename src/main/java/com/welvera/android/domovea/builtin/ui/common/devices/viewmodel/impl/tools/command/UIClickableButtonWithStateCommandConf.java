/*
 * Click button configuration whose label, image, enabled state and click command are redrawn from
 * a status of type StatusType. bindStatusFeedback hands the work to a new
 * ButtonFeedbackStatusBinder, which builds a StatusHandlerPattern and binds it through the stored
 * SubsetListenerManager and listener, for the data object's parsed identifier. handleDefaultStatus
 * restores the constructor's text, image and command, while handleStatus takes all of these from
 * the ButtonStateFromStatus mapper. The layoutClickable flag decides whether the layout or the
 * button gets the listener, matching how AbstractButtonCommandViewBuilder bound the plain command.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;

public class UIClickableButtonWithStateCommandConf<StatusType extends AbstractPropertyObject>
		extends UIClickableButtonCommandConf {

	final ButtonStateFromStatus<StatusType> buttonStateFromStatus;

	private final SubsetListenerManager service;

	private final AbstractStatusSubsetListener subsetListener;

	public UIClickableButtonWithStateCommandConf(final int imageResource,
			final String text, final Runnable command,
			final ButtonStateFromStatus<StatusType> buttonStateFromStatus,
			final SubsetListenerManager service,
			final AbstractStatusSubsetListener subsetListener) {
		super(imageResource, text, command);
		this.buttonStateFromStatus = buttonStateFromStatus;
		this.service = service;
		this.subsetListener = subsetListener;
	}

	/**
	 * @see com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#supportStatusFeedback()
	 */
	@Override
	public boolean supportStatusFeedback() {
		// Returning true makes the view builder call bindStatusFeedback after its plain binding,
		// so the callbacks here can override that binding.
		return true;
	}

	@Override
	public void bindStatusFeedback(final View layout, final ImageView button,
			final TextView textView, final boolean layoutClickable,
			final DataObject dataObject) {

		// A null mapper fails only when the slot is rendered, not when the configuration is built.
		if (this.buttonStateFromStatus == null) {
			throw new IllegalStateException("No buttonStateFromStatus defined");
		}

		// The binder holds no state, so each render builds a fresh handler that closes over that
		// render's views.
		ButtonFeedbackStatusBinder bf = new ButtonFeedbackStatusBinder();

		bf.bindStatus(dataObject, this.buttonStateFromStatus, button, textView,
				layout, layoutClickable);
	}

	protected class ButtonFeedbackStatusBinder {

		public void bindStatus(final DataObject dataObject,
				final ButtonStateFromStatus<StatusType> buttonStateFromStatus,
				final ImageView button, final TextView textView,
				final View layout, final boolean layoutClickable) {

			StatusHandlerPattern<StatusType, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusType, Void, BaseIdentifier>() {

				@Override
				protected void handleHolderRecycling(Void holder) {
					// Nothing

				}

				@Override
				protected void handleStatus(Void holder, StatusType received) {
					textView.setText(buttonStateFromStatus
							.getTextFromStatus(received));
					button.setImageResource(buttonStateFromStatus
							.getImageResourceFromStatus(received));

					// Enabled only when both RightsUtils.hasCommandRight and the mapper's
					// isEnableFromStatus agree; only the view that carries the listener changes,
					// so in layout mode the button keeps its earlier enabled state.
					if (layoutClickable) {
						layout.setEnabled(RightsUtils
								.hasCommandRight(dataObject)
								&& buttonStateFromStatus
										.isEnableFromStatus(received));
					} else {
						button.setEnabled(RightsUtils
								.hasCommandRight(dataObject)
								&& buttonStateFromStatus
										.isEnableFromStatus(received));
					}

					// getCommandFromStatus is called again to build the listener, so if the mapper
					// returns a different Runnable on each call, the second one is the one bound.
					if (buttonStateFromStatus.getCommandFromStatus(received) != null) {
						if (layoutClickable) {
							layout.setOnClickListener(new BackgroundOnClickListener(
									buttonStateFromStatus
											.getCommandFromStatus(received)));
						} else {

							// In button mode the layout listener is cleared, dropping any listener
							// that an earlier layout-mode pass left there.
							layout.setOnClickListener(null);
							button.setOnClickListener(new BackgroundOnClickListener(
									buttonStateFromStatus
											.getCommandFromStatus(received)));
						}
					} else {
						// A null command clears both listeners in either mode, so the slot is left
						// with no click listener.
						layout.setOnClickListener(null);
						button.setOnClickListener(null);
					}
				}

				@Override
				protected void handleDefaultStatus(Void holder) {
					// Falls back to the constructor's text, image and wrapped command; unlike
					// handleStatus, the button is enabled from rights alone in both modes, and the
					// layout only in layout mode.
					textView.setText(UIClickableButtonWithStateCommandConf.this.text);
					button.setImageResource(UIClickableButtonWithStateCommandConf.this.imageResource);
					button.setEnabled(RightsUtils.hasCommandRight(dataObject));
					if (layoutClickable) {
						layout.setEnabled(RightsUtils.hasCommandRight(dataObject));
						layout.setOnClickListener(UIClickableButtonWithStateCommandConf.this.command);
					} else {
						layout.setOnClickListener(null);
						button.setOnClickListener(UIClickableButtonWithStateCommandConf.this.command);
					}
				}
			};

			// Uses the outer instance's service and listener, and passes null because the holder
			// type is Void.
			statusHandler.bind(UIClickableButtonWithStateCommandConf.this.service,
					UIClickableButtonWithStateCommandConf.this.subsetListener,
					BaseIdentifier.parse(dataObject), button, null);
		}
	}
}
