package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.util.Point;

/**
 * Abstract implementation of {@link AnnotationTool} holding the grab
 * and activation points shared by the tools.
 */
public abstract class AbstractAnnotationTool implements AnnotationTool {
  /**
   * The offset position to grab and drag objects
   */
  private Point grabPoint = null;
  
  /**
   * The initial point from which this tool was activated from
   */
  private Point activationPoint = new Point();

  /**
   * Null until setGrabPoint is called; nothing in this class sets it.
   */
  public Point getGrabPoint() {
    return grabPoint;
  }

  /**
   * Sets the offset position to grab and drag objects
   */
  public void setGrabPoint(Point point) {
    // The reference is stored as given, and null clears the grab point.
    this.grabPoint = point;
  }

  /**
   * Sets the initial point from which this tool was activated from
   */
  public void setActivationPoint(Point point) {
    // Updates the existing point in place instead of replacing it, so the activation point object
    // is never null.
    this.activationPoint.setLocation(point);
  }
}
