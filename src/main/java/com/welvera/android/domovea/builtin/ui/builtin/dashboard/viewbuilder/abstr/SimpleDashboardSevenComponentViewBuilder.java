/*
 * Prepares a dashboard component with its own layout. After inflating the component stub, it sets
 * the icon from getIconId and passes the inner command_part stub, not yet inflated, to
 * prepareContentPartView for the subclass to fill. The base class calls this and afterwards binds
 * the tap action that opens the detail view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;

public abstract class SimpleDashboardSevenComponentViewBuilder extends
		StandardDashboardComponentViewBuilder {

	private ImageView iconImageView;

	public SimpleDashboardSevenComponentViewBuilder(DashboardModel model,
			ViewBuilderArgs args) {
		super(model, args);
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		convertView.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_simpledashboardsevencomponentviewbuilder);
		
		View view = convertView.inflate();

		this.iconImageView = (ImageView) view.findViewById(R.id.icon_image);
		// The icon id is read only at this point, so a later change in what getIconId returns
		// shows only when a new view is prepared.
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
