/*
 * Builds the three Android views of a data object (a list cell, a ribbon cell and a detail screen)
 * by inflating a layout into the given ViewStub and filling the parts they share: category icon,
 * name, asynchronously loaded icon, descriptions and, on the detail screen, a favorite button.
 * Parts that depend on the object, the state and command areas, are handed to abstract hooks, each
 * called with its own stub found in the inflated layout. Taps on the cell, or on the ribbon's name
 * and middle column, run the inherited runToDetail callback. The favorite button follows the
 * favorite service through a status binder, and a second command panel is inflated only the first
 * time it is requested.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.settings.FavoriteButtonModeEnum;
import com.welvera.android.domovea.builtin.services.status.common.FavoriteStatus;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public abstract class BasicDataObjectViewBuilder<T extends DataObject> extends ResourceDataObjectViewBuilder<T>
{
	/**
	 * Shared by the list cell and the ribbon's name and middle column. runToDetail is read at
	 * click time, so it can be set after the views are built, and when it is null a tap does
	 * nothing.
	 */
	protected OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (runToDetail!=null) runToDetail.run();			
		}
	};
	/**
	 * Set after the bis command stub has been inflated. A ViewStub can be inflated only once, so
	 * this flag keeps later switches from inflating it again. The flag belongs to the builder, not
	 * to a particular view.
	 */
	private boolean secondScreenPrepared = false;
	/**
	 * Filled lazily by getParentDescription. When the data object returns null, the cache stays
	 * null and the lookup runs again on the next call.
	 */
	private String descriptionCache = null;
	
	public BasicDataObjectViewBuilder(T dataObject, ViewBuilderArgs defaultArgs) {
		super(dataObject, defaultArgs);
	}

	@Override
	public View prepareCellListView(LayoutInflater inflater, ViewStub viewStub) {
		// The layout id comes from an overridable getter, so a subclass can use another list
		// layout as long as it keeps the ids looked up below.
		viewStub.setLayoutResource(this.getListViewResourceId());
		View view = viewStub.inflate();

		if (dataObject.dataObjectType == DataObjectTypeEnum.GROUP) {
			view.findViewById(R.id.left_layout).setBackgroundResource(R.drawable.builtin_list_left_group);
		}
		
		//category
		((ImageView)view.findViewById(R.id.category_image)).setImageResource(this.getCategoryResourceId());
		//nom
		((TextView)view.findViewById(R.id.name)).setText(dataObject.objectName);
		//image
		ImageView iconView = (ImageView)view.findViewById(R.id.device_image);
		// The icon loads asynchronously, so the view is returned before the image is set.
		iconUtils.asyncloadDataObjectBuiltinIcon(dataObject, iconView);
		//listeners
		view.setOnTouchListener(new DomoTouchListener(0.95f));
		view.setOnClickListener(clickListener);
		//partie bas
		prepareSmallStatePart(view, (ViewStub) view.findViewById(R.id.state_part), true);
		
		// getDescription is inherited. When it is null or empty, the description view keeps the
		// visibility its layout gives it.
		String description = getDescription();
		if (description!=null && description.length()>0) {
			TextView descView = (TextView)view.findViewById(R.id.description);
			descView.setText(description);
			descView.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	@Override
	public View prepareCellRibbonView(LayoutInflater inflater, ViewStub viewStub, boolean currentlyVisible) {
		viewStub.setLayoutResource(this.getRibbonViewResourceId());
		View view = viewStub.inflate();
		
		// In the ribbon, shortcuts get the group background as well as groups, whereas the list
		// cell marks only groups.
		if (dataObject.dataObjectType == DataObjectTypeEnum.GROUP || dataObject.dataObjectType == DataObjectTypeEnum.SHORTCUT) {
			view.findViewById(R.id.top_layout).setBackgroundResource(R.drawable.builtin_ribbon_top_group);
		}
		
		//listeners
		DomoTouchListener touchListener = new DomoTouchListener(0.95f);
		//category
		((ImageView)view.findViewById(R.id.category_image)).setImageResource(this.getCategoryResourceId());
		//nom
		TextView nameView = (TextView)view.findViewById(R.id.name);
		nameView.setText(dataObject.objectName);
		// A single touch listener instance serves both the name and the middle column, so they
		// give the same press feedback. Only these two areas open the detail, not the whole ribbon
		// cell.
		nameView.setOnTouchListener(touchListener);
		nameView.setOnClickListener(clickListener);
		//image
		ImageView iconView = (ImageView)view.findViewById(R.id.device_image);
		iconUtils.asyncloadDataObjectBuiltinIcon(dataObject, iconView);
		//colonne centrale + cliquable
		View midPart = view.findViewById(R.id.medium_part);
		midPart.setOnTouchListener(touchListener);
		midPart.setOnClickListener(clickListener);
				
		//partie bas
		ViewStub stateView = (ViewStub) view.findViewById(R.id.state_part);
		// The visibility flag is passed on unchanged; what it changes is up to the subclass hooks.
		prepareSmallStatePart(view, stateView, currentlyVisible);

		String description = getDescription();
		if (description!=null && description.length()>0) {
			// When there is a description, its block is shown, the spacer used when there is none
			// is hidden, and the middle part takes its regular background.
			view.findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.nodescription_padding).setVisibility(View.GONE);
			view.findViewById(R.id.middle_layout).setBackgroundResource(R.drawable.builtin_ribbon_middle);
			TextView descView = (TextView)view.findViewById(R.id.description);
			descView.setText(description);
			descView.setVisibility(View.VISIBLE);
		}
		
		// The ribbon has two command rows. Each hook gets both the stub and its parent container,
		// so a subclass can fill the row or hide it entirely.
		ViewStub commandView = (ViewStub) view.findViewById(R.id.command_part_1);
		View commandParentView = view.findViewById(R.id.command_part_parent_1);
		prepareCommandFirstLineForRibbon(view, commandView, commandParentView, currentlyVisible);
		
		ViewStub commandView2 = (ViewStub) view.findViewById(R.id.command_part_2);
		View commandParentView2 = view.findViewById(R.id.command_part_parent_2);
		prepareCommandSecondLineForRibbon(view, commandView2, commandParentView2, currentlyVisible);
		
		return view;
	}

	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, boolean currentlyVisible) {
		viewStub.setLayoutResource(this.getDetailViewResourceId());
		final View view = viewStub.inflate();
		
		//category
		((ImageView)view.findViewById(R.id.category_image)).setImageResource(this.getCategoryResourceId());
		//nom
		((TextView)view.findViewById(R.id.name)).setText(dataObject.objectName);
		//image
		final ImageView iconView = (ImageView)view.findViewById(R.id.device_image);
		iconUtils.asyncloadDataObjectBuiltinIcon(dataObject, iconView);
		//button
		final ImageView favoriteButton = (ImageView)view.findViewById(R.id.favorite_button_image);
		// When the detail layout has no favorite button, the icon, visibility and click setup are
		// skipped.
		if (favoriteButton!=null) {
			//fav visibility and state
			if (currentDataObjectIsFavorite()) {
				favoriteButton.setImageResource(R.drawable.builtin_favorites_del);
			} else {
				favoriteButton.setImageResource(R.drawable.builtin_favorites_add);
			}
			
			// The button is visible only in SHOW_ALL mode. In every other mode it is hidden, but
			// its listeners are still attached.
			if (settingsService.getFavoriteButtonMode() == FavoriteButtonModeEnum.SHOW_ALL) {
				favoriteButton.setVisibility(View.VISIBLE);
			} else {
				favoriteButton.setVisibility(View.GONE);
			}
			
			favoriteButton.setOnTouchListener(new DomoTouchListener(0.95f));
			favoriteButton.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					// The button stays disabled until the favorite binder receives a new status.
					// The service call runs off the UI thread, and a NotConnectedException
					// enables the button again.
					if (currentDataObjectIsFavorite()) {
						favoriteButton.setEnabled(false);
						new Thread(new Runnable() {
							public void run() {
								try {
									favoriteService.removeFavorite(dataObject);
								} catch (NotConnectedException e) {
									// The catch runs on the worker thread, so re-enabling the
									// button is posted to the view's UI thread.
									favoriteButton.post(new Runnable() {
										public void run() { favoriteButton.setEnabled(true); }
									});
								}
							}
						}).start();
					} else {
						favoriteButton.setEnabled(false);
						new Thread(new Runnable() {
							public void run() {
								try {
									favoriteService.addFavorite(dataObject);	
								} catch (NotConnectedException e) {
									favoriteButton.post(new Runnable() {
										public void run() { favoriteButton.setEnabled(true); }
									});
								}
							}
						}).start();
					}
				}
			});
		} //fav != null
		
		// Each incoming FavoriteStatus sets the icon again and re-enables the button. This is what
		// ends the disabled state after a successful add or remove.
		StatusChangedBinder<Void, FavoriteStatus> favoriteBinder = new StatusChangedBinder<Void, FavoriteStatus>(favoriteButton, null) {
			@Override
			protected void statusChangedHandler(FavoriteStatus object) {
				if (object instanceof FavoriteStatus) {
					FavoriteStatus favoriteStatus = object;
					// A new identifier is built from this object's type and id. contains() tests
					// it against the status set with equals.
					FavoriteIdentifier favoriteId = new FavoriteIdentifier(dataObject.dataObjectType, dataObject.objectId);
					if (favoriteStatus.favoriteIdentifiers.contains(favoriteId)) {
						favoriteButton.setImageResource(R.drawable.builtin_favorites_del);
						favoriteButton.setEnabled(true);
					} else {
						favoriteButton.setImageResource(R.drawable.builtin_favorites_add);
						favoriteButton.setEnabled(true);
					}
				}
			}
		};
		favoriteListener.addStatusChangedBinder(favoriteBinder,false);
		
		//partie milieu
		ViewStub stateView = (ViewStub) view.findViewById(R.id.state_part);
		prepareBigStatePart(view, stateView);
		
		//description complete
		String description = dataObject.objectDescription;
		if (description!=null && description.length()>0) {
			TextView descView = (TextView)view.findViewById(R.id.object_description);
			descView.setText(description);
			descView.setVisibility(View.VISIBLE);
		}
		
		// The value is cached by getParentDescription, so rebuilding the detail screen does not
		// recompute it.
		String parentDescription = getParentDescription();
		if (parentDescription!=null && parentDescription.length()>0) {
			TextView parentDescView = (TextView)view.findViewById(R.id.parent_description);
			parentDescView.setText(parentDescription);
			parentDescView.setVisibility(View.VISIBLE);
		}
		
		//partie commande
		ViewStub commandView = (ViewStub) view.findViewById(R.id.command_part);
		prepareCommandForDetail(view, commandView);
		
		final ImageButton switchSecondScreenButton = (ImageButton) view.findViewById(R.id.switch_second_screen);
		final ImageButton switchFirstScreenButton = (ImageButton) view.findViewById(R.id.switch_first_screen);
		// The button that opens the second screen is shown only when a subclass reports a bis
		// command part; by default there is none.
		if (hasCommandPartBis()) {
			switchSecondScreenButton.setVisibility(View.VISIBLE);
		}
		// The two switch listeners are attached only when the layout has both buttons.
		if (switchFirstScreenButton!=null && switchSecondScreenButton!=null) {
			switchSecondScreenButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!secondScreenPrepared) { //delayed preparation - not shown on start
						// The bis stub is looked up only on this first tap. After inflation it is
						// replaced in the hierarchy, which is why the flag guards this block.
						ViewStub commandViewBis = (ViewStub) view.findViewById(R.id.command_part_bis); 
						prepareCommandBisForDetail(commandViewBis);
						secondScreenPrepared = true;
					}
					//switch command part
					view.findViewById(R.id.command_part_parent).setVisibility(View.GONE);
					view.findViewById(R.id.command_part_bis_parent).setVisibility(View.VISIBLE);
					switchSecondScreenButton.setVisibility(View.GONE);
					switchFirstScreenButton.setVisibility(View.VISIBLE);
				}
			});
			switchFirstScreenButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.findViewById(R.id.command_part_parent).setVisibility(View.VISIBLE);
					view.findViewById(R.id.command_part_bis_parent).setVisibility(View.GONE);
					switchSecondScreenButton.setVisibility(View.VISIBLE);
					switchFirstScreenButton.setVisibility(View.GONE);
				}
			});
		}
		
		return view;
	}
	
	/**
	 * A NotConnectedException is read as not favorite, so callers get false instead of an
	 * exception while the service is offline.
	 */
	private boolean currentDataObjectIsFavorite() {
		boolean isFav = false;
		try {
			isFav = favoriteService.isFavorite(dataObject);
		} catch (NotConnectedException e) { }
		return isFav;
	}

	/**
	 * Identifiant categorie
	 */
	protected int getCategoryResourceId() {
		// Looks up the item type from the object's objectType id and returns its category's icon
		// resource.
		return ItemTypeEnum.getById(dataObject.objectType).category.getIconResId();
	}
	
	//déclinaisons possible layouts
	protected int getListViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_abstr_basicdataobject_list;
	}
	/**
	 * Fills the state area of the list and ribbon cells. It is called after the name, icon and
	 * listeners are set.
	 */
	protected abstract void prepareSmallStatePart(View view, ViewStub stateView, boolean currentlyVisible);
		
	protected int getRibbonViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_abstr_basicdataobject_ribbon;
	}
	/**
	 * Fills the ribbon's first command row. The parent view lets the subclass hide the whole row.
	 */
	protected abstract void prepareCommandFirstLineForRibbon(View view, ViewStub commandView, View commandParentView, boolean currentlyVisible);
	/**
	 * Fills the ribbon's second command row, in the same way as the first.
	 */
	protected abstract void prepareCommandSecondLineForRibbon(View view, ViewStub commandView2, View commandParentView2, boolean currentlyVisible);
	
	protected int getDetailViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_abstr_basicdataobject_detail;
	}
	/**
	 * Fills the detail screen's state area. It runs before the descriptions and the main command
	 * part are set.
	 */
	protected abstract void prepareBigStatePart(View view, ViewStub stateView);
	protected abstract void prepareCommandForDetail(View view, ViewStub commandView);
	/**
	 * A subclass that returns true gets the second-screen button. prepareCommandBisForDetail then
	 * runs on that button's first tap.
	 */
	protected boolean hasCommandPartBis() { return false; }
	protected abstract void prepareCommandBisForDetail(ViewStub commandView2);

	/**
	 * Computed from the inherited directParents on first use and reused afterwards. Once a value
	 * is cached, later changes to directParents are not reflected.
	 */
	protected String getParentDescription() {
		if (descriptionCache == null) {
			descriptionCache = dataObject.getParentsDescription(directParents);
		}
		return descriptionCache;
	}
}
