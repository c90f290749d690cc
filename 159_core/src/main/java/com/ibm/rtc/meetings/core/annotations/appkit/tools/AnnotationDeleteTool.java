package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.util.Point;

/**
 * Tool used for deleting annotation objects
 */
public class AnnotationDeleteTool extends AbstractAnnotationTool {

  /**
   * Instantiate the tool
   */
  public AnnotationDeleteTool() {
    super();
  }

  /**
   * Select the annotation object that will be deleted
   */
  public void activate(Point point, int clickCount, int buttons, AnnotationCanvas canvas) {
    // Pressing only selects. Nothing is removed until the button is released.
    canvas.selectAnnotation(point);
    canvas.update();
  }

  /**
   * Highlight the annotation object that would be deleted
   */  
  public void move(Point point, int clickCount, AnnotationCanvas canvas) {
    // Hovering with no button held uses the same selection as a highlight of what would be
    // deleted.
    canvas.selectAnnotation(point);
    canvas.update();
  }

  /**
   * Highlight the annotation object under the dragged tool
   */
  public void drag(Point point, int clickCount, AnnotationCanvas canvas) {
    canvas.selectAnnotation(point);
    canvas.update();
    
  }

  /**
   * Remove the annotation object from the set of annotations and
   * update the canvas
   */  
  public void deactivate(Point point, int clickCount, AnnotationCanvas canvas) {
    // Selects again at the release point, so the annotation under the release point is deleted,
    // not the one under the press.
    canvas.selectAnnotation(point);
    canvas.deleteSelectedAnnotation(true);
    canvas.update();
  }
  
}
