package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Root of the dashboard component builders. It copies the shared services and helpers out of
 * ViewBuilderArgs and, once the component view is built, puts the detail action on the item's
 * touch handler.
 */
public abstract class StandardDashboardComponentViewBuilder implements DashboardComponentViewBuilder {

	protected final DashboardModel model;

	/** Action consistant à aller sur la vue détaillée.  */
	protected final Runnable runToDetail;
	
	/** Action consistant à exécuter l’action de swipe sur la vue.  */
	protected final SwipeAction runSwipeAction;
	
	/** Service de gestion des commandes */
	protected final CommandService commandService;
	
	/**L’implémentation du service d’items  */
	protected final ItemsService itemsService;

	/**
	 * L’implémentation du service d’accès aux status
	 */
	protected final StatusService statusService;

	/**
	 * L’implémentation du service d’accès à des ressources globales à l’application
	 */
	protected final ResourceService resourceService;

	/** Listener des statuts */
	protected final StatusSubsetListenerImpl statusListener;

	/**
	 * Les ressources 
	 */
	protected final Resources resources;

	protected final InAppBitmapWorker imageWorker;

	protected final DomoveaResourceWorker resourceWorker;

	protected final CameraWorker cameraWorker;

	protected final ResourceIdByNameResolver resourceIdByNameResolver;

	protected final FragmentManager fragmentManager;

	protected final SecurityNotificationsWorker notificationsWorker;
	
	protected final IntentHelper intentHelper;

	protected final ConnectionService connectionService;

	protected final Context context;
	
	/**
	 * Constructeur.
	 * @param model Le modèle qui alimente la vue.
	 * @param args Le jeu d’arguments pour les vues associées à un item de liste.
	 */
	protected StandardDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs args) {
		// args must not be null. Each field keeps the reference args holds at construction time,
		// so reassigning a field of args afterwards is not seen here.
		super();
		
		this.model = model;
		
		this.runToDetail = args.runToDetail;
		this.runSwipeAction = args.runSwipeAction;
		this.commandService = args.commandService;
		this.itemsService = args.itemsService;
		this.statusService = args.statusService;
		this.resourceService = args.resourceService;
		this.statusListener = args.statusListener;
		this.resources = args.resources;
		this.imageWorker = args.imageWorker;
		this.resourceWorker = args.resourceWorker;
		this.cameraWorker = args.cameraWorker;
		this.resourceIdByNameResolver = args.resourceIdByNameResolver;
		this.fragmentManager = args.fragmentManager;
		this.notificationsWorker = args.notificationsWorker;
		this.intentHelper = args.intentHelper;
		this.connectionService = args.connectionService;
		this.context = args.context;
	}
	
	@Override
	public View prepareDashboardComponentView(LayoutInflater layoutInflater, DashboardItemView dashboardItemView) {

		// The component is inflated into the item's stub, which can be inflated only once. Call
		// this method only once per item view.
		View view = this.prepareComponentView(layoutInflater, dashboardItemView.getComponentpartViewStub());
		
		// The touch action goes on the item view itself, not on the inflated component.
		// runToDetail is passed as is, even when null.
		this.setActionOnClick(dashboardItemView, this.runToDetail);

		return view;
	}

	/**
	 * Préparer la vue pour le dashboard proprement dit.
	 */
	protected abstract View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView);

	/**
	 * Configurer l’action à effectuer sur clic.
	 * @param dashboardItemView la vue de l’action.
	 * @param action l’action à poser sur l’item de favori.
	 */
	protected void setActionOnClick(DashboardItemView dashboardItemView, Runnable action) {
		
		// Overridable hook. A subclass can attach a different action or skip attaching one
		// entirely.
		dashboardItemView.setActionOntouch(action);
	}
}
