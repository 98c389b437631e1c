/*
 * Shows a filter panel for camera archives where the user picks a camera and a date range, and
 * passes the choice to the hosting activity. Dates default to the start of yesterday and the end
 * of today unless setFilter supplied them before onActivityCreated. Tapping a date label opens a
 * DatePickerFragment that edits this fragment's own Calendar objects in place. So the search
 * button hands the edited instances to CameraArchivesFilterCallback.onFilterChanged, while the
 * mask and close button call onLeaveFilter. If no camera was given, onManagerReady picks the first
 * camera of the ordered list. animateShow and animateHide rely on onViewCreated having found the
 * layout and mask views.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.tools.navigation.ChooseCameraAction;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.ChooseCameraFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CameraArchivesFilterFragment extends BindedDomoveaFragment {

	/**
	 * Set in onAttach by casting the host activity, so an activity that does not implement the
	 * interface fails there with a ClassCastException.
	 */
	private CameraArchivesFilterCallback callback;
	
    /**
     * Set by setFilter, by the camera popup, or by onManagerReady when still null; stays null if
     * the camera list is empty.
     */
    private Camera camera;
    /**
     * These instances are shared with DatePickerFragment, which mutates them on a valid pick, and
     * are the same objects sent to onFilterChanged.
     */
    private Calendar beginDate;
    private Calendar endDate;
    /**
     * Built in onActivityCreated and also read by DatePickerFragment to relabel a date after it is
     * set.
     */
    private DateFormat dateFormat;
    
    private View layout;
    private View mask;
    private TextView cameraName;
    
    public CameraArchivesFilterFragment() {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_tablet_camera_cameraarchivesfilterfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views slid and faded by animateShow and animateHide, which fail if called before
		// this method runs.
		layout = view.findViewById(R.id.layout);
		mask = view.findViewById(R.id.mask);
		
		// Tapping the dimmed area outside the panel leaves the filter just like the close button.
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onLeaveFilter();
			}
		});
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	final Locale local = ctx.getResources().getConfiguration().locale;
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG, local);
    	
        // Null checks keep dates passed in through setFilter. Example of the defaults at 14:30 on
        // the 10th: begin becomes the 9th at 00:00:00.000 and end the 10th at 23:59:59.999.
        if (beginDate == null) {
        	beginDate = Calendar.getInstance();
        	beginDate.add(Calendar.DATE, -1);
        	beginDate.set(Calendar.HOUR_OF_DAY, 0);
        	beginDate.set(Calendar.MINUTE, 0);
        	beginDate.set(Calendar.SECOND, 0);
        	beginDate.set(Calendar.MILLISECOND, 0);
        }
        if (endDate == null ) {
        	endDate = Calendar.getInstance();
        	endDate.set(Calendar.HOUR_OF_DAY, 23);
        	endDate.set(Calendar.MINUTE, 59);
        	endDate.set(Calendar.SECOND, 59);
        	endDate.set(Calendar.MILLISECOND, 999);
        }
        
        // The picker gets this label and beginDate, so a valid pick updates both without going
        // back through this fragment.
        final TextView fromTextView = (TextView) getView().findViewById(R.id.from_date);
        fromTextView.setText(dateFormat.format(beginDate.getTime()));
        fromTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDatePickerDialog(fromTextView, beginDate, true);
            }
		});
        
        final TextView toTextView = (TextView) getView().findViewById(R.id.to_date);
        toTextView.setText(dateFormat.format(endDate.getTime()));
        toTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDatePickerDialog(toTextView, endDate, false);
            }
		});
        
        final ImageButton searchButton = (ImageButton) getView().findViewById(R.id.search_button);
        searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current instances, not copies; camera can be null when no camera
				// exists.
				callback.onFilterChanged(camera, beginDate, endDate);
			}
		});
        final ImageButton closeButton = (ImageButton) getView().findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onLeaveFilter();
			}
		});
		
		cameraName = (TextView) getView().findViewById(R.id.camera_name);
        cameraName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// The chosen camera replaces the filter's camera and its name is shown at once;
		    	// the search button is still needed to apply it.
		    	ChooseCameraFragment newFragment = ChooseCameraFragment.newInstance();
		    	newFragment.setChooseCameraAction(new ChooseCameraAction() {
					@Override
					public void run(Camera camera) {
						CameraArchivesFilterFragment.this.camera = camera;
						cameraName.setText(camera.objectName);
					}
				});
		    	
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.add(newFragment, "cameraPopup").show(newFragment).commit();
			}
        });
        
        // Covers the case where onManagerReady ran before the view was built; onManagerReady
        // covers the reverse order.
        if (camera != null && cameraName != null) {
        	cameraName.setText(camera.objectName);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = (CameraArchivesFilterCallback) activity;
    }
    
    /**
     * Passes this fragment so the picker can read the opposite bound and the date format.
     */
    public void showDatePickerDialog(TextView textView, Calendar calendar, boolean isBeginDate) {
        DialogFragment newFragment = new DatePickerFragment(this, textView, calendar, isBeginDate);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }
    
    @Override
    protected void onManagerReady() {
		// The list is ordered before the first entry is taken, so the default camera is the first
		// in that order.
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final List<DataObject> cameraList = itemsService.getCameraList();
		DataObject.orderDataObjectList(cameraList);
		if (camera == null) {
			if (cameraList.size() > 0) {
				camera = (Camera) cameraList.get(0);
			}
		}
        // cameraName is null until onActivityCreated has run, which then sets the label itself.
        if (camera != null && cameraName != null) {
        	cameraName.setText(camera.objectName);
        }
    }

    /**
     * Stores the references as given. The dates only take effect if this runs before
     * onActivityCreated, and no label is updated here.
     */
    public void setFilter(Camera filterCamera, Calendar filterBeginDate,
			Calendar filterEndDate) {
		this.camera = filterCamera;
    	this.beginDate = filterBeginDate;
    	this.endDate = filterEndDate;
	}
	
    /**
     * Both animations last 300 ms. The listener sits only on the panel slide, so the caller learns
     * when the slide ends.
     */
    public void animateShow(AnimationListener listener) {
    	final Animation animLayout = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_top);
    	animLayout.setAnimationListener(listener);
    	animLayout.setDuration(300);
		layout.startAnimation(animLayout);
		
		final Animation animMask = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
		animMask.setDuration(300);
		mask.startAnimation(animMask);
	}
	
	/**
	 * Only animates; nothing here removes the fragment or changes view visibility.
	 */
	public void animateHide(AnimationListener listener) {
    	final Animation animLayout = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_top);
    	animLayout.setAnimationListener(listener);
    	animLayout.setDuration(300);
		layout.startAnimation(animLayout);
		
		final Animation animMask = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
		animMask.setDuration(300);
		mask.startAnimation(animMask);
	}
    
    /**
     * A public static class, as the support library adds no non-static fragment: it reads the
     * filter's beginDate, endDate and dateFormat when the dialog is used.
     */
    public static class DatePickerFragment extends DialogFragment
    							implements DatePickerDialog.OnDateSetListener {

    	private final CameraArchivesFilterFragment filter;
    	private final TextView textView;
    	/**
    	 * The filter's own beginDate or endDate instance, so onDateSet changes the filter's state
    	 * directly.
    	 */
    	private Calendar calendar;
    	private boolean isBeginDate;
    	
    	public DatePickerFragment(CameraArchivesFilterFragment filter, TextView textView, Calendar calendar, boolean isBeginDate) {
    		this.filter = filter;
    		this.textView = textView;
    		this.calendar = calendar;
    		this.isBeginDate = isBeginDate;
    	}
    	
    	/**
    	 * Used when the system re-creates the dialog; every field is empty, which onCreate handles
    	 * by dismissing.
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
            // Use the given date as the default date in the picker
            final int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, the same convention DatePickerDialog expects.
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            
            // setMaxDate and setMinDate only exist from Honeycomb on; on older systems the check
            // in onDateSet alone enforces the range.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            if (isBeginDate) {
	            	// Begin must be at least a day before end. Example: end on the 10th at
	            	// 23:59:59.999 gives a latest begin of the 9th at 23:59:59.999.
	            	final Calendar maxDate = (Calendar) filter.endDate.clone();
	            	maxDate.add(Calendar.DATE, -1);
	            	datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
	            } else {
	            	// Example: begin on the 9th at 00:00 gives an earliest end of the 10th at
	            	// 00:00, so an end on the 10th is allowed.
	            	final Calendar minDate = (Calendar) filter.beginDate.clone();
	            	minDate.add(Calendar.DATE, 1);
	            	datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
	            }
            }
            
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
        	// A clone tests the pick without touching the filter. set(year, month, day) keeps the
        	// time of day, so begin stays at 00:00 and end at 23:59:59.999.
        	final Calendar tmpCalendar = (Calendar) calendar.clone();
        	tmpCalendar.set(year, month, day);
        	
            if (isBeginDate) {
            	final Calendar maxDate = (Calendar) filter.endDate.clone();
            	maxDate.add(Calendar.DATE, -1);
            	// Example: with end on the 10th, a begin pick of the 10th at 00:00 is after the
            	// 9th at 23:59:59.999 and is rejected, while the 9th passes.
            	if (tmpCalendar.after(maxDate)) {
            		showErrorDialog();
            		return;
            	}
            	
            } else {
            	final Calendar minDate = (Calendar) filter.beginDate.clone();
            	minDate.add(Calendar.DATE, 1);
            	// Example: with begin on the 9th at 00:00, an end pick of the 9th at 23:59:59.999
            	// is before the 10th at 00:00 and is rejected.
            	if (tmpCalendar.before(minDate)) {
            		showErrorDialog();
            		return;
            	}
            }

        	// Only a pick that passed the check reaches the shared calendar; a rejected one leaves
        	// the previous date and label as they were.
        	calendar.set(year, month, day);
            final String dateText = filter.dateFormat.format(calendar.getTime());
            textView.setText(dateText);
        }

        /**
         * The alert cannot be cancelled by back or an outside tap, so it closes only through OK.
         */
        private void showErrorDialog() {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
	        dlgAlert.setMessage(R.string.datepicker_invalid_period_error);
	        dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialog.dismiss();
	        	}
	        });
	        dlgAlert.setCancelable(false);
	        final AlertDialog dialog = dlgAlert.create();
	        dialog.show();
		}
    }
    
}
