package com.welvera.android.domovea.builtin.ui;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a ViewAnimator (the calendar's and the day stepper's ViewSwitcher) run its own code, as on a
 * device. Robolectric's shadow of it keeps the shown child in a field of its own, so
 * ViewSwitcher.getNextView, which reads the view's, hands out the shown child after every other
 * switch, and the switch then shows the child that was never filled. Set for every run in
 * robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
