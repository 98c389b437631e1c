/*
 * Renders a camera as a list cell with a screenshot, an animated state icon, name, description,
 * list-edge dividers and an optional swipe button, while a request for a detail view throws. The
 * builder keeps two flags, selected and cellSwiped, which the selection and swipe callbacks
 * update. prepareCellView applies both flags again to whatever view it binds, so a recycled row
 * shows this camera's state. Selecting the visible cell also runs the detail callback taken from
 * the builder arguments.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.cameras;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

import java.util.List;

/**
 * This view builder renders cameras as list cells.
 * The cameras do not have a detail view.
 * 
 */

public class CameraViewBuilder implements ModelViewBuilder {

	static final String TAG = CameraViewBuilder.class.getSimpleName();
	
	private final Camera dataObject;
	private final Runnable runToDetail;
	private final SwipeAction runSwipeAction;

	private final CameraWorker cameraWorker;
	private final Resources resources;
	/**
	 * Passed to Camera.getDescription so the cell's description text is built from these parent
	 * groups.
	 */
	private final List<Group> directParents;
	
	public CameraViewBuilder(Camera dataObject, ViewBuilderArgs vba) {
		this.dataObject = dataObject;
		
		this.runToDetail = vba.runToDetail;
		this.runSwipeAction = vba.runSwipeAction;
		
		this.cameraWorker = vba.cameraWorker;
		this.resources = vba.resources;
		this.directParents = vba.directParents;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.CAMERA_VIEWMODEL_TYPE;
	}

	/**
	 * Selection and swipe state live on the builder rather than the view, so they survive view
	 * recycling and are pushed to the view on each prepareCellView.
	 */
	private boolean selected = false;
	private boolean cellSwiped = false;

