package com.ibm.rtc.meetings.core.annotations.appkit.tools;

import com.ibm.rtc.meetings.core.annotations.appkit.Annotation;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationCanvas;
import com.ibm.rtc.meetings.core.annotations.appkit.AnnotationFactory;
import com.ibm.rtc.meetings.core.util.Point;

/**
 * Tool used for creating new annotation objects
 */
public class AnnotationCreateTool extends AbstractAnnotationTool {
  /**
   * The stroke color used for created annotations
   */
  private int strokeColor = 0;
  
  /**
   * The stroke width used for created annotations
   */
  private int strokeWidth = 3;
  
  /**
   * The fill color used for created annotations
   */
  private int fillColor = 0xffffffff;

  /**
   * For Text annotations the default font to use
   */
  private Object font = null;

  /**
   * The image attribute set by image attachments when annotations
   * are initialized for image annotations.
   */
  private Object image = null;
  
  /**
   * The image ID attribute assigned during annotation initialization 
   * for image annotations to refer to the image by ID
   */
  private String imageId = null;

  /**
   * The annotation type to instantiate upon tool activation
   */
  private String annotationType = null;

  /**
   * Receives this tool along with the annotation type on every activation.
   */
  private AnnotationFactory annotationFactory = null;

  /**
   * Constructor 
   */
  public AnnotationCreateTool(AnnotationFactory annotationFactory, String annotationType) {
    // Neither argument is checked. A null factory fails only at the first activate.
    super();
    this.annotationFactory = annotationFactory;
    this.annotationType = annotationType;
  }

  /**
   * Create a new instance of the annotation type specified, using the attributes
   * set on this tool, make it the active annotation and place it at the given point.
   */
  public void activate(Point point, int clickCount, int buttons, AnnotationCanvas canvas) {
    // Recorded before the factory runs, so the tool already holds this press's location while the
    // annotation is built.
    this.setActivationPoint(point);
    Annotation newAnnotation = annotationFactory.createAnnotation(this.annotationType, this);
    // Clears any selection so that only the new annotation is marked while it is being drawn.
    canvas.setSelectedAnnotation(null); 
    canvas.setActiveAnnotation(newAnnotation);
    // Must follow setActiveAnnotation, because the canvas positions the annotation that is
    // currently active.
    canvas.initActiveAnnotationLocation(point);
    canvas.update();
  }

  /**
   * NO OP.
   */
  public void move(Point point, int clickCount, AnnotationCanvas canvas) {
  }

  /**
   * If the annotation type is resizable while it's being created, then
   * when dragging the position is adjusted to resize the newly created
   * annotation
   */
  public void drag(Point point, int clickCount, AnnotationCanvas canvas) {
    // A drag with no active annotation is ignored, for example after deactivate has cleared it.
    if (canvas.getActiveAnnotation() != null) {      
      // Annotations that do not resize on create keep the size they were built with, so dragging
      // does nothing for them.
      if (canvas.getActiveAnnotation().resizeOnCreate()) {
        canvas.dragActiveAnnotation(point, false);
        canvas.update();
      }
    }
  }

  /**
   * Once the new annotation is complete, it's added to the annotations
   * and the canvas is updated.
   */
  public void deactivate(Point point, int clickCount, AnnotationCanvas canvas) {
    // A release with no active annotation does nothing.
    if (canvas.getActiveAnnotation() != null) {
      if (canvas.getActiveAnnotation().resizeOnCreate()) {
        // Applies the release point before the annotation is added, so the stored annotation has
        // its final extent.
        canvas.dragActiveAnnotation(point, false);
      }
      // Adds, synchronizes and then clears the annotation, in that order. Synchronizing works on
      // the active annotation, so it has to come before setActiveAnnotation(null).
      canvas.addAnnotation(canvas.getActiveAnnotation());
      canvas.update();
      canvas.synchronizeActiveAnnotation();
      canvas.setActiveAnnotation(null);
      // A second update is needed because the active annotation has changed since the first one.
      canvas.update();
    }    
  }

  /**
   * Returns stroke color attribute for the annotation
   */
  public int getStrokeColor() {
    return strokeColor;
  }

  /**
   * Sets stroke color attribute for the annotation
   */
  public void setStrokeColor(int strokeColor) {
    this.strokeColor = strokeColor;
  }

  /**
   * Returns stroke width attribute for the annotation
   */
  public int getStrokeWidth() {
    return strokeWidth;
  }

  /**
   * Sets stroke width attribute of the annotation
   */
  public void setStrokeWidth(int strokeWidth) {
    this.strokeWidth = strokeWidth;
  }

  /**
   * Returns fill color attribute for the annotation
   */
  public int getFillColor() {
    return fillColor;
  }

  /**
   * Sets an fill color attribute for the annotation
   */
  public void setFillColor(int fillColor) {
    this.fillColor = fillColor;
  }

  /**
   * Returns the font attribute for the annotation
   */
  public Object getFont() {
    return font;
  }

  /**
   * Set the font attribute on the annotation
   */
  public void setFont(Object font) {
    this.font = font;
  }

  /**
   * Returns the image attribute for the annotation
   */
  public Object getImage() {
    return image;
  }

  /**
   * Sets the image used with the annotation
   */
  public void setImage(Object image) {
    this.image = image;
  }
  
  /**
   * Returns the ID of the image used with the annotation
   */
  public String getImageId() {
    return imageId;
  }

  /**
   * Sets the image ID used with the annotation
   */
  public void setImageId(String imageId) {
    this.imageId = imageId;
  }  
}
