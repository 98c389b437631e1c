/*
 * Shows a popup with a notification count and three buttons: a close button and Cancel, which both
 * dismiss it, and a button that opens the notification list. The count arrives through newInstance
 * and later through setCounter, and getMessage joins it with two message parts loaded in onCreate.
 * onViewCreated binds the views and onManagerReady fills them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;

public class MultipleNotificationDialogFragment extends DialogDomoveaFragment {

	/**
	 * Mirrors the Count argument; setCounter updates both.
	 */
	private int count;
	
	// views
	private TextView titleTextView;
	private TextView messageTextView;
	private ImageButton closeButton;
	private Button buttonA;
	private Button buttonB;
	private String part1Msg;
	private String part2Msg;

	/**
	 * Stored in the arguments so a recreated fragment still has the count.
	 */
	public static final MultipleNotificationDialogFragment newInstance(int count) {
		MultipleNotificationDialogFragment f = new MultipleNotificationDialogFragment();

		Bundle args = new Bundle();
		args.putInt("Count", count);
		f.setArguments(args);

		return f;
	}

	/**
	 * Not cancelable, so back presses and outside touches do not close it.
	 */
	public MultipleNotificationDialogFragment() {
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the current theme and only drops the title bar; this must run before the dialog is
		// created.
		setStyle(STYLE_NO_TITLE, getTheme());

		Bundle b = getArguments();
		if (b == null) {
			throw new IllegalStateException("MultipleNotificationDialogFragment no arguments found");
		}
		if (!b.containsKey("Count")) {
			throw new IllegalStateException("MultipleNotificationDialogFragment need a count number");
		}

		count = b.getInt("Count");
		
		// Loaded once here; getMessage, called from onManagerReady and setCounter, needs both.
		part1Msg = getString(R.string.notifications_several_message_part_1);
		part2Msg = getString(R.string.notifications_several_message_part_2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable ( new ColorDrawable(android.graphics.Color.TRANSPARENT) ); 
		return inflater.inflate(R.layout.mobile_common_notification_dialog, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);
	}

	/**
	 * Relies on onViewCreated having bound all views.
	 */
	@Override
	protected void onManagerReady() {		
		titleTextView.setText(R.string.notifications_title_key);
		
		messageTextView.setText(getMessage());
    
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// button a is default = cancel
    	buttonA.setText(R.string.cancel_key);
    	buttonA.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			dismiss();
    		}
    	});
    	buttonA.setVisibility(View.VISIBLE);
    	
    	// button b is go to notification list
    	buttonB.setText(R.string.notifications_several_validate);
    	buttonB.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Closes the popup before opening the list: the tablet's list popup, or the
    			// smartphone's list screen.
    			android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
    			// The manager is read before dismiss(), because the tablet popup is still shown
    			// through it after this fragment is removed.
    			dismiss();
    			if (getResources().getBoolean(R.bool.isTablet)) {
    				com.welvera.android.domovea.builtin.ui.mobile.tablet.notifications.NotificationsWrapperFragment.newInstance(false).show(fragmentManager, "notificationsPopup");
    			} else {
    				intentHelper.goToActivity(NotificationListActivity.class);
    			}
    		}
    	});
    	buttonB.setVisibility(View.VISIBLE);    	
	}
	
	/**
	 * A size of 0 closes the popup if it is shown. Any other value, including a negative one,
	 * replaces the count, its argument and the message text. The views must already be bound,
	 * since messageTextView is used directly.
	 */
	public void setCounter(int size) {
		if (size == 0) {
			if (isVisible()) {
				dismiss();
			}
		}
		else {
			this.count = size;
			getArguments().putInt("Count", size);
			messageTextView.setText(getMessage());
		}		
	}
	
	/**
	 * For count 3, returns part 1, a space, 3, a space and part 2.
	 */
	private String getMessage() {
		return part1Msg + " " + count + " " + part2Msg;
	}

}
