/*
 * Shows a camera stream in a CameraSurface under an ImageView overlay that plays a loading
 * animation until the first frame and switches to a no-video image on error. initView reads the
 * XML attributes, inflates the layout and configures the surface, whose callbacks post overlay
 * changes to the UI thread. The public methods forward playback control to the surface while
 * starting or stopping the animation; isInit records that a source or the error image was set, and
 * reset uses it to bring the loading overlay back.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;

public class CameraView extends FrameLayout {

	private static final String TAG = CameraView.class.getSimpleName();

	private CameraSurface cameraSurface;
	private ImageView cameraState;
	private AnimationDrawable anim;
	private int noVideoDrawable, animationDrawable, backgroundColor;
	private boolean isInit = false;
	
	public CameraView(Context context) {
		super(context);
		initView(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Edit mode skips all setup, so the surface and overlay stay null in a layout preview.
		if(!isInEditMode()) {
			// load attributes
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraView);
			// Defaults are best fit, animation mode 1, not on top and the darker grey background.
			final int displayMode = typedArray.getInt(R.styleable.CameraView_displayMode, CameraSurface.SIZE_BEST_FIT);
			final boolean fixPopupMask = typedArray.getBoolean(R.styleable.CameraView_fixPopupMask, false);
			backgroundColor = typedArray.getColor(R.styleable.CameraView_background_color, context.getResources().getColor(R.color.darkerGreyBackground));
			final int animationMode = typedArray.getInt(R.styleable.CameraView_animationMode, 1);
			typedArray.recycle();

			// init notifications
			switch (animationMode) {
				// Values 2 and 3 choose the big and medium drawables; any other value, including
				// the default 1, chooses the standard ones.
				case 2:
					animationDrawable = R.drawable.animation_camera_big_size;
					noVideoDrawable = R.drawable.builtin_anim_camera_no;
					break;
				case 3:
					animationDrawable = R.drawable.animation_camera_medium_size;
					noVideoDrawable = R.drawable.builtin_anim_camera_no_medium;
					break;
				default:
					animationDrawable = R.drawable.animation_camera;
					noVideoDrawable = R.drawable.stateindication_state_novideolistview;
					break;
			}	

			// init layout
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.common_support_view_camera_cameraview, this);				
			cameraState = (ImageView) findViewById(R.id.camera_state);				
			// Runs after the switch because it loads the chosen animation and stores it in anim.
			initCameraState(); 
			setFocusableInTouchMode(true);	

			// On focus change handel an animation
			setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && cameraState.getVisibility() == View.VISIBLE && anim != null) {
						anim.start();
					}
				}
			});	

			// init surface
			cameraSurface = (CameraSurface) findViewById(R.id.camera_surface);
			cameraSurface.setFixPopupMask(fixPopupMask);
			cameraSurface.setDisplayMode(displayMode);
			cameraSurface.setBackgroundColor(backgroundColor);
			cameraSurface.setCameraSurfaceListener(new CameraSurface.CameraSurfaceListener() {

				@Override
				public void playbackStarted() {
					// Callbacks arrive off the UI thread, so overlay changes are posted to it.
					cameraState.post(new Runnable() {

						@Override
						public void run() {
							cameraState.setVisibility(View.GONE);
							anim.stop();
						}						

					});
				}

				@Override
				public void playbackError() {
					cameraState.post(new Runnable() {

						@Override
						public void run() {
							showNoVideo();
						}						

					});
				}
			});
		}		
	}
	public void setSource(CameraInputStream source) {
		cameraSurface.setSource(source);		
		isInit = true;
	}
	public void showNoVideo() {		
		cameraState.setVisibility(View.VISIBLE);
		cameraState.setImageResource(noVideoDrawable);
		isInit = true;
	}
	public void pausePlayback() {
		anim.stop();
		cameraSurface.pausePlayback();
	}
	public void resumePlayback() {
		anim.start();
		cameraSurface.resumePlayback();
	}
	public void reset() {
		// Before the first setSource or showNoVideo the overlay is still in its initial state, so
		// only the source is detached.
		if(isInit) {
			cameraState.setVisibility(View.VISIBLE);
			initCameraState();
			// Reset runs while the surface still holds the stream, so its pause acts on it before
			// detachSource clears it.
			cameraSurface.resetPlayback();
		}
		cameraSurface.detachSource();
	}
	public void destroy() {
		cameraSurface.destroy();
	}

	/**
	 * anim is re-read from the view so that start and stop act on the drawable now shown.
	 */
	private void initCameraState() {
		cameraState.setBackgroundColor(backgroundColor);
		cameraState.setImageResource(animationDrawable);
		anim = (AnimationDrawable) cameraState.getDrawable();
	}
}
