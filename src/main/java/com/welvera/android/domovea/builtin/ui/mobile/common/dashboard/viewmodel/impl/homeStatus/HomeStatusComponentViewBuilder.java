/*
 * Builds the state part of a home-status dashboard tile. It inflates the group layout into the
 * given stub, collects the status text and status image into a holder, and shows an unknown-state
 * image by default. It then passes each sub-holder to DashboardHomeStatusHelper, which fills it
 * in. The helper is created once in the constructor, so every state view this builder prepares is
 * handled by the same helper instance.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.homeStatus;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHomeStatusHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.StatusListenerDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

public class HomeStatusComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {

	protected final DashboardHomeStatusModel dashboardHomeStatusModel;

	private final DashboardHomeStatusHelper helper;

	public HomeStatusComponentViewBuilder(DashboardHomeStatusModel model, ViewBuilderArgs viewBuilderArgs) {
		super(model, viewBuilderArgs);
		this.dashboardHomeStatusModel = model;

		// Created after super(...) so the inherited services, listener and workers passed in are
		// the values that are set once the base constructor has run.
		helper = new DashboardHomeStatusHelper(model, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
	}

	@Override
	protected View prepareStatePartForComponentView(ViewStub viewStubForStatePart) {
		viewStubForStatePart.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_groupviewmodel);
		View statusPartView = viewStubForStatePart.inflate();
		//Search image / text state indication view
		final StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
		statusPartViewHolder.descriptionStatusViewHolder.textStatus = (TextView) statusPartView.findViewById(R.id.status_text);
		statusPartViewHolder.imageStatusPartViewHolder.imageStatus = (ImageView) statusPartView.findViewById(R.id.status_image);
		// Placeholder image, shown until the helper sets the real home state.
		statusPartViewHolder.imageStatusPartViewHolder.imageStatus.setImageResource(R.drawable.housestatus_white_hs_unknown);

		// Storing the holder as the view's tag lets code that has only the view reach its text and
		// image without calling findViewById again.
		statusPartView.setTag(statusPartViewHolder);
		
		// The helpers are called only after both views are bound and the placeholder is set, so
		// they work on a fully prepared holder.
		helper.handleDescriptionStatus(statusPartViewHolder.descriptionStatusViewHolder);
		helper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);

		return statusPartView;
	}

	/**
	 * Groups the text-status holder and the image-status holder for one state view, in the shapes
	 * the helpers expect.
	 */
	public static class StatusPartViewHolder {

		public final DashboardHomeStatusHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardHomeStatusHelper.ImageStatusPartViewHolder();
		public final DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();

	}

}
