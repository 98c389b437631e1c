package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;

/**
 * This builds a view that contains a custom view associated to specified amount of button.
 *
 */
public class CustomViewButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {
	
	public CustomViewButtonCommandViewBuilder(Resources resources,StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}

	/**
	 * This inflates custom view associated to button command layout.
	 *
	 * @param viewStub view stub where to inflate the button command view
	 * @param buttonCount needed button number
	 * @param layoutResId custom view layout ID
	 * @return returns inflated \tt{ViewStub}.
	 */
	public static View inflate(ViewStub viewStub, int buttonCount, int layoutResId) {
		// The caller supplies the layout id and it is passed on without any existence check. A
		// fresh holder per view keeps button indices from piling up.
		ButtonCommandViewHolder buttonCommandViewHolder = new ButtonCommandViewHolder();
		return AbstractButtonCommandViewBuilder.inflate(viewStub, buttonCount, layoutResId, buttonCommandViewHolder);
	}
}
