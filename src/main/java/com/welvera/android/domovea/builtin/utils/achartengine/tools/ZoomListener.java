package com.welvera.android.domovea.builtin.utils.achartengine.tools;

/**
 * The zoom listener interface to receive zoom notifications.
 */
public interface ZoomListener {
  /**
   * Notifies the listener that an zoom was applied.
   * 
   * @param zoomEvent the zoomEvent
   */
  public void zoomApplied(ZoomEvent zoomEvent);
  
  /**
   * Notifies the listener that the zoom was reset.
   */
  public void zoomReset();
}
