/*
 * Mutable holder pairing a Runnable with an int id for its button label.
 */
package com.welvera.android.domovea.builtin.ui.common.favorites;

public class SwipeAction {
    public Runnable action;
    public int buttonLabelId;
}
