package com.welvera.android.domovea.builtin.utils.achartengine.tools;

/**
 * Interface used for receiving notifications of pan actions.
 */
public interface PanListener {
  
  /**
   * Called when pan has been performed.
   */
  public void panApplied();
}
