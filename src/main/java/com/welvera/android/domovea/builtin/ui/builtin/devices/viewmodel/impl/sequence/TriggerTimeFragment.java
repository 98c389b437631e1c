/*
 * Shows a dialog panel anchored at the top right for editing a trigger time. The value is either a
 * clock time or, once an ephemeride mode is chosen, a signed offset in minutes. newInstance packs
 * the initial time, mode ordinal and offset into arguments, and onCreateDialog unpacks them into
 * time, originalTime, ephemerideMode and minuteValue. onViewCreated binds the views and
 * onManagerReady wires the buttons; plus and minus presses go through add, then refreshDisplay
 * redraws the text and enables or disables the buttons. Apply runs the caller's onSaveAction,
 * after which the caller reads getDate, getEphemerideMode and getMinuteValue.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerEphemerideModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class TriggerTimeFragment extends DialogDomoveaFragment {
  /**
   * Passed with AUTO_INCREMENT_DELAY_MS to the AutoFireOnTouchListener of each plus and minus
   * button, so holding a button repeats its step.
   */
  private static final int INITIAL_AUTO_INCREMENT_DELAY_MS = 300;
  private static final int AUTO_INCREMENT_DELAY_MS = 80;

  private DomoImageButton closeButton;
  private DomoButton applyButton;
  private DomoButton cancelButton;
  private TextView timeTextView;
  private DomoImageButton hourPlusButton;
  private DomoImageButton hourMinusButton;
  private DomoImageButton minutePlusButton;
  private DomoImageButton minuteMinusButton;
  private TextView offsetTextView;
  /**
   * Working clock time that the buttons change in clock mode; getDate uses only its hour and
   * minute.
   */
  private Calendar time;
  /**
   * Base date for getDate: the initial time, or the moment the dialog was created when no initial
   * time was given.
   */
  private Calendar originalTime;
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private TriggerEphemerideModeEnum ephemerideMode;
  private DropDownButton modeButton;
  /**
   * Mode picker panel, kept so changeCurrentMode can close it once a mode is picked.
   */
  private RightListPanelContextFragment languageFragment;
  /**
   * Offset in minutes, used while a mode is set; negative values are shown with a leading minus.
   */
  private int minuteValue;
  /**
   * Run by sendResult when Apply is pressed; while it is null, Apply only closes the dialog.
   */
  private Runnable onSaveAction;

  /**
   * A null initialTime or null mode leaves its key out of the arguments, and onCreateDialog then
   * uses midnight today or clock mode. The mode travels as its ordinal.
   */
  public static TriggerTimeFragment newInstance(Long initialTime, TriggerEphemerideModeEnum ephemerideMode, int minutesValue) {
    TriggerTimeFragment fragment = new TriggerTimeFragment();
    Bundle args = new Bundle();
    if(initialTime != null) {
      args.putLong("InitialTime", initialTime);
    }
    if(ephemerideMode != null) {
      args.putInt("Ephemeride", ephemerideMode.ordinal());
    }
    args.putInt("MinuteValue", minutesValue);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    Bundle b = getArguments();
    // Arguments are required, so the fragment has to be built through newInstance.
    if(b == null) {
      throw new IllegalStateException("TriggerTimeFragment no arguments found");
    }
    if(b.containsKey("InitialTime")) {
      time = Calendar.getInstance();
      time.setTimeInMillis(b.getLong("InitialTime"));
      originalTime = (Calendar) time.clone();
    } else {
      // Without an initial time, originalTime keeps the current date while the shown time starts
      // at 00:00:00; getDate later overwrites only hour and minute of originalTime.
      time = Calendar.getInstance();
      originalTime = (Calendar) time.clone();
      time.set(Calendar.HOUR_OF_DAY, 0);
      time.set(Calendar.MINUTE, 0);
      time.set(Calendar.SECOND, 0);
    }
    if(b.containsKey("Ephemeride")) {
      ephemerideMode = TriggerEphemerideModeEnum.parse(b.getInt("Ephemeride"));
    } else {
      ephemerideMode = null;
    }
    minuteValue = b.getInt("MinuteValue", 0);

    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

    // Anchors the window to the top right corner, to match the right-panel window animation set
    // below.
    lp.gravity = Gravity.TOP | Gravity.RIGHT;
    window.setAttributes(lp);
    dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.builtin_devices_viewmodel_impl_sequence_timefragment, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Drops the title and makes the window background transparent, so only the inflated panel is
    // drawn.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
    applyButton = (DomoButton) view.findViewById(R.id.apply_button);
    cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);
    timeTextView = (TextView) view.findViewById(R.id.time);
    offsetTextView = (TextView) view.findViewById(R.id.offset);
    hourPlusButton = (DomoImageButton) view.findViewById(R.id.hour_plus_button);
    hourMinusButton = (DomoImageButton) view.findViewById(R.id.hour_minus_button);
    minutePlusButton = (DomoImageButton) view.findViewById(R.id.minute_plus_button);
    minuteMinusButton = (DomoImageButton) view.findViewById(R.id.minute_minus_button);
    modeButton = (DropDownButton) view.findViewById(R.id.mode_button);
    // Taps on the area left of the panel close it; setting a null listener on the right part still
    // marks that view clickable, so taps inside the panel are consumed by it.
    view.findViewById(R.id.left_part).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        TriggerTimeFragment.this.dismiss();
      }
    });
    view.findViewById(R.id.right_part).setOnClickListener(null);
  }

  @Override
  protected void onManagerReady() {
    // Runs after the arguments are read and the views are bound, so it can fill the views from the
    // time, mode and offset state.
    if(ephemerideMode != null) {
      offsetTextView.setVisibility(View.VISIBLE);
    } else {
      offsetTextView.setVisibility(View.INVISIBLE);
    }
    // parse is given the mode even when it is null, so clock mode also gets a label.
    modeButton.setText(getString(EphemerideModeWrapperEnum.parse(ephemerideMode).labelId));
    modeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Lists every mode wrapper without icons; the onItemClick override does nothing, and a
        // choice arrives through onSelectedItem and changeCurrentMode.
        RightListViewAdapter<EphemerideModeWrapperEnum> adapter = new RightListViewAdapter<EphemerideModeWrapperEnum>(getActivity().getApplicationContext(), Arrays.asList(EphemerideModeWrapperEnum.values())) {
          @Override
          protected Integer getImageRessource(EphemerideModeWrapperEnum object) {
            return null;
          }

          @Override
          protected String format(EphemerideModeWrapperEnum object) {
            return TriggerTimeFragment.this.getString(object.labelId);
          }

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

          }

          @Override
          protected void onSelectedItem(EphemerideModeWrapperEnum item) {
            changeCurrentMode(item);
          }

        };
        adapter.setSelectedItem(EphemerideModeWrapperEnum.parse(ephemerideMode));
        languageFragment = RightListPanelContextFragment.newInstance(adapter);
        languageFragment.show(getFragmentManager(), "EphemerideFragment");
      }
    });

    timeTextView.setText(timeFormat.format(time.getTime()));

    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // The caller's action runs before dismiss, so it can still read this dialog's values through
    // the getters.
    applyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        sendResult();
        dismiss();
      }
    });
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // Replaces the clock text set above with the offset when a mode is set, and sets the button
    // states before the touch listeners can fire.
    refreshDisplay();
    // Each step returns the button's enabled state as refreshDisplay left it, as the answer to
    // whether repeating is still needed; in clock mode the buttons always stay enabled.
    hourPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
      @Override
      public boolean runAndGetNeedRepeating() {
        add(1, Calendar.HOUR);
        return hourPlusButton.isEnabled();
      }
    }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
    hourMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
      @Override
      public boolean runAndGetNeedRepeating() {
        add(-1, Calendar.HOUR);
        return hourMinusButton.isEnabled();
      }
    }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
    minutePlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
      @Override
      public boolean runAndGetNeedRepeating() {
        add(1, Calendar.MINUTE);
        return minutePlusButton.isEnabled();
      }
    }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
    minuteMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
      @Override
      public boolean runAndGetNeedRepeating() {
        add(-1, Calendar.MINUTE);
        return minuteMinusButton.isEnabled();
      }
    }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

  }

  /**
   * Switching mode keeps both the clock time and the offset; refreshDisplay decides which one is
   * shown and which limits apply.
   */
  private void changeCurrentMode(EphemerideModeWrapperEnum item) {
    ephemerideMode = item.ephemerideMode;
    languageFragment.dismiss();
    if(ephemerideMode != null) {
      offsetTextView.setVisibility(View.VISIBLE);
    } else {
      offsetTextView.setVisibility(View.INVISIBLE);
    }
    modeButton.setText(getString(item.labelId));
    refreshDisplay();
  }

  /**
   * Returns a shifted copy and leaves originalDate as it was.
   */
  private Calendar cloneAndAdd(Calendar originalDate, int number, int field) {
    Calendar newCalendar = (Calendar) originalDate.clone();
    newCalendar.add(field, number);
    return newCalendar;
  }

  // In ephemeride mode the offset in minutes is changed instead of the time
  private void add(int number, int field) {
    // Calendar.add carries over into the day, e.g. 23:30 plus one hour becomes 00:30 of the next
    // day; only HH:mm is shown and getDate copies only hour and minute, so the day change is lost.
    if(ephemerideMode == null) {
      time.add(field, number);
    } else {
      // An hour step moves the offset by 60 minutes, e.g. 30 plus one hour gives 90.
      if(field == Calendar.HOUR) {
        minuteValue += number * 60;
      } else {
        minuteValue += number;
      }
    }
    refreshDisplay();
  }

  private void refreshDisplay() {
    if(ephemerideMode == null) {
      timeTextView.setText(timeFormat.format(time.getTime()));
      minutePlusButton.setEnabled(true);
      minuteMinusButton.setEnabled(true);
      hourPlusButton.setEnabled(true);
      hourMinusButton.setEnabled(true);
    } else {
      // Hours come from the absolute value and minutes from the absolute remainder, e.g. -75 gives
      // -01:15 and 90 gives +01:30.
      timeTextView.setText(String.format("%s%02d:%02d", minuteValue < 0 ? "-" : "+", Math.abs(minuteValue) / 60, Math.abs(minuteValue % 60)));
      // Minute buttons stay enabled while the offset is within ±359 and hour buttons while it is
      // within ±300, e.g. at 290 hour plus is enabled, one press gives 350, and that disables it.
      minutePlusButton.setEnabled(minuteValue < 359);
      minuteMinusButton.setEnabled(minuteValue > -359);
      hourPlusButton.setEnabled(minuteValue < 5 * 60);
      hourMinusButton.setEnabled(minuteValue > -5 * 60);
    }
  }

  private void sendResult() {
    if(onSaveAction != null) {
      onSaveAction.run();
    }
  }

  /**
   * Writes the edited hour and minute into originalTime and returns that same object, so the date
   * comes from the initial time and each call returns the same instance.
   */
  public Calendar getDate() {
    originalTime.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
    originalTime.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
    return originalTime;
  }

  public TriggerEphemerideModeEnum getEphemerideMode() {
    return ephemerideMode;
  }

  public int getMinuteValue() {
    return minuteValue;
  }

  public void setOnSaveAction(Runnable onSaveAction) {
    this.onSaveAction = onSaveAction;
  }
}
