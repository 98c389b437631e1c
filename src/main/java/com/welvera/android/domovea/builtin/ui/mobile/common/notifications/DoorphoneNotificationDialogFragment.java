/*
 * Shows a doorphone call notification, either as a popup or as a full-screen page, with live
 * camera video, command buttons and an auto-close timer. onCreate reads the arguments set by
 * newInstance and onViewCreated binds the views. onManagerReady then finds the camera from the
 * notification's URN, registers one status listener that the video and all command builders share,
 * and builds the buttons. See and Ignore mark the notification validated and close the dialog,
 * while the timer armed at the end of onManagerReady closes it without validating after the
 * camera's jump delay.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.DoorphoneLightCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DoorphoneNotificationDialogFragment extends DialogDomoveaFragment {

	/**
	 * Read from the arguments in onCreate; its cameraUrn must be non-empty or onManagerReady
	 * throws.
	 */
	private Notification notification;
	/**
	 * True gives a framed popup that opens the tablet camera screen on See; false gives a
	 * frameless full-screen page using AppTheme that opens the smartphone camera screen.
	 */
	private boolean dialogStyle;
	private NotificationService notificationService;
	/**
	 * Set in onManagerReady and null until then, which is why onResume only rearms the timer once
	 * it is set.
	 */
	private Camera camera;
	/**
	 * Created in onCreate, so it is bound to the main thread's looper; it runs the auto-close
	 * task.
	 */
	private Handler handler;

	// views
	private ImageButton closeButton;
	private CameraView cameraView;
	private View commandPart;
	private View linkedCommandPart;

	/**
	 * Kept as a field so onDestroy can clean up the video setup started in onManagerReady.
	 */
	private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

	/**
	 * Packs both values into the fragment arguments so they survive fragment recreation, which
	 * goes through the no-argument constructor.
	 */
	public static final DoorphoneNotificationDialogFragment newInstance( Notification notification, boolean dialogStyle ) {
		DoorphoneNotificationDialogFragment f = new DoorphoneNotificationDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable( "Notification", notification );
		args.putBoolean( "DialogStyle", dialogStyle );
		f.setArguments( args );

		return f;
	}

	/**
	 * Not cancelable, so back presses and outside touches do not close it; only the close button,
	 * See, Ignore and the timer do.
	 */
	public DoorphoneNotificationDialogFragment() {
		setCancelable( false );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		handler = new Handler();

		Bundle b = getArguments();
		if ( b == null ) {
			throw new IllegalStateException( "DoorphoneNotificationDialogFragment no arguments found" );
		}
		if ( !b.containsKey( "Notification" ) ) {
			throw new IllegalStateException( "DoorphoneNotificationDialogFragment need an Intent with a Notification" );
		}

		notification = b.getParcelable( "Notification" );

		// A missing DialogStyle key reads as false, which gives the full-screen style.
		dialogStyle = b.getBoolean( "DialogStyle" );

		// setStyle must run here, before the dialog is created, to take effect.
		if ( !dialogStyle ) {
			setStyle( STYLE_NO_FRAME, R.style.AppTheme );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.mobile_common_notification_doorphone_dialog, null );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		// Popup mode only: drops the title bar and makes the window transparent so the layout's
		// own background shows.
		if ( dialogStyle ) {
			getDialog().requestWindowFeature( Window.FEATURE_NO_TITLE );
			getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( android.graphics.Color.TRANSPARENT ) );
		}

		closeButton = (ImageButton) view.findViewById( R.id.close_button );
		cameraView = (CameraView) view.findViewById( R.id.camera_view );
		// Inflated here so onManagerReady can show or hide the light part; the main command stub
		// is inflated later, once the button count is known.
		linkedCommandPart = DoorphoneLightCommandViewBuilder.inflate( (ViewStub) view.findViewById( R.id.linked_command_part ) );
	}

	/**
	 * Relies on onViewCreated having bound closeButton, cameraView and linkedCommandPart, and on
	 * the arguments read in onCreate.
	 */
	@Override
	protected void onManagerReady() {
		notificationService = manager.getBusinessService( NotificationService.class );

		closeButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				dismiss();
			}
		} );

		// init camera
		if ( notification.cameraUrn == null || notification.cameraUrn.length() == 0 ) {
			throw new IllegalStateException( "No camera urn defined for the doorphone notification" );
		}

		ItemsService itemsService = manager.getBusinessService( ItemsService.class );
		camera = itemsService.getCameraByUrn( notification.cameraUrn );

		// connect to status
		StatusService statusService = manager.getBusinessService( StatusService.class );
		// Status ids to watch: the linked light first when the camera has one, then the camera
		// itself; one listener covers both.
		List<BaseIdentifier> listenedIds = new ArrayList<BaseIdentifier>();

		CameraTools cameraTools = new CameraTools( itemsService );
		Device linkedLightDevice = cameraTools.getLinkedLightDevice( camera );
		if ( linkedLightDevice != null ) {
			listenedIds.add( BaseIdentifier.parse( linkedLightDevice ) );
		}
		listenedIds.add( BaseIdentifier.parse( camera ) );

		// This single listener goes to the video setup and to both command builders, so they all
		// update from the same status subset.
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl( listenedIds, statusService );
		registerStatusListener( statusListener, statusService );

		// init cameraview
		DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService( DoorphoneSIPClientService.class );
		// Runs asynchronously, so the video may start after the buttons below are already built.
		cameraViewInitAsyncTask.execute( new CameraViewInitAsyncTask.CameraInitArgs( camera, cameraView, doorphoneSIPClientService, statusService, statusListener ) );

		// init command part

		final CommandService commandService = manager.getBusinessService( CommandService.class );

		final Device linkedPulseDevice = cameraTools.getLinkedPulseDevice( camera );

		// Three button slots when a pulse device is linked (Open, See, Ignore), otherwise two
		// (See, Ignore).
		commandPart = ButtonCommandViewBuilder.inflate( (ViewStub) getView().findViewById( R.id.command_part ), linkedPulseDevice != null ? 3 : 2 );
		ResourceService resourceService = manager.getBusinessService( ResourceService.class );
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder( getResources(), statusService, resourceService, statusListener, camera );
		if ( linkedPulseDevice != null ) {
			commandViewBuilder.addCommand( com.welvera.android.domovea.builtin.R.drawable.buttons_doorphone_b_notif_dp_open, R.string.doorphone_open_key, new Runnable() {
				@Override
				public void run() {
					CommandPulseButton.pulse( commandService, BaseIdentifier.parse( linkedPulseDevice ) );
				}
			} );
		}
		// Shadows the handler field. The button runnables post dismiss through it so the dialog
		// closes after the click handling returns, and isVisible() skips a dialog that is already
		// closed, for example by the timer.
		final Handler handler = new Handler();
		commandViewBuilder.addCommand( com.welvera.android.domovea.builtin.R.drawable.buttons_doorphone_b_notif_dp_seecamera, R.string.doorphone_see_key, new Runnable() {
			@Override
			public void run() {
				handler.post( new Runnable() {
					public void run() {
						if ( isVisible() ) {
							dismiss();
						}
					}
				} );

				// this is the see button

				if ( dialogStyle ) {
					// Popup style opens the tablet camera detail screen and full-screen style
					// opens the smartphone one; both receive the camera under the Camera extra.
					Intent intent = new Intent();
					intent.setClass( ctx, CameraDetailActivity.class );
					intent.putExtra( "Camera", camera );
					ctx.startActivity( intent );
				} else {
					Intent intent = new Intent();
					intent.setClass( ctx, com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraDetailActivity.class );
					intent.putExtra( "Camera", camera );
					ctx.startActivity( intent );
				}

				// Only See and Ignore validate the notification; the close button and the timer
				// dismiss without it.
				notificationService.setValidated( notification );
			}
		} );
		commandViewBuilder.addCommand( com.welvera.android.domovea.builtin.R.drawable.buttons_doorphone_b_notif_dp_ignore, R.string.doorphone_ignore_key, new Runnable() {
			@Override
			public void run() {
				handler.post( new Runnable() {
					public void run() {
						if ( isVisible() ) {
							dismiss();
						}
					}
				} );

				// this is the ignore button

				notificationService.setValidated( notification );
			}
		} );

		// Renders the buttons added above into the stub inflated with the matching slot count.
		commandViewBuilder.render( commandPart, true );

		// linked light command part

		if ( linkedLightDevice != null ) {

			// Built only when a light is linked; its Off and On buttons send switch commands to
			// that light.
			DoorphoneLightCommandViewBuilder commandViewBuilder2 = new DoorphoneLightCommandViewBuilder( imageWorker, getResources(), statusService, resourceService, statusListener, linkedLightDevice );
			commandViewBuilder2.addCommand( R.drawable.stateindication_b_off, R.string.turn_off_key, new Runnable() {
				@Override
				public void run() {
					CommandService commandService = manager.getBusinessService( CommandService.class );
					CommandBinaryLight.switchOff( commandService, BaseIdentifier.parse( linkedLightDevice ) );
				}
			} );
			commandViewBuilder2.addCommand( R.drawable.stateindication_b_on, R.string.turn_on_key, new Runnable() {
				@Override
				public void run() {
					CommandService commandService = manager.getBusinessService( CommandService.class );
					CommandBinaryLight.switchOn( commandService, BaseIdentifier.parse( linkedLightDevice ) );
				}
			} );

			commandViewBuilder2.render( linkedCommandPart, true );

			linkedCommandPart.setVisibility( View.VISIBLE );
		} else {
			linkedCommandPart.setVisibility( View.GONE );
		}

		// start timer
		startTimer();
	}

	@Override
	public void onResume() {
		cameraView.resumePlayback();
		// stopTimer first clears any pending close, so resuming never leaves two queued and the
		// full delay counts again from now. Video resumes even before the camera is known, but
		// startTimer reads the camera's delay.
		if ( camera != null ) {
			stopTimer();
			startTimer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cancels the pending auto-close. It is armed again in onResume once the camera is known.
		stopTimer();

		cameraView.pausePlayback();
	}

	@Override
	public void onDestroy() {
		// Releases the video and cleans up the init task; the pending close was already removed in
		// onPause, which runs before onDestroy.
		cameraView.destroy();
		cameraViewInitAsyncTask.clean();
		super.onDestroy();
	}

	// utils

	private void startTimer() {
		// Posts the close task after the camera's jump delay; with 30000 ms the dialog closes 30 s
		// later unless onPause removes it first. camera must be set, or this throws a
		// NullPointerException.
		handler.postDelayed( closeNotificationTask, camera.getJumpDelayInMS() );
	}

	private void stopTimer() {
		handler.removeCallbacks( closeNotificationTask );
	}

	/**
	 * Dismisses without validating the notification.
	 */
	private Runnable closeNotificationTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
}
