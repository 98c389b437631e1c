/*
 * Shows a dialog panel anchored at the top right for choosing the days of the week a trigger runs
 * on and its every-N-weeks step. newInstance stores the step and the day numbers as arguments, and
 * onCreateDialog reads them. onViewCreated binds the views, and onManagerReady builds a
 * multi-select list with the given days already selected. The edit button opens a
 * TriggerStepFragment whose save action copies its step back here. Apply needs at least one
 * selected day; it then runs the caller's onSaveAction, and the caller reads getStep and
 * getDaysEnabled.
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
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TriggerWeekDaysFragment extends DialogDomoveaFragment {
  private DomoImageButton closeButton;
  private DomoButton applyButton;
  private DomoButton cancelButton;
  private TextView stepTextView;
  private int step;
  private Runnable onSaveAction;
  private DomoImageButton editButton;
  /**
   * Day numbers as in WeekDaysWrapperEnum.number, used only to preselect the list.
   */
  private int[] daysEnabled;
  private ListView listView;
  /**
   * Created in onManagerReady, so the Apply check and getDaysEnabled need that method to have run
   * first.
   */
  protected MultiSelectAdapter<WeekDaysWrapperEnum> adapter;


  public static TriggerWeekDaysFragment newInstance(int step, int[] daysEnabled) {
    TriggerWeekDaysFragment fragment = new TriggerWeekDaysFragment();
    Bundle args = new Bundle();
    args.putInt("Step", step);
    args.putIntArray("DaysEnabled", daysEnabled);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    Bundle b = getArguments();
    if(b == null) {
      throw new IllegalStateException("TriggerWeekDaysFragment no arguments found");
    }
    // A missing step defaults to 1, and missing days become an empty array, which leaves no day
    // preselected.
    step = b.getInt("Step", 1);
    if(b.containsKey("DaysEnabled")) {
      daysEnabled = b.getIntArray("DaysEnabled");
    } else {
      daysEnabled = new int[0];
    }
    Window window = dialog.getWindow();
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

    lp.gravity = Gravity.TOP | Gravity.RIGHT;
    window.setAttributes(lp);
    dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.builtin_devices_viewmodel_impl_sequence_weekdays_fragment, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    listView = (ListView) view.findViewById(R.id.list_view);
    closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
    applyButton = (DomoButton) view.findViewById(R.id.apply_button);
    cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);
    stepTextView = (TextView) view.findViewById(R.id.step);
    editButton = (DomoImageButton) view.findViewById(R.id.edit_button);
    view.findViewById(R.id.left_part).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        TriggerWeekDaysFragment.this.dismiss();
      }
    });
    // A null listener still marks the panel view clickable, so taps inside it are consumed, while
    // taps on the left part close the dialog.
    view.findViewById(R.id.right_part).setOnClickListener(null);
  }

  @Override
  protected void onManagerReady() {
    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    applyButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // With nothing selected, the dialog stays open and a popup is shown instead of sending the
        // result.
        if(adapter.getSelectedItems().size() > 0) {
          sendResult();
          dismiss();
        } else {
          showNoDaySelectedPopup();
        }
      }
    });
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // Uses ctx from the base fragment; the selection hooks do nothing, since the selection is read
    // from the adapter only on Apply and in getDaysEnabled.
    adapter = new MultiSelectAdapter<WeekDaysWrapperEnum>(ctx, Arrays.asList(WeekDaysWrapperEnum.values())) {
      @Override
      protected String format(WeekDaysWrapperEnum item) {
        return TriggerWeekDaysFragment.this.getString(item.nameResId);
      }

      @Override
      protected void onSelectedItem(WeekDaysWrapperEnum item, boolean isNowSelected) {

      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      }
    };
    List<WeekDaysWrapperEnum> selectedItems = new ArrayList<WeekDaysWrapperEnum>();
    // Day numbers with no matching constant, e.g. 7, are skipped because parse returns null for
    // them.
    for(int item : daysEnabled) {
      WeekDaysWrapperEnum wrapperEnum = WeekDaysWrapperEnum.parse(item);
      if(wrapperEnum != null) {
        selectedItems.add(wrapperEnum);
      }
    }
    adapter.setSelectedItems(selectedItems);
    listView.setAdapter(adapter);
    refreshDisplay();
    editButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final TriggerStepFragment fragment;
        // Opens the step panel in every-X-weeks mode at the current step; its save action copies
        // the new step back and redraws the label.
        fragment = TriggerStepFragment.newInstance(RecursivityWrapperEnum.EveryXWeeks, step);
        fragment.setOnSaveAction(new Runnable() {
          @Override
          public void run() {
            step = fragment.getStep();
            refreshDisplay();
          }
        });
        fragment.show(getFragmentManager(), "stepFragment");
      }
    });
  }

  private void showNoDaySelectedPopup() {
    final AbstractDomoveaDialogPopup popup;
    popup = new NoDaySelectedPopup();
    // The OK button closes only the popup, leaving the day panel open for another choice.
    popup.addButton(ctx.getString(R.string.builtin_popup_ok), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popup.dismiss();
      }
    });
    popup.show(getFragmentManager(), "popup");
  }

  /**
   * A public static class, as the support library adds no anonymous fragment.
   */
  public static class NoDaySelectedPopup extends AbstractDomoveaDialogPopup {
      @Override
      protected String getMessage() {
        return ctx.getResources().getString(R.string.builtin_trigger_edition_error_days_of_week_empty);
      }

      @Override
      protected String getTitle() {
        return null;
      }
  }

  private void refreshDisplay() {
    // MessageFormat puts the step into the every-N-weeks string and formats it for the default
    // locale.
    stepTextView.setText(MessageFormat.format(getString(R.string.builtin_every_n_weeks), step));
  }

  private void sendResult() {
    if(onSaveAction != null) {
      onSaveAction.run();
    }
  }

  public int getStep() {
    return step;
  }

  public void setOnSaveAction(Runnable onSaveAction) {
    this.onSaveAction = onSaveAction;
  }

  /**
   * Maps the adapter's current selection back to day numbers, e.g. Monday and Sunday give 1 and 0,
   * in the order the adapter returns them.
   */
  public int[] getDaysEnabled() {
    List<WeekDaysWrapperEnum> selectedItems = adapter.getSelectedItems();
    int[] result = new int[selectedItems.size()];
    int i = 0;
    for(WeekDaysWrapperEnum current : selectedItems) {
      result[i++] = current.number;
    }
    return result;
  }
}
