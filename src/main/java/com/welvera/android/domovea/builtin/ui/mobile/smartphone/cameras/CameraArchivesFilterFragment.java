/*
 * Lets the user choose a period and a camera, then opens CameraArchivesActivity with them as the
 * "Camera", "BeginDate" and "EndDate" extras. The period starts as yesterday from midnight to the
 * end of today. Each date label opens a DatePickerFragment that edits the shared Calendar fields
 * in place, keeping the begin day before the end day. When no camera was set by the hosting
 * activity, a selection line opens ChooseCameraFragment, and onManagerReady preselects the first
 * camera of the ordered list. The favorites shortcut is wired only when the settings ask for it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.CommandButtons;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.tools.navigation.ChooseCameraAction;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class CameraArchivesFilterFragment extends BindedDomoveaFragment {

	/**
	 * This is the locale date format from Android's settings. It is used for both date labels,
	 * including by DatePickerFragment.
	 */
	private DateFormat dateFormat;
	/**
	 * Both calendars are live values: the pickers change them in place, and the search button
	 * sends them as they are at click time.
	 */
	private Calendar beginDate;
	private Calendar endDate;

	private Camera camera;
	private TextView cameraName;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_smartphone_camera_cameraarchivesfilterfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dateFormat = android.text.format.DateFormat.getDateFormat(ctx);

		// Begin is yesterday at 00:00:00.000 and end below is today at 23:59:59.999, so the
		// default period covers two full days.
		beginDate = Calendar.getInstance();
		beginDate.add(Calendar.DATE, -1);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		beginDate.set(Calendar.MILLISECOND, 0);

		endDate = Calendar.getInstance();
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);
		endDate.set(Calendar.MILLISECOND, 999);

		// The listener passes beginDate itself, not a copy, so a picked date changes the field the
		// search button reads.
		final TextView fromTextView = (TextView) getView().findViewById(R.id.from_date);
		fromTextView.setText(dateFormat.format(beginDate.getTime()));
		fromTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(fromTextView, beginDate, true);
			}
		});

		final TextView toTextView = (TextView) getView().findViewById(R.id.to_date);
		toTextView.setText(dateFormat.format(endDate.getTime()));
		toTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(toTextView, endDate, false);
			}
		});

		ImageButton searchButton = (ImageButton) getView().findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three extras are read back under these keys in
				// CameraArchivesActivity.onCreate. The Calendars travel as Serializable.
				Intent intent = new Intent();
			    intent.setClass(CameraArchivesFilterFragment.this.getActivity(), CameraArchivesActivity.class);
			    
			    intent.putExtra("Camera", CameraArchivesFilterFragment.this.camera);
			    intent.putExtra("BeginDate", CameraArchivesFilterFragment.this.beginDate);
			    intent.putExtra("EndDate", CameraArchivesFilterFragment.this.endDate);
			    
			    CameraArchivesFilterFragment.this.startActivity(intent);
			}
		});

		// Show the camera selection line only if no camera was given
		View cameraLine = this.getView().findViewById(R.id.camera_line);

		// This test sees only a camera given through setCamera. A camera picked later by
		// onManagerReady or by the chooser does not change which branch ran.
		if(camera == null) {
			cameraLine.setVisibility(View.VISIBLE);

			this.cameraName = (TextView) this.getView().findViewById(R.id.camera_name);

			this.cameraName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					ChooseCameraFragment newFragment = ChooseCameraFragment.newInstance();

					// The callback replaces the chosen camera and its label, so the search button
					// then sends this camera.
					newFragment.setChooseCameraAction( new ChooseCameraAction() {
						@Override
						public void run(Camera camera) {
							CameraArchivesFilterFragment.this.camera = camera;
							CameraArchivesFilterFragment.this.cameraName.setText(camera.objectName);
						}
					});

					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					// The chooser is added with no tag and no back stack entry, into the view that
					// has the filter fragment's id.
					ft.add(R.id.camera_archives_filter_fragment, newFragment);
					ft.show(newFragment);
					ft.commit();
				}
			});

		} else {
			// INVISIBLE keeps the line's space in the layout, unlike GONE.
			cameraLine.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * calendar is the field to edit in place, and isBeginDate picks which bound is enforced
	 * against the other field.
	 */
	public void showDatePickerDialog(TextView textView, Calendar calendar, boolean isBeginDate) {
		DialogFragment newFragment = new DatePickerFragment(this, textView, calendar, isBeginDate);
		newFragment.show(this.getActivity().getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Edits one of the two period Calendars in place. The rule kept is that the begin day is
	 * strictly before the end day. For example, an end on the 10th allows a begin up to the 9th.
	 * A public static class, as the support library adds no inner fragment.
	 */
	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		/**
		 * These hold live references to the filter, its label and one of its Calendars. They are
		 * null when the system re-creates the dialog through the no-argument constructor.
		 */
		private final CameraArchivesFilterFragment filter;
		private final TextView textView;
		private Calendar calendar;
		private boolean isBeginDate;

		public DatePickerFragment(CameraArchivesFilterFragment filter, TextView textView, Calendar calendar, boolean isBeginDate) {
			this.filter = filter;
			this.textView = textView;
			this.calendar = calendar;
			this.isBeginDate = isBeginDate;
		}

		/**
		 * The system uses this constructor to re-create the fragment. It leaves every field empty,
		 * and onCreate handles that case.
		 */
		public DatePickerFragment() {
			this(null, null, null, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Re-created by the system, it has no filter to edit: it closes.
			if (filter == null) {
				dismiss();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the date of the given calendar as the default date in the picker
			int year = calendar.get(Calendar.YEAR);
			// Calendar months run from 0 to 11, the same range DatePickerDialog expects, so no
			// shift is needed.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

			// API 11 and higher : set date limitation in date picker dialog
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if(this.isBeginDate) {
					// For example, with the end date on the 10th at 23:59:59.999, the latest
					// selectable begin is the 9th at that same time.
					Calendar maxDate = (Calendar) filter.endDate.clone();
					maxDate.add(Calendar.DATE, -1);
					datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
				} else {
					// For example, with the begin date on the 8th at 00:00, the earliest
					// selectable end is the 9th at 00:00.
					Calendar minDate = (Calendar) filter.beginDate.clone();
					minDate.add(Calendar.DATE, 1);
					datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
				}
			}

			return datePickerDialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// The clone keeps the edited calendar's time of day (00:00 for begin, 23:59:59.999 for
			// end). So a begin on the day before the end, or an end on the day after the begin,
			// passes the check below.
			Calendar tmpCalendar = (Calendar) calendar.clone();
			// Only the year, month and day change; the time fields stay as they were.
			tmpCalendar.set(year, month, day);

			// Reject dates outside the allowed period
			if(this.isBeginDate) {
				Calendar maxDate = (Calendar) filter.endDate.clone();
				maxDate.add(Calendar.DATE, -1);
				if(tmpCalendar.after(maxDate)) {
					showErrorDialog();
					return;
				}
			} else {
				Calendar minDate = (Calendar) filter.beginDate.clone();
				minDate.add(Calendar.DATE, 1);
				if(tmpCalendar.before(minDate)) {
					showErrorDialog();
					return;
				}
			}

			// The shared calendar is written only after validation, so the other picker's bound
			// and the search extras see the new day.
			calendar.set(year, month, day);

			// The label uses the filter's format, the same one used for the initial text.
			String dateText = filter.dateFormat.format(calendar.getTime());
			this.textView.setText(dateText);
		}

		/**
		 * The dialog cannot be cancelled, so only OK closes it, and the user must reopen the
		 * picker to choose again.
		 */
		private void showErrorDialog() {
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(R.string.datepicker_invalid_period_error);
			dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlgAlert.setCancelable(false);
			dlgAlert.create().show();
		}
	}

	/**
	 * Wires the favorites shortcut when enabled. When no camera is set, it preselects the first
	 * camera of the ordered list, but only if the selection line set cameraName.
	 */
	@Override
	protected void onManagerReady() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		if(settingsService.showFavoritesShortcut()) {
			CommandButtons commmandButtons = (CommandButtons) this.getView().findViewById(R.id.command_buttons);
			commmandButtons.setFavoriteAction(this.goToFavoritesAction);
		}

		if(camera == null) {
			List<DataObject> cameraList = itemsService.getCameraList();
			DataObject.orderDataObjectList(cameraList);
			// An empty list leaves camera null and the label untouched.
			if(cameraList.size() > 0 && cameraName != null) {
				// The cast requires every item from getCameraList to be a Camera.
				this.camera = (Camera) cameraList.get(0);
				this.cameraName.setText(camera.objectName);
			}
		}

	}

	/**
	 * Call this before onActivityCreated for the value to decide whether the camera line is shown.
	 * Later calls only change what the search button sends.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
}
