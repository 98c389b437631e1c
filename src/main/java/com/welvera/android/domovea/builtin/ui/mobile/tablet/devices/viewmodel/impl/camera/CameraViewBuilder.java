/*
 * Builds the list cell for a camera. On first use the cell layout is inflated from a ViewStub, and
 * its child views are cached in a holder stored as the view tag. On every bind the cell gets the
 * name and description and a looping loading animation, and the camera worker is asked to put a
 * screenshot into the image. When the worker calls back, the animation is hidden. The command area
 * holds a full-screen button and an archives button, and each opens the tablet or smartphone
 * activity depending on isTablet.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.camera;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonVisibleFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableArchiveButtonConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraArchivesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.List;

public class CameraViewBuilder extends BasicDataObjectViewBuilder<Camera> {

	public CameraViewBuilder(Camera dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		new Handler();
	}
	
	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.CAMERA_VIEWMODEL_TYPE;
	}
	
	/**
	 * Inflates the inline command layout only while the view is still a stub, so an already
	 * inflated view is reused. A new InlineCommandWithStateViewBuilder then re-renders both
	 * buttons into it on every call. Whether the user holds command rights on this camera is
	 * passed to render.
	 */
	@Override
	protected View prepareCommandPartForCellView(View view) {
		 if (view instanceof ViewStub) {
			 view = InlineCommandViewBuilder.inflate((ViewStub)view);
	    }
		 
		InlineCommandWithStateViewBuilder inlineCommandWithStateViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
	    // The full-screen command is registered under key 1 and the archives command under key 2.
	    inlineCommandWithStateViewBuilder.addButtonCommand(1, getFullScreenCommand());
	    inlineCommandWithStateViewBuilder.addButtonCommand(2, getArchivesCommand());
	    inlineCommandWithStateViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
	    return view;
	}
	
	@Override
	protected View prepareCellPartForCellView(View view) {
		CellPartCameraViewHolder cellPartViewHolder;
		// A ViewStub means the cell has not been inflated yet, so the camera layout is inflated
		// and the child lookups are cached once in the tag. Any other view must already carry a
		// CellPartCameraViewHolder tag from an earlier bind, or the cast fails.
		if(view instanceof ViewStub) {
			((ViewStub) view).setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_camera_cameraviewmodel);
			view = ((ViewStub) view).inflate();
			cellPartViewHolder = new CellPartCameraViewHolder();
			cellPartViewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
			cellPartViewHolder.deviceDescription = (TextView) view.findViewById(R.id.device_description);
			cellPartViewHolder.image = (ImageView) view.findViewById(R.id.image);
			cellPartViewHolder.imageState = (ImageView) view.findViewById(R.id.load_state_image);
			cellPartViewHolder.commandPart = view.findViewById(R.id.command_part);
			view.setTag(cellPartViewHolder);
		} else {
			cellPartViewHolder = (CellPartCameraViewHolder) view.getTag();
		}
		
		cellPartViewHolder.deviceName.setText(dataObject.objectName);
		cellPartViewHolder.deviceDescription.setText(getDescription());
		// The loading indicator is made visible before the screenshot is requested. This lets the
		// worker's completion callback, which sets it GONE, have the final say.
		loadLoadingImageState(cellPartViewHolder.imageState);
		loadDataObjectIcon(cellPartViewHolder.image, cellPartViewHolder.imageState);
		
		// Storing the returned view replaces the stub in the holder. The next bind then passes the
		// inflated command view and skips re-inflation.
		View prepareCommandPartForCellView =  prepareCommandPartForCellView(cellPartViewHolder.commandPart);
		if(prepareCommandPartForCellView != null){
			cellPartViewHolder.commandPart = prepareCommandPartForCellView;
		}
		return view;
	}
	
	private void loadLoadingImageState(ImageView loadState) {
		loadState.setVisibility(View.VISIBLE);
		loadState.setImageResource(R.drawable.animation_camera);
		// Assumes animation_camera is an animation-list drawable, or the cast fails. Starting is
		// posted to a later message on the current looper rather than called here, because an
		// AnimationDrawable started before its view is attached to a window may not run.
		final AnimationDrawable animation = (AnimationDrawable) loadState.getDrawable();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
	}

	/**
	 * Requests a screenshot sized to the list-cell dimensions. The Runnable passed to the worker
	 * hides the loading image once it is invoked, so the spinner stays visible until then.
	 */
	protected void loadDataObjectIcon(ImageView imageView , final ImageView stateImageView) {
		
		cameraWorker.loadScreenshot(
				new CameraWorkerImpl.CameraAndTarget(dataObject, resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_width), resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_height)),
				imageView, new Runnable() {
					@Override
					public void run() {
						 stateImageView.setVisibility(View.GONE);
					}
		});
	}
	
	@Override
	protected boolean hasDetailPart() { return true; } 
	
	/**
	 * Builds the full-screen button. On click, the intent carries the camera under "Camera" and
	 * the camera list under "CameraList". The list is read from itemsService at click time, so it
	 * reflects the current list rather than the one at bind time. The Parcelable cast requires the
	 * Camera instance to be parcelable at runtime.
	 */
	private UIButtonCommandConf getFullScreenCommand(){
		Runnable gotoFullscreenRunnable = new Runnable() {
			@Override
			public void run() {
				Class targetActivity;
				if(isTablet) {
					targetActivity = CameraDetailActivity.class;
				} else {
					targetActivity = com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraDetailActivity.class;
				}
				intentHelper.goToActivity(targetActivity, new IntentHelper.IntentPutExtra() {
					@Override
		            public void putExtra(Intent intent) {
		                List<DataObject> datas = itemsService.getCameraList();
		                intent.putExtra("Camera", (Parcelable) dataObject);
		                intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(datas));
		            }
				});
			}
		};
		return new UIClickableButtonCommandConf(R.drawable.buttons_camera_b_camfullscreen, resources.getString(R.string.label_camera_fullscreen), gotoFullscreenRunnable);
	}
	
	/**
	 * Builds the archives button. Its intent carries only the selected camera, under the same
	 * "Camera" key used by the full-screen command.
	 */
	private UIButtonCommandConf getArchivesCommand(){
		Runnable gotoArchivesRunnable = new Runnable() {
			@Override
			public void run() {
			Class targetActivity;
				if(isTablet) {
					targetActivity = CameraArchivesActivity.class;
				} else {
					targetActivity = com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraArchivesActivity.class;
				}
				
				intentHelper.goToActivity(targetActivity, new IntentHelper.IntentPutExtra() {
					@Override
		            public void putExtra(Intent intent) {
		                intent.putExtra("Camera", (Parcelable) dataObject);
		            }
				});
			}
		};
		return new UIClickableArchiveButtonConf(R.drawable.buttons_camera_b_camarchives,
				resources.getString(R.string.archive_title_key),
				gotoArchivesRunnable, new ButtonVisibleFromStatus<ArchiveListStatus>() {
		            // Hides the button when the archive list is null or empty. A status with three
		            // archives shows it, while an empty list hides it.
		            public boolean isVisible(ArchiveListStatus status) {
		                return status.archiveList != null && status.archiveList.size() > 0;
		            }
		        }, resourceService, resourceListener);
	}
	
	/**
	 * Caches the cell's child lookups. commandPart starts as the stub and is replaced by the
	 * inflated command view after the first bind.
	 */
	public static class CellPartCameraViewHolder {
		public TextView deviceName;
		public TextView deviceDescription;
		public ImageView image;
		public ImageView imageState;
		public View commandPart;
	}
}
