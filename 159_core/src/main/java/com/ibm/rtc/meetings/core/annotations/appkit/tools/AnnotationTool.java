package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.util.Point;

/**
 * Defines a tool that manages a set of annotations.  The tool 
 * provides mechanisms to activate actions when interacting with
 * a canvas.
 *
 */
public interface AnnotationTool {
  /**
   * Called when tool is activated.
   * When left mouse button is pressed and held
   */
  public void activate(Point point, int clickCount, int buttons, AnnotationCanvas canvas);

  /**
   * When mouse is moved
   */
  public void move(Point point, int clickCount, AnnotationCanvas canvas);

  /**
   * When the mouse button is held down and mouse is moved
   */
  public void drag(Point point, int clickCount, AnnotationCanvas canvas);

  /**
   * Called when tool is deactivated,
   * when the left mouse is released
   */
  public void deactivate(Point point, int clickCount, AnnotationCanvas canvas);
}
