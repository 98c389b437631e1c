/*
 * Builds and refreshes a two-button alarm command view that also shows a notification image and
 * text. The static inflate method creates the view from a stub and stores a holder in the view's
 * tag, and the render methods later read that holder back. Rendering first runs the shared button
 * rendering, then optionally lets the helper fill the notification part. A view passed to render
 * must therefore come from this class's inflate, or the tag cast fails.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;

public class GlobalAlarmButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {


	/*-------------------------------------------------------------------*\
		Members
	\*-------------------------------------------------------------------*/

	private final GlobalAlarmControlViewBuilderHelper helper;


	/*-------------------------------------------------------------------*\
		Constructors
	\*-------------------------------------------------------------------*/

	public GlobalAlarmButtonCommandViewBuilder(
		GlobalAlarmControlViewBuilderHelper helper,
		Resources resources,
		StatusService statusService,
		ResourceService resourceService,
		StatusSubsetListenerImpl statusListener,
		DataObject control)
	{
		super(resources, statusService, resourceService, statusListener, control);
		// Kept for render, which hands the notification part to this helper.
		this.helper = helper;
	}


	/*-------------------------------------------------------------------*\
		Static inflation
	\*-------------------------------------------------------------------*/

	public static View inflate(ViewStub viewStub) {
		GlobalAlarmControlButtonCommandViewHolder buttonCommandViewHolder
			= new GlobalAlarmControlButtonCommandViewHolder();
		// The base inflation is asked for exactly two buttons and fills the button fields of the
		// same holder passed in here.
		View resultView = AbstractButtonCommandViewBuilder.inflate(
			viewStub,
			2,
			R.layout.mobile_common_devices_viewmodel_impl_global_alarm_control_2buttons_withnotif,
			buttonCommandViewHolder);
		// Both ids must exist in the inflated layout; a missing one leaves the field null.
		buttonCommandViewHolder.notificationPartViewHolder.notificationImage = (ImageView)resultView.findViewById(R.id.notification_image);
		buttonCommandViewHolder.notificationPartViewHolder.notificationText = (TextView)resultView.findViewById(R.id.notification_text);
		// Set after the base inflation so the tag is this subclass holder, which render casts
		// back.
		resultView.setTag(buttonCommandViewHolder);
		return resultView;
	}


	/*-------------------------------------------------------------------*\
		Rendering
	\*-------------------------------------------------------------------*/

	@Override
	public void render(View resultView, boolean enabled) {
		// The plain render call always keeps the notification part.
		render(resultView, enabled, true);
	}

	public void render(View resultView, boolean enabled, boolean keepNotificationPart) {
		super.render(resultView, enabled);
		// When false, only the base button rendering runs and the notification views are left as
		// they were.
		if (keepNotificationPart) {
			GlobalAlarmControlButtonCommandViewHolder buttonCommandViewHolder
				= (GlobalAlarmControlButtonCommandViewHolder)resultView.getTag();
			helper.prepareNotificationPartView(buttonCommandViewHolder.notificationPartViewHolder);
		}
	}


	/*-------------------------------------------------------------------*\
		View holder
	\*-------------------------------------------------------------------*/

	private static class GlobalAlarmControlButtonCommandViewHolder
		extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder
	{
		GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder notificationPartViewHolder;
		public GlobalAlarmControlButtonCommandViewHolder() {
			super();
			// Created up front so inflate can assign the notification views without a null check.
			notificationPartViewHolder = new GlobalAlarmControlViewBuilderHelper.NotificationPartViewHolder();
		}
	}

}
