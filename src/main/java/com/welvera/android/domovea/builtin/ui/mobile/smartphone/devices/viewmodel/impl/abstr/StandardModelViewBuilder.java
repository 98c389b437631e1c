package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.animation.MarginExpandAnimation;

import java.util.List;

public abstract class StandardModelViewBuilder<T> implements ModelViewBuilder {

	/**
	 * The arrow fade starts only when the expand ends, so a full reveal takes about 300 + 200 =
	 * 500 ms.
	 */
	static final int CELL_EXPAND_DURATION_MS = 300;
	static final int ARROW_FADE_DURATION_MS = 200;

	static final String TAG = StandardModelViewBuilder.class.getSimpleName();

	/**
	 * These flags live in the builder, not the view, so a recycled cell can be restored to the
	 * right state in prepareCellView.
	 */
	private boolean selected = false;
	private boolean cellSwiped = false;

	protected final T dataObject;

	protected final Runnable runToDetail;
	protected final SwipeAction runSwipeAction;
	protected final CommandService commandService;
	protected final ItemsService itemsService;
	protected final StatusService statusService;
	protected final ResourceService resourceService;
	protected final StatusSubsetListenerImpl statusListener;
	protected final Resources resources;
	protected final InAppBitmapWorker imageWorker;
	protected final DomoveaResourceWorker resourceWorker;
	protected final CameraWorker cameraWorker;
	protected final ResourceIdByNameResolver resourceIdByNameResolver;
	protected final FragmentManager fragmentManager;
	protected final SecurityNotificationsWorker notificationsWorker;
	protected final IntentHelper intentHelper;
	protected final ConnectionService connectionService;
	protected final List<Group> directParents;

	public static class DataObjectViewHolder {
		public View alwaysVisiblePartView;
		public View expandablePartView;
		public ImageView arrowTransparentView;
		public View topDivider;
		public View bottomDivider;
		public Button swipeButton;
	}

	public StandardModelViewBuilder(T dataObject, ViewBuilderArgs args) {
		this.dataObject = dataObject;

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
		this.directParents = args.directParents;
	}

	@Override
	public View prepareCellView(LayoutInflater inflater, View viewOrNull, boolean isFirstCell, boolean isLastCell) {

		View cellView = viewOrNull;
		DataObjectViewHolder holder;

		// Null means a new cell. Otherwise the recycled cell's tag must hold a
		// DataObjectViewHolder that was set below.
		if (cellView == null) {
			cellView = inflater.inflate(R.layout.mobile_smartphone_devices_viewmodel_impl_standardexpandablecell, null);

			holder = new DataObjectViewHolder();
			holder.alwaysVisiblePartView = cellView.findViewById(R.id.always_visible_part);
			holder.expandablePartView = cellView.findViewById(R.id.expandable_part);
			holder.arrowTransparentView = (ImageView)cellView.findViewById(R.id.arrow_image);
			holder.topDivider = cellView.findViewById(R.id.top_divider);
			holder.bottomDivider = cellView.findViewById(R.id.bottom_divider);
			holder.swipeButton = (Button)cellView.findViewById(R.id.button_swipe);
			cellView.setTag(holder);
		} else {
			holder = (DataObjectViewHolder)cellView.getTag();
		}

		// The stub is replaced by the inflated view it returns, so the next binding of this cell
		// takes the non-stub path.
		holder.alwaysVisiblePartView = prepareCellPartForCellView(holder.alwaysVisiblePartView);

		if (runSwipeAction == null) {
			// The label is emptied when no swipe action is set.
			holder.swipeButton.setText("");
		} else {
			holder.swipeButton.setText(runSwipeAction.buttonLabelId);
			holder.swipeButton.setOnClickListener(new BackgroundOnClickListener(runSwipeAction.action));
		}

		if (hasExpandablePart()) {
			// A selected builder runs the init pass again and shows the part expanded. An
			// unselected one keeps its current expandable view, collapsed.
			handleExpandablePartViewLazyLoading(cellView, holder, selected, selected);
		} else {
			holder.arrowTransparentView.setVisibility(View.GONE);
		}

		setBackgroundForSelectedState(cellView);
		// This restores the stored swipe state without animation.
		setSwipeButtonVisibility(cellView, cellSwiped, false);

		if (isFirstCell) {
			holder.topDivider.setVisibility(View.VISIBLE);
		} else {
			holder.topDivider.setVisibility(View.GONE);
		}

		if (isLastCell) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
		}

