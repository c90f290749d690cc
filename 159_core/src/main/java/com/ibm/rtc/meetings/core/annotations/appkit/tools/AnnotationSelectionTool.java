package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.annotations.appkit.Annotation;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.util.Point;

/**
 * Tool used for selecting and moving annotation objects
 */
public class AnnotationSelectionTool extends AbstractAnnotationTool {
  /**
   * Movement of up to 2 units on either axis from the press point still counts as a click. For
   * example, a press at (10,10) with a drag to (12,11) moves nothing, while (13,10) starts the
   * move.
   */
  private static final int GRAB_PAD = 2;
  
  /**
   * Position where the mouse cursor is at
   */
  private Point grabPoint = new Point();
  
  /**
   * The annotation object that has been grabbed under the mouse
   * cursor, or null if there is none.
   */
  private Annotation grabAnnotation = null;
  
  /**
   * Flag indicating the grab position should be adjusted when
   * dragging annotation objects
   */
  private boolean objectAdjusted = false;

  /**
   * Reset state when a new annotation is selected
   */
  protected void reset() {
    grabAnnotation = null;
    objectAdjusted = false;
  }

  /**
   * When left button is pressed, get any annotations under the
   * mouse cursor and make them part of the grab selection
   */
  public void activate(Point point, int buttons, int clickCount, AnnotationCanvas canvas) {
    // Resets first, so a press that hits nothing leaves no annotation from an earlier press.
    this.reset();
    grabAnnotation = canvas.getAnnotation(point);
    
    if(grabAnnotation != null) {
      // This is the grab point declared in this class, not the inherited one, and getGrabPoint()
      // does not return it.
      grabPoint.setLocation(point);
      
      // A double click also opens the annotation for editing and selects it at once. A single
      // click selects only on release.
      if(clickCount == 2)
      {
        canvas.setEditedAnnotation(grabAnnotation);
        canvas.setSelectedAnnotation(grabAnnotation);
      }
      
      canvas.update();
    }
  }

  public void move(Point point, int buttons, AnnotationCanvas canvas) {
  }

  /**
   * Dragging objects moves the grabbed annotation
   */
  public void drag(Point point, int buttons, AnnotationCanvas canvas) {
    // A drag is ignored when the press hit nothing.
    if(grabAnnotation != null) {
        this.dragActiveAnnotation(point, buttons, canvas, false);
        canvas.update();
    } 
  }
  
  /**
   * When button released, move any grabbed objects to a new 
   * location and select the moved or grabbed annotation.
   */
  public void deactivate(Point point, int buttons, AnnotationCanvas canvas) {
    // The release point is applied with commit set to true.
    if(grabAnnotation != null)  {
      this.dragActiveAnnotation(point, buttons, canvas, true);  
    }
    
    // An active annotation exists only when the pointer passed the grab pad. In that case the
    // moved copy replaces the original and is selected. Otherwise it was a click, so the grabbed
    // annotation is selected, or the selection is cleared when the press hit nothing.
    if(canvas.getActiveAnnotation() != null) {
      canvas.ungrabActiveObject();
      canvas.replaceAnnotation(grabAnnotation, canvas.getActiveAnnotation());
      canvas.synchronizeActiveAnnotation();
      canvas.setSelectedAnnotation(canvas.getActiveAnnotation());
    }
    else
    {
        canvas.setSelectedAnnotation(grabAnnotation);
    }
        
    canvas.setActiveAnnotation(null);
    canvas.update();
  }

  /**
   * Checks if an annotation object is being dragged beyond the grab pad.
   * If so, the selection is cleared and a copy of the grabbed object is
   * made the active annotation and grabbed.  Once dragging has started,
   * the drag operation is delegated to the canvas.
   */
  protected void dragActiveAnnotation(Point point, int buttons, AnnotationCanvas canvas, boolean commit) {
    // The pad is checked only until it is first crossed. After that every point is passed on, even
    // if the pointer returns inside the pad.
    if(!objectAdjusted) {
        if(point.getX() > grabPoint.getX()+GRAB_PAD || point.getX() < grabPoint.getX()-GRAB_PAD || point.getY() > grabPoint.getY()+GRAB_PAD || point.getY() < grabPoint.getY()-GRAB_PAD) {
        objectAdjusted = true;
          canvas.setSelectedAnnotation(null);
          // A copy is moved, so the original stays in the annotation set until replaceAnnotation
          // swaps it on release.
          canvas.setActiveAnnotation( grabAnnotation.copy() );
          // Grabbed at the press point rather than the current point, so the object keeps its
          // offset from where it was pressed.
          canvas.grabActiveObject(grabPoint);
      }
    }
    
    // Nothing moves before the pad is crossed.
    if(objectAdjusted) {
        canvas.dragActiveAnnotation(point, commit);
    }
  }
}