	@Override
	public View prepareCellView(LayoutInflater inflater, View carrier, boolean isAtListTop, boolean isAtListBottom) {
		
		CameraViewHolder viewHolder;
		// A null carrier means no recycled row, so the cell layout is inflated and its holder
		// stored in the tag; otherwise the holder is read back from the tag.
		if (carrier == null) {
			carrier = inflater.inflate(R.layout.mobile_smartphone_devices_viewmodel_impl_camera_cell, null);
			viewHolder = new CameraViewHolder();
			
			viewHolder.cameraImage = (ImageView) carrier.findViewById(R.id.camera_image);
			viewHolder.cameraState = (ImageView) carrier.findViewById(R.id.camera_state);
			viewHolder.deviceName = (TextView) carrier.findViewById(R.id.device_name);
			viewHolder.deviceDescription = (TextView) carrier.findViewById(R.id.device_description);
			viewHolder.topDivider = carrier.findViewById(R.id.top_divider);
			viewHolder.bottomDivider = carrier.findViewById(R.id.bottom_divider);
			viewHolder.swipeButton = (Button) carrier.findViewById(R.id.button_swipe);
			
			carrier.setTag(viewHolder);
		} else {
			viewHolder = (CameraViewHolder) carrier.getTag();
		}
		// The drawable is set again on every bind, so a recycled view gets a fresh animation for
		// this camera.
		viewHolder.cameraState.setImageResource( R.drawable.animation_camera );
		
		// The cast needs animation_camera to be a frame animation drawable; any other drawable
		// type would throw ClassCastException here.
		final AnimationDrawable frameAnimation = (AnimationDrawable)viewHolder.cameraState.getDrawable();
		
		// start() is posted to a Handler bound to the current thread's looper, so the animation
		// starts after this bind has returned rather than during it.
		Handler handler = new Handler();
		handler.post(new Runnable(){
			
			@Override
			public void run() {
				frameAnimation.start();
			}
		});
		
		// The screenshot is requested at the list-cell pixel size from the dimension resources,
		// and the worker loads it into the cell's image view.
		cameraWorker.loadScreenshot(
				
				new CameraWorkerImpl.CameraAndTarget(dataObject, 
						resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_width), 
						resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_height)
						), 
						viewHolder.cameraImage);

		
		viewHolder.deviceName.setText(dataObject.objectName);
		final String deviceDescription = dataObject.getDescription(directParents);
		viewHolder.deviceDescription.setText(deviceDescription);
		
		// Setup swipe button
		if (runSwipeAction == null) {
			// Without a swipe action the button label is cleared, and no new click listener is
			// set.
			viewHolder.swipeButton.setText("");
		} else {
			viewHolder.swipeButton.setText(runSwipeAction.buttonLabelId);
			viewHolder.swipeButton.setOnClickListener(new BackgroundOnClickListener(runSwipeAction.action));
		}

		// Force state updates
		setBackgroundForSelectedState(carrier);
		// Passes animate false because this is a rebind, not a user swipe, so the button just
		// snaps to the stored cellSwiped state.
		setSwipeButtonVisibility(carrier, cellSwiped, false);
		
		// Dividers show only at list edges: a single-row list gets both, a middle row neither.
		if (isAtListTop)
			viewHolder.topDivider.setVisibility(View.VISIBLE);
		else
			viewHolder.topDivider.setVisibility(View.GONE);

		if (isAtListBottom)
			viewHolder.bottomDivider.setVisibility(View.VISIBLE);
		else
			viewHolder.bottomDivider.setVisibility(View.GONE);
		
		return carrier;
	}

	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub carrier, Runnable runClose) {
		// Cameras have no detail view, so any caller requesting one gets an exception instead of a
		// view.
		throw new UnsupportedOperationException("cameras do not have a detail view");
	}

	public static class CameraViewHolder {
		public ImageView cameraImage;
		public ImageView cameraState;
		public TextView deviceName;
		public TextView deviceDescription;
		public View topDivider;
		public View bottomDivider;
		public Button swipeButton;
	}
	
	@Override
	public void setSelected() {
		selected = true;
	}

	@Override
	public void setCellSwiped() {
		cellSwiped = true;
	}

	@Override
	public boolean handleVisibleToggleSelection(View view, ListView list) {
		// A visible camera cell is always selected, never toggled off, before the detail callback
		// runs.
		selected = true;
		setBackgroundForSelectedState(view);
		
		runToDetail();
		
		// Always true, since selected was just set.
		return selected;
	}

	@Override
	public void handleVisibleUnselection(View view, ListView list) {
		selected = false;
		setBackgroundForSelectedState(view);
	}

	@Override
	public void handleInvisibleUnselection() {
		selected = false;
	}

	@Override
	public void setSwipeButtonVisibility(View view, boolean swiped, boolean animate) {
		// The flag is saved before the null check, so the state is kept for the next bind even
		// when no view is passed.
		cellSwiped = swiped;
		if (view == null)
			return;
		
		final CameraViewHolder holder = (CameraViewHolder) view.getTag();
		// Showing sets VISIBLE at once, so the slide-in animation plays on a visible button.
		if (swiped) {
			if (animate) {
				Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_in_right);
				holder.swipeButton.startAnimation(swipeButtonAnim);
			}
			holder.swipeButton.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				Animation swipeButtonAnim = AnimationUtils.loadAnimation(holder.swipeButton.getContext(), R.anim.slide_out_right);
				swipeButtonAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hiding waits for the slide-out to end; setting GONE at once would cut
						// the animation off.
						holder.swipeButton.setVisibility(View.GONE);
					}
				});
				holder.swipeButton.startAnimation(swipeButtonAnim);
			} else {
				holder.swipeButton.setVisibility(View.GONE);
			}
		}
	}

	private void setBackgroundForSelectedState(View carrier) {
		// Selected cells get the grey background, all others the dark one.
		if (selected)
			carrier.setBackgroundResource(R.color.greyBackground);
		else
			carrier.setBackgroundResource(R.color.darkBackground);
	}

	private void runToDetail() {
		// With no detail callback supplied in the builder arguments, selection only logs an error.
		if (runToDetail != null)
			runToDetail.run();
		else
			Log.e(TAG, "No runToDetail defined");
	}
}
