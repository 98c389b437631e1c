/*
 * Callback a host activity implements to receive a step's derogation request from the timeline.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;

public interface AutomationTimelineFragmentListener {
    void derogateStep(StepDto step);
}
