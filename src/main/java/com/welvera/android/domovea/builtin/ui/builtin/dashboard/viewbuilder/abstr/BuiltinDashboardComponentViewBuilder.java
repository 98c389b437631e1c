/*
 * Builds the component area of a dashboard item as an icon next to a command area. The base
 * class's prepareDashboardComponentView passes in the item's component stub, calls this, and then
 * attaches the tap-to-detail action. Here the stub is inflated with a fixed layout, the icon comes
 * from the subclass's getIconId, and the nested command stub goes to prepareCommandsPartView
 * without being inflated.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;

public abstract class BuiltinDashboardComponentViewBuilder extends
		StandardDashboardComponentViewBuilder {

	private ImageView iconImageView;

	public BuiltinDashboardComponentViewBuilder(DashboardModel model,
			ViewBuilderArgs args) {
		super(model, args);
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		// The layout has to be set before inflate, and a ViewStub can be inflated only once, so a
		// second call on the same stub fails.
		convertView.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_dashboardcomponentviewbuilder);
		
		View view = convertView.inflate();

		this.iconImageView = (ImageView) view.findViewById(R.id.icon_image);
		this.iconImageView.setImageResource(this.getIconId());
		
		ViewStub commandViewStub = (ViewStub) view.findViewById(R.id.command_part);
		this.prepareCommandsPartView(commandViewStub);

		return view;
	}

	/**
	 * Identifiant de l’image de statut.
	 * @return L’identifiant de cette image de statut.
	 */
	protected abstract int getIconId();

	/**
	 * Préparer la vue pour les commandes.
	 * @param commandViewStub La vue stub pour les commandes.
	 */
	protected abstract void prepareCommandsPartView(ViewStub commandViewStub);
}
