/*
 * Click button configuration whose slot visibility follows archive-list status, while the parent
 * class binds the click command itself. bindStatusFeedback builds a StatusHandlerPattern whose
 * callbacks switch the slot's layout between VISIBLE and INVISIBLE using the
 * ButtonVisibleFromStatus predicate. It binds that handler through the stored
 * SubsetListenerManager and listener, for the identifier parsed from the data object.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class UIClickableArchiveButtonConf extends UIClickableButtonCommandConf
{

	final ButtonVisibleFromStatus<ArchiveListStatus> buttonVisibleFromStatus;

	private final SubsetListenerManager service;

	private final AbstractStatusSubsetListener subsetListener;

	public UIClickableArchiveButtonConf(final int imageResource,
			final String text, final Runnable command,
			final ButtonVisibleFromStatus<ArchiveListStatus> buttonVisibleFromStatus,
			final SubsetListenerManager service,
			final AbstractStatusSubsetListener subsetListener)
	{
		super(imageResource, text, command);
		this.buttonVisibleFromStatus = buttonVisibleFromStatus;
		this.service = service;
		this.subsetListener = subsetListener;
	}

	/**
	 * @see com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractUIButtonCommandConf#supportStatusFeedback()
	 */
	@Override
	public boolean supportStatusFeedback()
	{
		// Returning true makes the view builder call bindStatusFeedback after the ordinary command
		// binding.
		return true;
	}

	@Override
	public void bindStatusFeedback(final View layout, final ImageView button,
			final TextView textView, final boolean layoutClickable,
			final DataObject dataObject)
	{

		// Checked when binding and not in the constructor, so a null predicate fails only once the
		// slot is rendered.
		if (this.buttonVisibleFromStatus == null)
		{
			throw new IllegalStateException("No buttonStateFromStatus defined");
		}

		StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<ArchiveListStatus, Void, BaseIdentifier>()
		{

			@Override
			protected void handleHolderRecycling(Void holder)
			{
				// Nothing

			}

			@Override
			protected void handleStatus(Void holder, ArchiveListStatus received)
			{
				if (UIClickableArchiveButtonConf.this.buttonVisibleFromStatus
						.isVisible(received))
				{
					layout.setVisibility(View.VISIBLE);
				}
				else
				{
					// INVISIBLE instead of GONE, so a hidden slot keeps its space and the other
					// slots do not shift.
					layout.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			protected void handleDefaultStatus(Void holder)
			{
				// The default case hides the slot, the same as a status the predicate rejects.
				layout.setVisibility(View.INVISIBLE);
			}
		};

		// The holder type is Void, so null is its only possible value; the button is the view
		// passed to the handler.
		statusHandler.bind(this.service, this.subsetListener,
				BaseIdentifier.parse(dataObject), button, null);
	}

}