		return cellView;
	}

	/**
	 * Implementations can themselves decide if the expandable part view is supposed to be always there or not:
	 * in this case it is not a ViewStub. If a view stub has been inflated, they replace the viewStub instance with the
	 * inflated one and take care of the inflated view.
	 * @param cellView The cell view
	 * @param holder The cell view's holder
	 * @param isInit Whether this method is to initialize the expandable part and the arrow overlay
	 * @param selected Whether the expandable part is shown expanded (true) or hidden (false)
	 */
	private void handleExpandablePartViewLazyLoading(View cellView,
			DataObjectViewHolder holder, boolean isInit, boolean selected) {

		// Init asks the builder for the expandable view, which may inflate a stub. It also sizes
		// the arrow overlay to span both parts and makes the overlay open the detail view.
		if (isInit) {
			// First tuning, find if viewStub needs to be inflated (then inflate its only child)
			View expandablePartView = prepareExpandablePartForCellView(holder.expandablePartView);
			holder.expandablePartView = expandablePartView;

			// Makes the arrow overlay as high as both parts
			holder.alwaysVisiblePartView.measure(cellView.getWidth(), cellView.getHeight());
			holder.expandablePartView.measure(cellView.getWidth(), cellView.getHeight());
			int layoutHeight = holder.alwaysVisiblePartView.getMeasuredHeight()
					               + holder.expandablePartView.getMeasuredHeight();
			// For example, an always-visible part of 80 px and an expandable part of 120 px give a
			// 200 px overlay.
			holder.arrowTransparentView.getLayoutParams().height = layoutHeight;
			holder.arrowTransparentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runToDetail();
				}
			});
		}


		// A part that is still a stub was never inflated, so it has no margins to adjust.
		if (!(holder.expandablePartView instanceof ViewStub)) {

			holder.expandablePartView.setVisibility(View.VISIBLE);

			if (selected) {
				// Not masked by normal layout
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.expandablePartView.getLayoutParams();
				lp.bottomMargin = 0;
			} else {
				// Masked by normal layout
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.expandablePartView.getLayoutParams();
				holder.expandablePartView.measure(cellView.getWidth(), cellView.getHeight());
				// A negative bottom margin equal to the part's height hides it under the
				// always-visible part. For example, a 120 px part gets a margin of -120, which the
				// expand animation later brings back to 0.
				lp.bottomMargin = -holder.expandablePartView.getMeasuredHeight();
			}
			holder.expandablePartView.requestLayout();
		}

		// Show/hide the arrow image
		if (selected) {
			// If it is not detail view
			if (runToDetail != null) {
				holder.arrowTransparentView.setVisibility(View.VISIBLE);
			}
		} else {
			// Hide arrowtransparent, which is always clickable
			holder.arrowTransparentView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * This animates the change to the current value of selected, so selected must be updated
	 * before the call.
	 */
	private void changeExpandablePartVisibility(View cellView, ListView listView) {

		final DataObjectViewHolder holder = (DataObjectViewHolder) cellView.getTag();

		if (selected) {

			// Initialize the expandable part, collapsed before the expand animation
			handleExpandablePartViewLazyLoading(cellView, holder, true, !selected);

			// Change alpha
			final Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new AccelerateInterpolator());
			fadeIn.setDuration(ARROW_FADE_DURATION_MS);

			// Render bottom margin
			MarginExpandAnimation expand = new MarginExpandAnimation(holder.expandablePartView, CELL_EXPAND_DURATION_MS, true, listView);
			expand.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The arrow appears only after the expand ends, and only when there is a
					// detail view to open.
					if (runToDetail != null) {
						holder.arrowTransparentView.setVisibility(View.VISIBLE);
						holder.arrowTransparentView.startAnimation(fadeIn);
					}
				}

			});
			// The collapsed margin set above must be laid out before the animation starts from it.
			holder.expandablePartView.requestLayout();

			holder.expandablePartView.startAnimation(expand);

		} else {
			// Rendre les anims en premier pour debuter le fade out de l'arrow
			if (runToDetail != null) {
				final Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setInterpolator(new AccelerateInterpolator());
				fadeOut.setDuration(ARROW_FADE_DURATION_MS);

				holder.arrowTransparentView.startAnimation(fadeOut);
				holder.arrowTransparentView.setVisibility(View.GONE);
			}

			// The collapse does not run the lazy-loading pass, so it acts on the expandable view
			// already held.
			MarginExpandAnimation collapse = new MarginExpandAnimation(holder.expandablePartView, CELL_EXPAND_DURATION_MS, false, listView);
			holder.expandablePartView.startAnimation(collapse);
		}
	}

	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, Runnable runBackToHierarchy) {

		viewStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_standarddetailview);
		View standardDetailView = viewStub.inflate();

		ViewStub cellPartViewStub = (ViewStub) standardDetailView.findViewById(R.id.cell_part);
		// A null result means the subclass does not customize this part, so the cell-view version
		// fills the stub instead. Its return value is not kept.
		View cellPart = prepareCellPartForDetailView(cellPartViewStub);
		if (cellPart == null) {
			prepareCellPartForCellView(cellPartViewStub);
		}

		ViewStub expandablePartViewStub = (ViewStub) standardDetailView.findViewById(R.id.expandable_part);
		// This uses the same fallback as the cell part: null means the cell's expandable part is
		// reused.
		View expandablePart = prepareExpandablePartForDetailView(expandablePartViewStub);
		if (expandablePart == null) {
			prepareExpandablePartForCellView(expandablePartViewStub);
		}

		ViewStub detailPartViewStub = (ViewStub) standardDetailView.findViewById(R.id.detail_part);
		prepareDetailPartForDetailView(inflater, detailPartViewStub);

		return standardDetailView;
	}

	/**
	 * Implements this method to modify some attributes of cellPart from cell view.
	 * Returns null if the default cell part view must be applied, a new view if otherwise.
	 * @param viewStub The cell part view stub of the detail view
	 * @return The cell part, or null if default value is to be used, or a new view different from the old
	 */
	protected View prepareCellPartForDetailView(ViewStub viewStub) {
		return null;
	}

	/**
	 * Implements this method to modify some attributes of expandablePart from cell view.
	 * Returns null if the default expandable part view must be applied, a new view if otherwise.
	 * @param viewStub The expandable part view stub of the detail view
	 * @return The expandable part, or null if default value is to be used, or a new view different from the old
	 */
	protected View prepareExpandablePartForDetailView(ViewStub viewStub) {
		return null;
	}

	/**
	 * Inflate viewstubs and styles these parts' content
	 * @param inflater The layout inflater
	 * @param viewStub The view stub for the detail part of the detail view
	 * @return The detail part
	 */
	protected abstract View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub);

	/**
	 * Inflate viewstubs and styles these parts' content
	 * @param viewOrViewStub The viewstub for cell part view. If not a viewstub, the inflated view must still be stored.
	 * @return The cell part
	 */
	protected abstract View prepareCellPartForCellView(View viewOrViewStub);

	/**
	 * @return The state part of the cell, or null to keep the current one (no state part)
	 */
	protected View prepareStatePartForCellView(View viewOrViewStub) {
		return null;
	}

	/**
	 * 
	 * @param viewOrViewStub The expandable part of the cell view
	 * @return The expandable part, or null if this builder does not implement any expandable part
	 */
	protected abstract View prepareExpandablePartForCellView(View viewOrViewStub);

	/**
	 * 
	 * @return true if the data object can be itself expanded
	 */
	protected abstract boolean hasExpandablePart();

	/**
	 * Without a runToDetail, a tap only logs a warning.
	 */
	private void runToDetail() {
		if (runToDetail != null) {
			runToDetail.run();
		} else {
			Log.w(TAG, "No runToDetail defined");
		}
	}

	@Override
	public void setSelected() {
		selected = true;
	}

	@Override
	public void setCellSwiped() {
		cellSwiped = true;
	}

	/**
	 * Open the expandable part view / bg color.
	 */
	@Override
	public boolean handleVisibleToggleSelection(View cellView, ListView listView) {
		// Without an expandable part, a tap always selects the cell and opens the detail view, and
		// this method returns true.
		if (!hasExpandablePart()) {
			selected = true;
			setBackgroundForSelectedState(cellView);
			runToDetail();
		} else {
			// Explicitely defined that the view builder has an expanded state to show
			selected = !selected;
			setBackgroundForSelectedState(cellView);
			changeExpandablePartVisibility(cellView, listView);
		}

		return selected;
	}

	@Override
	public void handleVisibleUnselection(View cellView, ListView listView) {

		selected = false;
		setBackgroundForSelectedState(cellView);

		// A builder without an expandable part has no collapse to run. Only its background changes
		// back.
		if (hasExpandablePart()) {
			changeExpandablePartVisibility(cellView, listView);
		}
	}
	
	@Override
	public void handleInvisibleUnselection() {
		// The cell is off screen, so only the flag changes. The next prepareCellView applies the
		// background and collapsed state.
		selected = false;
	}

	private void setBackgroundForSelectedState(View cellView) {
		if (selected) {
			cellView.setBackgroundResource(R.color.greyBackground);
		} else {
			cellView.setBackgroundResource(R.color.darkBackground);
		}
	}

	/**
	 * Stores the swiped state and, if a view is given, shows or hides its swipe button with or without animation.
	 */
	@Override
	public void setSwipeButtonVisibility(View cellView, boolean flingRight, boolean animate) {

		// This is stored even when cellView is null, so prepareCellView can reapply it when the
		// cell is bound again.
		cellSwiped = flingRight;

		if (cellView != null) {

			final DataObjectViewHolder holder = (DataObjectViewHolder) cellView.getTag();
			if (flingRight) {

				// Show swipe button
				if (animate) {
					Animation inAnimation = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_in_right);
					holder.swipeButton.startAnimation(inAnimation);
				}
				holder.swipeButton.setVisibility(View.VISIBLE);

			} else {

				// Hide swipe button
				if (animate) {
					Animation outAnimation = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_out_right);
					// The button is hidden only after the slide-out ends, so the animation stays
					// visible.
					outAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							holder.swipeButton.setVisibility(View.GONE);
						}
						
					});
					holder.swipeButton.startAnimation(outAnimation);
				} else {
					holder.swipeButton.setVisibility(View.GONE);
				}
			}
		}
	}

}
