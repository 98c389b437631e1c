/*
 * Prepares a dashboard component as an icon beside a content area. The component stub is inflated
 * with the simple-component layout, and the icon image gets its drawable id from getIconId. The
 * nested stub found under the command_part id is passed to prepareContentPartView without being
 * inflated. This runs from the base class's prepareDashboardComponentView, which then sets the tap
 * action that opens the detail view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;

public abstract class SimpleDashboardComponentViewBuilder extends
		StandardDashboardComponentViewBuilder {

	private ImageView iconImageView;

	public SimpleDashboardComponentViewBuilder(DashboardModel model,
			ViewBuilderArgs args) {
		super(model, args);
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		// Setting the layout has to come before inflate, and the stub can be inflated only once.
		convertView.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_simplecomponentviewbuilder);
		
		View view = convertView.inflate();

		this.iconImageView = (ImageView) view.findViewById(R.id.icon_image);
		this.iconImageView.setImageResource(this.getIconId());
		
		ViewStub commandViewStub = (ViewStub) view.findViewById(R.id.command_part);
		this.prepareContentPartView(commandViewStub);

		return view;
	}

	/**
	 * Identifiant de l’image de statut.
	 * @return L’identifiant de cette image de statut.
	 */
	protected abstract int getIconId();

	/**
	 * Préparer la vue pour la partie contenu.
	 * @param contentViewStub La vue stub pour les commandes.
	 */
	protected abstract void prepareContentPartView(ViewStub contentViewStub);
}
