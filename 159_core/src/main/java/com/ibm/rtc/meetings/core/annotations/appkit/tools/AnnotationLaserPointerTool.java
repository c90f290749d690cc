package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationFactory;
import com.ibm.rtc.meetings.core.util.Point;

/**
 * The "laser pointer" display tool
 */
public class AnnotationLaserPointerTool extends AnnotationCreateTool {

  /**
   * Constructor
   */
  public AnnotationLaserPointerTool(AnnotationFactory annotationFactory, String annotationType) {
    super(annotationFactory, annotationType);    
  }

  /**
   * Create a laser pointer annotation and synchronize the state, even though it
   * is temporary and can be removed instantly
   */
  public void activate(Point point, int buttons, int clickCount, AnnotationCanvas canvas) {
    // The parent creates the annotation and makes it active. It is synchronized at once, not on
    // release as in the parent, so the pointer is shown during the press.
    super.activate(point, buttons, clickCount, canvas);
    canvas.synchronizeActiveAnnotation();
    // Grabbed at the press point so that later drags move it relative to that point.
    canvas.grabActiveObject(point);
  }

  /**
   * No op
   */
  public void move(Point point, int buttons, AnnotationCanvas canvas) {
  }

  /**
   * Drag the laser pointer annotation to a new location on the canvas
   */
  public void drag(Point point, int buttons, AnnotationCanvas canvas) {
    if (canvas.getActiveAnnotation() != null) {
      canvas.dragActiveAnnotation(point, false);
      // Every drag step is synchronized so that the shared view follows the pointer as it moves.
      canvas.synchronizeActiveAnnotation();
      canvas.update();
    }
  }

  /**
   * On button up, the laser point is deleted by removing it from the annotations
   * and synchronizing the state to reflect it's removal from being displayed
   */
  public void deactivate(Point point, int buttons, AnnotationCanvas canvas) {
    // On release the pointer is removed, instead of being added to the annotations as the parent
    // tool does.
    canvas.deleteAnnotation(canvas.getActiveAnnotation(), true);
    canvas.setActiveAnnotation(null);
    canvas.update();
  }
  
}
