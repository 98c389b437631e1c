package com.welvera.android.domovea.builtin.utils.achartengine.tools;

/**
 * Class that defines a zoom operation.
 */
public class ZoomEvent {
  /**
   * The zoom operation (zoom in or out).
   */
  private boolean mZoomIn;
  /**
   * The zoom rate.
   */
  private float mZoomRate;
  
  /**
   * Creates a new instance of the {@link ZoomEvent} object.
   * @param in the zoom operation (zoom in, zoom out)
   * @param rate the zoom rate
   */
  public ZoomEvent(boolean in, float rate) {
    // The rate is stored as given; nothing here checks its sign or range, and the direction is
    // kept only in the flag.
    mZoomIn = in;
    mZoomRate = rate;
  }

  /**
   * Returns the zoom operation.
   * @return true if zoom in, false if zoom out
   */
  public boolean isZoomIn() {
    return mZoomIn;
  }

  /**
   * Returns the zoom rate.
   * @return the zoom rate
   */
  public float getZoomRate() {
    return mZoomRate;
  }
}
