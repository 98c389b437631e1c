package com.welvera.android.domovea.builtin.utils.achartengine;

import android.view.MotionEvent;

import com.welvera.android.domovea.builtin.utils.achartengine.tools.PanListener;
import com.welvera.android.domovea.builtin.utils.achartengine.tools.ZoomListener;

/**
 * Interface that defines views that can handle touch events.
 */
public interface ITouchHandler {
  
  /**
   * Handles a touch event.
   * @param event the touch event
   */
  public boolean handleTouch(MotionEvent event);
  
  /**
   * Adds a new pan listener
   * @param listener
   */
  public void addPanListener(PanListener listener);
  
  /**
   * Removes an existing pan listener
   * @param listener
   */
  public void removePanListener(PanListener listener);

  /**
   * Adds a new zoom listener
   * @param listener
   */
  public void addZoomListener(ZoomListener listener);
  
  /**
   * Removes an existing zoom listener
   * @param listener
   */
  public void removeZoomListener(ZoomListener listener);
}
