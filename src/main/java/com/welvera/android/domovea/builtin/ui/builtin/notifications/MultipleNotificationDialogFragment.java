/*
 * Tells the user how many notifications are waiting and offers to open the notifications list. The
 * count comes from the arguments bundle in onCreate and is formatted into the message with
 * MessageFormat. setCounter lets the owner update the shown count while the dialog is open, or
 * dismiss it when the count drops to zero. Yes dismisses and then navigates to the list; No and
 * the close button only dismiss.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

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

import java.text.MessageFormat;

public class MultipleNotificationDialogFragment extends DialogDomoveaFragment {

	private TextView titleTextView;
	private TextView messageTextView;
	private ImageButton closeButton;

	private Button buttonA;
	private Button buttonB;

	/** Intent key for the notification count */
	public static final String EXTRA_COUNT = "Count";

	/**
	 * Creates the fragment with the notification count
	 * @param count the number of notifications
	 * @return the fragment
	 */
	public static final MultipleNotificationDialogFragment newInstance(final int count){
		MultipleNotificationDialogFragment fragment = new MultipleNotificationDialogFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_COUNT, count);
		fragment.setArguments(args);
		return fragment;
	}
	/** Default constructor */
	public MultipleNotificationDialogFragment(){
		setCancelable(true);
	}

	@Override
    public void onCreate(final Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		// Removes the dialog title, keeping whatever theme is already set.
		setStyle(STYLE_NO_TITLE, getTheme());
		Bundle b = getArguments();
		if (b == null) {
			throw new IllegalStateException("MultipleNotificationDialogFragment no arguments found");
		}
		// A count is required; the only way to supply one is newInstance.
		if (!b.containsKey(EXTRA_COUNT)) {
			throw new IllegalStateException("MultipleNotificationDialogFragment need a count number");
		}
		this.count = b.getInt(EXTRA_COUNT);
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState){
		// A transparent window background lets the layout draw its own frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return inflater.inflate(R.layout.builtin_notifications_multiple_notification_dialog, null);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState){
		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);

	}

	@Override
	protected void onManagerReady(){
		titleTextView.setText(R.string.builtin_notifications_title);
		messageTextView.setText(getMessage());
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		buttonA.setText(R.string.builtin_popup_yes);
		buttonA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The dialog is dismissed before navigating, so it does not remain over the list
				// screen.
				dismiss();
				intentHelper.goToActivity(NotificationsListActivity.class);
			}
		});
		buttonA.setVisibility(View.VISIBLE);
		buttonB.setText(R.string.builtin_popup_no);
		buttonB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		buttonB.setVisibility(View.VISIBLE);
	}

	private int count;


	/**
	 * A size of zero dismisses the dialog if it is visible and leaves count unchanged; any other
	 * value replaces count and rewrites the message. Call it only after onViewCreated, because it
	 * writes to messageTextView.
	 */
	public void setCounter(final int size){
		if(size == 0){
			if(isVisible()){
				dismiss();
			}
		}else{
			count=size;
			messageTextView.setText(getMessage());
		}
	}

	private String getMessage() {
		// count is argument 0 of the format string; MessageFormat formats it as a number with
		// locale grouping, so 1200 appears as 1,200 in an English locale.
		return MessageFormat.format(getString(R.string.builtin_go_to_notifications_message), count);
	}
}
