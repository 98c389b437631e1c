/*
 * Hosts one camera tile: a camera view plus a bottom control bar with the camera name and
 * snapshot, archive and fullscreen buttons. A tap anywhere on the tile toggles the bar. Showing
 * the bar starts a five-second countdown that slides it away again, and the snapshot button
 * restarts that same countdown through one shared posted Runnable. linkCamera must be called after
 * construction to bind the buttons and the name to a camera; until then the buttons have no click
 * listeners. A spreading pinch on the tile acts like pressing the fullscreen button.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.List;

public class CameraBasicControlView extends LinearLayout {

	//=========================== Static =========================
	private static final int HIDE_BAR_DELAY_MS = 5000;

	//=========================== Members =========================
	private CameraView cameraView;
	private View controlBar;
	private TextView cameraName;
	private Button snapshotButton;
	private Button archiveButton;
	private Button fullscreenButton;
	/**
	 * Receives every touch from onTouchEvent; its listener turns a pinch-out into a fullscreen
	 * request.
	 */
	private ScaleGestureDetector gestureDetector;


	//=========================== Listeners =========================

	private Runnable hideBarRunnable = new Runnable() {

		// Kept as a single instance so that removeCallbacks in stopBarTimer cancels exactly the
		// hide that startBarTimer posted.
		@Override
		public void run() {
			hideControlBar();
		}
	};
	//=========================== Constructors =========================
	/**
	 * Constructor
	 * @param context
	 */
	public CameraBasicControlView(Context context) {
		super(context);
		// All three constructors go through initView, so the layout and listeners exist however
		// the view is created.
		initView(context, null);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public CameraBasicControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CameraBasicControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}


	//=========================== Methods =========================

	/**
	 * Init CameraView
	 * @param camera
	 * @param cameraList
	 * @param commandService
	 */
	public void linkCamera(final Camera camera, final List<Camera> cameraList, final CommandService commandService) {
		// Each call replaces the listeners set by an earlier call, so linking to another camera
		// rebinds all three buttons. Pressing snapshot restarts the hide timer, so the bar stays
		// up for five more seconds after the press.
		snapshotButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			
			@Override
			public void run() {
				startBarTimer();
				CommandIPCamera.takeSnapshot(commandService, BaseIdentifier.parse(camera));	
			}
		}));
		

		//Archive
		archiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the camera is passed here; the archive screen receives no camera list.
				Intent intent = new Intent();
				intent.setClass(getContext(), CameraArchivesActivity.class);
				intent.putExtra("Camera", camera);
				getContext().startActivity(intent);
			}
		});

		//Full screen
		fullscreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Camera" and "CameraList" are the keys CameraDetailActivity reads: it pages
				// through exactly these cameras and selects the pressed one with indexOf.
				Intent intent = new Intent();
				intent.setClass(getContext(), CameraDetailActivity.class);
				intent.putExtra("Camera", camera);
				intent.putExtra("CameraList", ListHelper.toArrayList(cameraList));
				getContext().startActivity(intent);
			}
		});

		cameraName.setText(camera.objectName);
	}

	/**
	 * Init the view
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context, AttributeSet attrs) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added as the only child, so this LinearLayout wraps the
		// whole tile layout.
		View view = inflater.inflate(R.layout.mobile_tablet_camera_basic_control, null);
		addView(view);

		// These lookups run on this view after addView, while the buttons below are looked up on
		// the inflated child; both searches reach the same descendants.
		cameraView = (CameraView) findViewById(R.id.camera_view);
		cameraName = (TextView) findViewById(R.id.camera_name);
		controlBar = findViewById(R.id.control_bar);
		snapshotButton = (Button) view.findViewById(R.id.snapshot_button);
		archiveButton = (Button) view.findViewById(R.id.gotoarchives_button);
		fullscreenButton = (Button) view.findViewById(R.id.gotofullscreen_button);


		//OnClick listener
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding also cancels the pending hide, so it does not fire on a bar that is
				// already hidden; showing arms a fresh countdown.
				if(controlBar.getVisibility() == View.VISIBLE){
					hideControlBar();
					stopBarTimer();
				}else{
					showControlBar();
					startBarTimer();
				}
			}
		});

		setGravity(Gravity.CENTER_HORIZONTAL);

		//Zoom listener
		gestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			// Reset at the start of each pinch, so one gesture triggers fullscreen at most once
			// even though onScale fires many times.
			private boolean fullscreenRequested;

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				fullscreenRequested = false;
				return super.onScaleBegin(detector);
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {

				//Scaling to full screen
				if(!fullscreenRequested && detector.getScaleFactor() > 1){
					fullscreenRequested = true;
					fullscreenButton.performClick();
				}

				return super.onScale(detector);
			}
		});

	}

	/**
	 * Return the camera view
	 * @return
	 */
	public CameraView getCameraView(){
		return cameraView;
	}

	/**
	 * Show the bottom bar
	 */
	private void showControlBar(){
		controlBar.setVisibility(View.VISIBLE);
		// Y moves from one bar height below (1, relative to self) to the resting place (0),
		// sliding the bar up over 250 ms. Visibility is set first so the animation is drawn.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(250);
		controlBar.startAnimation(anim);

	}

	/**
	 * Hide the bottom bar
	 */
	private void hideControlBar(){
		// Mirror of showControlBar: the bar slides from 0 down to one bar height.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		anim.setDuration(250);
		controlBar.startAnimation(anim);
		controlBar.setVisibility(View.GONE);
	}
	
	/**
	 * Start the timer to hide the bottom bar
	 */
	private void startBarTimer(){
		// Cancelling first keeps only one hide pending. For example, if the bar is shown at t=0
		// and snapshot is pressed at t=3 s, the bar hides at t=8 s, not at t=5 s.
		stopBarTimer();
		postDelayed(hideBarRunnable, HIDE_BAR_DELAY_MS);
	}
	
	/**
	 * Stop the timer to hide the bottom bar
	 */
	private void stopBarTimer(){
		removeCallbacks(hideBarRunnable);
	}

	/**
	 * Disable buttons
	 */
	public void disableButtons(){
		// The fullscreen button stays enabled, and so does the pinch gesture that triggers it.
		archiveButton.setEnabled(false);
		snapshotButton.setEnabled(false);
	}


	//=========================== Overrided Methods =========================

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector only observes the event; super still handles it, so the tap-to-toggle click
		// listener keeps working.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	//=========================== Getters & Setters =========================
	public void setArchiveButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button leaves no gap in the bar.
		if(visible){
			archiveButton.setVisibility(View.VISIBLE);
			
		}else{
			archiveButton.setVisibility(View.GONE);
			
		}
		
	}
}
