/*
 * Builds and refreshes the status part of a device view. The first call gets a ViewStub, inflates
 * the given layout into it, looks up the unit and state TextViews and stores them in a holder set
 * as the view's tag. Later calls get the inflated view back and reuse that tag. Each call writes
 * the device's UNIT metadata into the unit text and binds a StatusHandlerPattern that writes the
 * generic status state into the state text, showing "---" when there is no state. The device,
 * services and listener are fixed at construction and shared by every call.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class GenericDeviceViewBuilderHelper {

	// //////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////

	/**
	 * the data object
	 */
	private final Device dataObject;
	private final CommandService commandService;
	/**
	 * The status service and listener are handed to the status handler's bind call in
	 * prepareStatePart.
	 */
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;

	// //////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////

	public GenericDeviceViewBuilderHelper(Device dataObject,
			CommandService commandService, StatusService statusService,
			StatusSubsetListenerImpl statusListener) {
		super();
		this.dataObject = dataObject;
		this.commandService = commandService;
		this.statusService = statusService;
		this.statusListener = statusListener;
	}

	// //////////////////////////////////////////////////
	// Other Methods
	// //////////////////////////////////////////////////

	public View prepareStatePart(View baseView, int statepart_layout_id) {

		// Precondition: baseView is either a ViewStub or a view this method returned earlier,
		// because only such a view carries a StatusPartViewHolder tag for the else branch.
		StatusPartViewHolder viewHolder;

		// check the baseView
		if (baseView instanceof ViewStub) {
			// inflate the given view
			((ViewStub) baseView).setLayoutResource(statepart_layout_id);
			// inflate() swaps the stub for the inflated layout in the parent and returns that
			// layout, which is what this method returns and what later calls should pass back in.
			baseView = ((ViewStub) baseView).inflate();

			// get its sub-views
			viewHolder = new StatusPartViewHolder();
			// Looked up once per inflation so that later refreshes read both views from the tag
			// instead of searching the hierarchy again.
			viewHolder.statusUnit = (TextView) baseView
					.findViewById(R.id.status_unit);
			viewHolder.statusText = (TextView) baseView
					.findViewById(R.id.status_text);

			// associate the viewHolder
			baseView.setTag(viewHolder);
		} else {
			// get the viewHolder
			viewHolder = (StatusPartViewHolder) baseView.getTag();
		}

		// fill data
		// display the UNIT
		viewHolder.statusUnit.setText(dataObject.metadata
				.get(MetadataEnum.UNIT.id));

		// /////////////////////
		// FINAL COPY TO USE
		// /////////////////////
		final StatusPartViewHolder viewHolderFinal = viewHolder;

		// /////////////////////
		// MANAGE STATUS
		// /////////////////////
		// setup status handler
		final StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier>() {

			// All three callbacks write through viewHolderFinal, the holder captured by this call.
			// A recycled holder goes back to the "---" placeholder until a status arrives.
			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
				// we reset our holder

				// reset the state
				viewHolderFinal.statusText.setText("---");
			}

			@Override
			protected void handleStatus(StatusPartViewHolder holder,
					StatusGenericDevice status) {

				// A null or empty state shows the placeholder rather than a blank text.
				if (status.state == null || status.state.isEmpty())
					viewHolderFinal.statusText.setText("---");
				else
					viewHolderFinal.statusText.setText(status.state);
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// Used when no status is available for the device, so the text never keeps a stale
				// state.
				viewHolderFinal.statusText.setText("---");
			}

		};

		// bind this view
		statusHandler.bind(statusService, statusListener,
				BaseIdentifier.parse(dataObject), viewHolder.statusText,
				viewHolder);

		// On the first call this is the inflated layout, not the stub, so callers must keep this
		// return value.
		return baseView;
	}

	// //////////////////////////////////////////////////
	// Inner Classes
	// //////////////////////////////////////////////////

	/**
	 * The Status viewHolder for this data object
	 * 
	 */
	public static class StatusPartViewHolder {
		/** Status unit text */
		public TextView statusUnit;
		/** Status state text (for info text) */
		public TextView statusText;
	}

}
