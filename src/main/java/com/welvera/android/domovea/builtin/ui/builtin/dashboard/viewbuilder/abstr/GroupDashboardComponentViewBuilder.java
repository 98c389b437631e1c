package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

/**
 * Group component whose status icon and text are filled by groupHelper, followed by a command area
 * that the subclass prepares.
 */
public abstract class GroupDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	/** Modèle de données  */
	protected final DashboardGroupModel model;

	/** Aide pour le statut du groupe en question.  */
	protected DashboardGroupHelper groupHelper;

	/**
	 * Constructeur de la vue avec le modèle
	 * @param model Le modèle concerné
	 * @param args le jeu d’arguments pour la vue.
	 */
	public GroupDashboardComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs args) {
		super(model, args);
		// Holds the same object as the parent's model, typed as a group model, so subclasses reach
		// group data without casting.
		this.model = model;
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		convertView.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_groupdashboardcomponent);
		
		View view = convertView.inflate();

		ImageView imageStatus = (ImageView) view.findViewById(R.id.status_image);
		TextView textStatus = (TextView) view.findViewById(R.id.status_text);
		
		// groupHelper is not assigned in this class. A subclass must set it before the view is
		// prepared, otherwise this call throws NullPointerException.
		this.groupHelper.handleIconStatus(imageStatus);
		this.groupHelper.handleDescriptionStatus(textStatus);
		
		ViewStub commandViewStub = (ViewStub) view.findViewById(R.id.command_part);
		this.prepareCommandsPartView(commandViewStub);

		return view;
	}

	/**
	 * Préparer la vue pour les commandes.
	 * @param commandViewStub La vue stub pour les commandes.
	 */
	protected abstract void prepareCommandsPartView(ViewStub commandViewStub);
}
