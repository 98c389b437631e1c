/*
 * Pairs a Trigger with a flag telling whether it already exists, and builds the line of text shown
 * for it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;

import java.text.DateFormat;

public class TriggerWrapper {
  public final Trigger trigger;
  public boolean alreadyExisting;

  public TriggerWrapper(Trigger trigger, boolean alreadyExisting) {
    this.trigger = trigger;
    this.alreadyExisting = alreadyExisting;
  }

  /**
   * An existing trigger reads as its recurrence text, then the start-on label, then its begin date
   * in short form for the resources' locale; otherwise the add label is returned.
   */
  public String getName(Resources resources) {
    if(alreadyExisting) {
      DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, resources.getConfiguration().locale);
      RecursivityWrapperEnum wrapperEnum = RecursivityWrapperEnum.wrap(trigger);
      return String.format("%s, %s %s",
        wrapperEnum.getName(resources, trigger.step, trigger.daysEnabled),
        resources.getString(R.string.builtin_trigger_description_description_start_on),
        shortDateFormat.format(trigger.beginDate.getTime()));
    } else {
      return resources.getString(R.string.builtin_trigger_edition_add);
    }
  }
}
