package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardStatusHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

/**
 * Reduced group component that shows only the status icon and text, with no command area.
 */
public class LittleGroupDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	/** Modèle de données  */
	protected final DashboardGroupModel model;

	/** Aide pour le statut du groupe en question.  */
	protected DashboardStatusHelper groupHelper;

	/**
	 * Constructeur de la vue avec le modèle
	 * @param model Le modèle concerné
	 * @param args le jeu d’arguments pour la vue.
	 */
	protected LittleGroupDashboardComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs args) {
		super(model, args);
		// Same object as the parent's model, held under the group type so group data is reachable
		// without casting.
		this.model = model;
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		convertView.setLayoutResource(R.layout.builtin_dashboard_viewmodel_impl_littlegroupdashboardcomponent);
		
		View view = convertView.inflate();

		ImageView imageStatus = (ImageView) view.findViewById(R.id.status_image);
		TextView textStatus = (TextView) view.findViewById(R.id.status_text);
		
		// groupHelper is not assigned in this class. It must be set before this runs, otherwise it
		// is null and the call fails.
		this.groupHelper.handleIconStatus(imageStatus);
		this.groupHelper.handleDescriptionStatus(textStatus);

		return view;
	}
}
