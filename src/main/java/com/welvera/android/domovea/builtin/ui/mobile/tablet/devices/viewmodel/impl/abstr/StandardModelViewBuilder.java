/*
 * Base builder for one data object shown in a list row. The constructor copies services, workers
 * and callbacks out of ViewBuilderArgs. prepareCellView builds or recycles the standard row
 * (dividers, arrow, swipe button) and hands the inner cell area to subclasses through
 * prepareCellPartForCellView. Swipe state lives in cellSwiped and is applied again on every bind.
 * prepareDetailView only records the close callback, so subclasses must call super before
 * closeDetail can do anything.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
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

import java.util.List;

public abstract class StandardModelViewBuilder<T> implements ModelViewBuilder {
    static final String TAG = StandardModelViewBuilder.class
            .getSimpleName();

    /**
     * args.resources is read directly for isTablet, so a null resources throws here. The other
     * fields are copied as they are and may be null; runToDetail and runSwipeAction are checked
     * for null before use.
     */
    public StandardModelViewBuilder(T dataObject, ViewBuilderArgs args) {
        this.dataObject = dataObject;
        this.runToDetail = args.runToDetail;
        this.runSwipeAction = args.runSwipeAction;
        this.commandService = args.commandService;
        this.itemsService = args.itemsService;
        this.statusService = args.statusService;
        this.resourceService = args.resourceService;
        this.statusListener = args.statusListener;
        this.resourceListener = args.resourceListener;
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
        this.historyService = args.historyService;
        // Resolved once from R.bool.isTablet, so the value reflects the configuration at
        // construction time.
        this.isTablet = args.resources.getBoolean(R.bool.isTablet);
    }

    protected final T dataObject;
    protected final Runnable runToDetail;
    protected final SwipeAction runSwipeAction;
    protected final CommandService commandService;
    protected final ItemsService itemsService;
    protected final StatusService statusService;
    protected final ResourceService resourceService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final ResourceSubsetListenerImpl resourceListener;
    protected final Resources resources;
    protected final InAppBitmapWorker imageWorker;
    protected final DomoveaResourceWorker resourceWorker;
    protected final CameraWorker cameraWorker;
    protected final ResourceIdByNameResolver resourceIdByNameResolver;
    protected final FragmentManager fragmentManager;
    protected final boolean isTablet;
    protected final SecurityNotificationsWorker notificationsWorker;
    protected final IntentHelper intentHelper;
    protected final ConnectionService connectionService;
    protected final List<Group> directParents;
    protected final HistoryService historyService;

    //-----

    private void runToDetail() {
        // With no callback, a selection that should open the detail only logs a warning.
        if (runToDetail != null)
            runToDetail.run();
        else {
            Log.w(TAG, "No runToDetail defined");
        }
    }

    // Run close detail
    protected void closeDetail() {
        // closeDetailRunnable is set only by prepareDetailView, so a call made before it only
        // logs.
        if (closeDetailRunnable != null)
            closeDetailRunnable.run();
        else {
            Log.w(TAG, "No closeDetail defined");
        }
    }

    // Selection state
    @Override
    public void setSelected() {
    }

    /**
     * Default handle of selection. Default action is to launch the runToDetail if a detail part exists.
     */
    @Override
    public boolean handleVisibleToggleSelection(View cellPartView, ListView listView) {
        // hasDetailPart defaults to true, so by default every selection tries to open the detail.
        // The method returns false in every case.
        if (hasDetailPart())
            runToDetail();
        return false;
    }
    
    @Override
    public void handleVisibleUnselection(View cellPartView, ListView listView) {
        
    }
    
    @Override
    public void handleInvisibleUnselection() {

    }

    // Swipe button state
    private boolean cellSwiped = false;

    @Override
    public void setCellSwiped() {
        // Only records the state. The next prepareCellView applies it to the button.
        cellSwiped = true;
    }

    @Override
    public void setSwipeButtonVisibility(final View cellView,
                                         final boolean cellSwiped, final boolean anim) {
        // The state is stored before the null check, so a call without a view still takes effect
        // at the next bind.
        this.cellSwiped = cellSwiped;
        if (cellView != null) {
            // The tag must be the DataObjectViewHolder set by prepareCellView; any other tag fails
            // the cast.
            final DataObjectViewHolder holder = ((DataObjectViewHolder) cellView
                    .getTag());
            if (cellSwiped) {
                if (anim) {/*
                     * Set align and anim for swipe
					 * button
					 */
                    Animation swipeButtonAnim = AnimationUtils.loadAnimation(
                            holder.swipeButton.getContext(),
                            R.anim.slide_in_right);
                    holder.swipeButton.startAnimation(swipeButtonAnim);
                }
                holder.swipeButton.setVisibility(View.VISIBLE);
            } else {
                if (anim) {
                    Animation swipeButtonAnim = AnimationUtils.loadAnimation(
                            holder.swipeButton.getContext(),
                            R.anim.slide_out_right);
                    // Hiding waits for the end of the slide-out. Setting GONE at once would remove
                    // the button before the animation could be seen.
                    swipeButtonAnim
                            .setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    holder.swipeButton.setVisibility(View.GONE);
                                }
                            });
                    holder.swipeButton.startAnimation(swipeButtonAnim);
                } else {
                    // Without animation the button is hidden at once.
                    holder.swipeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * ViewHolder for transparent view and swipe button
     */
    public static class DataObjectViewHolder {
        /**
         * Starts as the cell_part view from the standard layout, which may be a stub. It is then
         * replaced by whatever prepareCellPartForCellView returns, so later binds get the inflated
         * view.
         */
        public View cellPartView;
        public View topDivider;
        public ImageView arrowTransparentView;
        public View bottomDivider;
        public Button swipeButton;
    }

    @Override
    public View prepareCellView(LayoutInflater inflater, View cellView,
                                boolean firstDatum, boolean lastDatum) {
        DataObjectViewHolder dataObjectViewHolder;
        // A null cellView means a new row. The layout is inflated with no parent, and the holder
        // is saved in the tag for reuse.
        if (cellView == null) {
            cellView = inflater.inflate(
                    R.layout.mobile_tablet_devices_viewmodel_impl_standardcell,
                    null);
            dataObjectViewHolder = new DataObjectViewHolder();
            // Basic "transparent" view which contains device informations
            dataObjectViewHolder.cellPartView = cellView
                    .findViewById(R.id.cell_part);
            // The arrow image
            dataObjectViewHolder.arrowTransparentView = (ImageView) cellView
                    .findViewById(R.id.arrow_image);
            // Border
            dataObjectViewHolder.topDivider = cellView
                    .findViewById(R.id.top_divider);
            dataObjectViewHolder.bottomDivider = cellView
                    .findViewById(R.id.bottom_divider);
            // Swipe button
            dataObjectViewHolder.swipeButton = (Button) cellView
                    .findViewById(R.id.button_swipe);
            cellView.setTag(dataObjectViewHolder);
        } else {
            // A recycled row reuses its holder, whose cellPartView was already replaced on an
            // earlier bind.
            dataObjectViewHolder = (DataObjectViewHolder) cellView.getTag();
        }

        // Load CellPart
        dataObjectViewHolder.cellPartView = prepareCellPartForCellView(dataObjectViewHolder.cellPartView);

        // With no swipe action, the button label is emptied.
        if (runSwipeAction == null)
            dataObjectViewHolder.swipeButton.setText("");
        else {
            // buttonLabelId is passed to setText as a resource id. The action runs through
            // BackgroundOnClickListener.
            dataObjectViewHolder.swipeButton
                    .setText(runSwipeAction.buttonLabelId);
            dataObjectViewHolder.swipeButton
                    .setOnClickListener(new BackgroundOnClickListener(
                            runSwipeAction.action));
        }
        /*
         * Define swipeButton visibility : swiped cell --> visible swipe button
         * hidden cell --> hidden swipe button
		 */
        setSwipeButtonVisibility(cellView, cellSwiped, false);

        // manage top/bottom divider.
        if (firstDatum)
            dataObjectViewHolder.topDivider.setVisibility(View.VISIBLE);
        else
            dataObjectViewHolder.topDivider.setVisibility(View.GONE);
        // The top divider shows only on the first item and the bottom divider only on the last. A
        // one-item list gets both.
        if (lastDatum)
            dataObjectViewHolder.bottomDivider.setVisibility(View.VISIBLE);
        else
            dataObjectViewHolder.bottomDivider.setVisibility(View.GONE);

        // Show or hide the arrow
        if (!(hasDetailPart() && !hideDetailArrow())) {
            // The arrow is hidden unless hasDetailPart is true and hideDetailArrow is false. The
            // defaults (true, false) show it.
            dataObjectViewHolder.arrowTransparentView.setVisibility(View.GONE);
        } else {
            dataObjectViewHolder.arrowTransparentView
                    .setVisibility(View.VISIBLE);
        }

        return cellView;
    }

    @Deprecated
    protected boolean hasDetailPart() {
        // Subclasses return false to turn off both detail navigation on selection and the arrow.
        return true;
    }

    // To override for custom arrow display for single view
    protected boolean hideDetailArrow() {
        // Returning true hides the arrow while selection still opens the detail.
        return false;
    }
    
    /**
     * Prepare cellPart of view
     *
     * @param cellPartView : inflated cellPart or  the stub !!!
     */
    protected abstract View prepareCellPartForCellView(View cellPartView);

    /**
     * Null until prepareDetailView runs; read by closeDetail.
     */
    private Runnable closeDetailRunnable;

    // To override for detailPart
    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, Runnable closeDetailRunnable) {
        // Only stores the callback and returns null. Subclasses inflate their own detail view;
        // BasicDataObjectViewBuilder calls this first and ignores the result.
        this.closeDetailRunnable = closeDetailRunnable;
        return null;
    };
    
    /**
     * Each concrete builder returns its own type value.
     */
    @Override
    public abstract int getViewModelType();
}
