package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceHelper;

/**
 * This class helps you to build a view that contains specified amount of button.
 */
public class ButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder{

	public ButtonCommandViewBuilder(Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}
	
	
	
	/**
	 * This inflates this layout according to buttonCount that will be needed.
	 * \tt{buttonCount} is used to feed the name of the layout.
	 * 
	 * @param viewStub view stub where to inflate this button command view
	 * @param buttonCount needed button number
	 * @return returns inflated ViewStub.
	 */
	public static View inflate(ViewStub viewStub, int buttonCount) {
		// For example, a buttonCount of 3 looks up
		// mobile_common_devices_viewmodel_impl_tools_3buttonscommand. Each button count needs its
		// own layout.
		String layoutName="mobile_common_devices_viewmodel_impl_tools_"+buttonCount+"buttonscommand";
		int layoutId=ResourceHelper.getLayoutIdByName(layoutName,viewStub.getContext());
		// An id of 0 means no layout with that name exists, so this fails fast and names the
		// missing layout.
		if (layoutId==0) 
			throw new IllegalStateException("Can't render view with : "+buttonCount+" command(s). You need to define the layout : "+layoutName);
		ButtonCommandViewHolder buttonCommandViewHolder = new ButtonCommandViewHolder();
		return AbstractButtonCommandViewBuilder.inflate(viewStub, buttonCount, layoutId, buttonCommandViewHolder);
	}

	/**
	 * The holder is read from the view tag on every call, so the tag must be a
	 * ButtonCommandViewHolder whose layout list is at least as long as its buttons list. When
	 * hasRight is false nothing changes.
	 */
	public static EnabledView getEnabledView(final View view) {
		return new EnabledView() {
			@Override
			public void setEnabled(boolean isEnabled, boolean hasRight){
				if(hasRight){
					ButtonCommandViewHolder buttonCommandViewHolder = (ButtonCommandViewHolder) view.getTag();
					int nbButton=buttonCommandViewHolder.buttons.size();
					for(int i=0; i<nbButton;i++) {
						buttonCommandViewHolder.layout.get(i).setEnabled(isEnabled);
						buttonCommandViewHolder.buttons.get(i).setEnabled(isEnabled);
					}
				}
			}
		};
	}
}
