/*
 * Builds a command button view for a doorphone light and shows the light's state as a small status
 * image. The static inflate fills the ViewStub through the base builder with a holder that also
 * keeps the status image. render lets the base class set up the button, then binds a
 * StatusHandlerPattern that picks the on or off drawable from StatusLight.powerState and uses the
 * off drawable in its default case.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.cameras;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DoorphoneLightCommandViewBuilder extends AbstractButtonCommandViewBuilder {

	/**
	 * Used by every smoothLoadImage call to put the status drawable into the image view.
	 */
	private final InAppBitmapWorker imageWorker;

	public DoorphoneLightCommandViewBuilder(InAppBitmapWorker imageWorker, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
		this.imageWorker = imageWorker;
	}

	/**
	 * Views passed to render should come from here, since render casts the view tag to this
	 * builder's holder type.
	 */
	public static View inflate(ViewStub viewStub) {

		DoorphoneLightButtonCommandViewHolder buttonCommandViewHolder = new DoorphoneLightButtonCommandViewHolder();
		// The base inflate fills the shared holder fields, and the status image is looked up
		// afterwards in the same view.
		View resultView = AbstractButtonCommandViewBuilder.inflate(viewStub, 2, R.layout.mobile_common_devices_viewmodel_impl_doorphone_light_command_image, buttonCommandViewHolder);

		buttonCommandViewHolder.statusImage = (ImageView) resultView.findViewById(R.id.status_image);

		return resultView;
	}

	@Override
	public void render(View convertView, boolean hasRights) {
		// The base class renders first, so the button is set up even when no status image exists.
		super.render(convertView, hasRights);

		// The holder set as tag during inflate carries the status image reference.
		final DoorphoneLightButtonCommandViewHolder buttonCommandViewHolder = (DoorphoneLightButtonCommandViewHolder) convertView.getTag();

		// With no status_image in the layout, no handler is bound and the view shows only the base
		// button.
		if (buttonCommandViewHolder.statusImage != null) {
			final StatusHandlerPattern<StatusLight, DoorphoneLightButtonCommandViewHolder, BaseIdentifier> handler = new StatusHandlerPattern<StatusLight, DoorphoneLightButtonCommandViewHolder, BaseIdentifier>() {

				@Override
				protected void handleStatus(DoorphoneLightButtonCommandViewHolder holder, StatusLight status) {
					// A true powerState shows the on drawable, and any other state shows off.
					if (status.powerState)
						smoothLoadImage(DoorphoneLightCommandViewBuilder.this.imageWorker, R.drawable.stateindication_s_on, holder.statusImage);
					else
						smoothLoadImage(DoorphoneLightCommandViewBuilder.this.imageWorker, R.drawable.stateindication_s_off, holder.statusImage);
				}

				@Override
				protected void handleDefaultStatus(DoorphoneLightButtonCommandViewHolder holder) {
					// Off is shown when the handler takes its default path.
					smoothLoadImage(DoorphoneLightCommandViewBuilder.this.imageWorker, R.drawable.stateindication_s_off, holder.statusImage);
				}

				@Override
				protected void handleHolderRecycling(DoorphoneLightButtonCommandViewHolder holder) {

				}
			};
			// Binds using an identifier parsed from dataObject, with the status image as the bound
			// view and the holder passed back to each callback.
			handler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), buttonCommandViewHolder.statusImage, buttonCommandViewHolder);
		}
	}

	/**
	 * Adds the status image to the base button holder fields.
	 */
	private static class DoorphoneLightButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder {
		private ImageView statusImage;
	}

}
