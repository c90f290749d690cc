package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Rectangle;

import java.util.List;

/**
 * Abstraction of an Annotation on the canvas.
 */
public interface Annotation {
    /* Types of annotations */
    public static final String FREEHAND_TYPE = "Freehand";
    public static final String RECTANGLE_TYPE = "Rectangle";
    public static final String ELLIPSE_TYPE = "Ellipse";
    public static final String LINE_TYPE = "Line";
    public static final String TEXT_TYPE = "Text";
    public static final String IMAGE_TYPE = "Image";
    /**
     * AnnotationCanvas.addAnnotation puts this type on the stamp layer.
     */
    public static final String STAMP_TYPE = "Stamp";
    /**
     * AnnotationCanvas.addAnnotation puts this type on the drag layer only, without setting the
     * repaint flag.
     */
    public static final String LASER_TYPE = "Laser";
    
    
    /**
     * Return a copy of this annotation.
     * 
     * @return a copy.
     */
    public Annotation copy();

    /**
     * Get the type of this annotation.
     * 
     * @return the annotation type.
     */
    public String getType();

    /**
     * Set the type of this annotation.
     * 
     * @param type the annotation type.
     */
    public void setType(String type);
    
    /**
     * The id is the key in AnnotationCanvas's id map. Adding another annotation with the same id
     * replaces the earlier map entry.
     */
    public void setId(String id);
    public String getId();
    
    /**
     * AbstractAnnotation binds the renderer back to the annotation and needs it non-null.
     */
    public void setRenderer(AnnotationRenderer renderer);
    
    /**
     * Return whether this annotation is colorable. Lines and text for example are colorable; a rectangle with out a fill
     * color is not.
     * 
     * @return True if this annotation is colorable; false otherwise.
     */
    public boolean isColorable();

    /**
     * Return whether this annotation has a stroke size. A rectangle, line, text, and freehand for example have a stroke
     * size; an image does not.
     * 
     * @return True if this annotation has a stroke size; false otherwise.
     */
    public boolean isStrokeSizeable();

    /**
     * Return whether this annotation is fillable. A rectangle, or ellipse for example can be filled; a line can not.
     * 
     * @return True if this annotation is fillable; false otherwise.
     */
    public boolean isFillable();

    /**
     * Return whether this annotation has a font.
     * 
     * @return True if this annotation has a font; false otherwise.
     */
    public boolean isFontable();

    /**
     * AnnotationCanvas.replaceAnnotation calls through getAnnotationLayer, so the layer must be
     * set before replacing.
     */
    public void setAnnotationLayer(AnnotationLayer layer);

    public AnnotationLayer getAnnotationLayer();

    /**
     * Get the strokeWidth.
     * 
     * @return the strokeWidth
     */
    public int getStrokeWidth();

    /**
     * Set the strokeWidth.
     * 
     * @param strokeWidth the strokeWidth to set
     */
    public void setStrokeWidth(int strokeWidth);

    /**
     * Get the strokeColor.
     * 
     * @return the strokeColor
     */
    public int getStrokeColor();

    /**
     * Set the strokeColor.
     * 
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(int strokeColor);

    /**
     * Get the fillColor.
     * 
     * @return the fillColor
     */
    public int getFillColor();

    /**
     * Set the fillColor.
     * 
     * @param fillColor the fillColor to set
     */
    public void setFillColor(int fillColor);

    /**
     * Get the annotation Font.
     * 
     * @return the Font
     */
    public Object getFont();

    /**
     * Set the annotation Font.
     * 
     * @param font the Font to set
     */
    public void setFont(Object font);

    /**
     * In AbstractAnnotation the font info string is produced and parsed by the renderer, not by
     * the annotation.
     */
    public String getFontInfo();

    public void setFontFromInfo(String fontInfo);
    
    /**
     * Get the annotation Image.
     * 
     * @return the Image
     */
    public Object getImage();

    /**
     * Set the annotation Image.
     * 
     * @param image the Image to set
     */
    public void setImage(Object image);

    /**
     * Kept alongside the image object; AnnotationFactory copies both from the create tool.
     */
    public String getImageId();
    
    public void setImageId(String id);
    
    /**
     * Get the annotation Text.
     * 
     * @return the Text
     */
    public String getText();

    /**
     * Set the annotation Text.
     * 
     * @param text the Text to set
     */
    public void setText(String text);

    /**
     * Will a drag operation at the start of the object create a shape. True is for rectangle, ellipse line and false
     * for freehand.
     * 
     * @return True if this annotation has a resize on create; false otherwise.
     */
    public boolean resizeOnCreate();

    /**
     * Is this annotation resizable, false for freehand.
     * 
     * @return <code>true</code>if this annotation is resizable, otherwise <code>false</code>.
     */
    public boolean isResizable();

    /**
     * Initiate the location of this annotation.
     * 
     * @param point the starting point.
     */
    public void initLocation(Point point);

    /**
     * Grab this annotation.
     * 
     * @param point the point to grab.
     */
    public void grab(Point point);

    /**
     * Release this annotation.
     */
    public void ungrab();

    /**
     * Move this annotation. <br>
     * This method should be invoked to initiate the location of this annotation.
     * 
     * @param point the point to move to.
     */
    public void move(Point point);

    /**
     * Resize this annotation.
     * 
     * @param rect the bounds.
     */
    public void resize(Rectangle rect);

    /**
     * Drag this annotation. The method is invoked for a rectangle while drawing the rectangle, or dragging on one of
     * the corners, while idle. In that case the shape is drawn from the "resize" point. Also, for freehand and lines,
     * drag is invoked. For freehand, also when you selected it while idle, a shape get dropped immediately at that
     * point. For that reason for freehand resize() does nothing. <br>
     * 
     * This method should be invoked to resize this annotation.
     * 
     * @param point the point to resize to.
     */
    public void drag(Point point);

    /**
     * Determine if the given point hits the annotation.
     * 
     * @param point the hit detection point.
     * @return <code>true</code> if the annotation is hit, <code>false</code> otherwise.
     */
    public boolean containsPoint(Point point);

    /**
     * Get the bounds.
     * 
     * @return the bounds.
     */
    public Rectangle getBounds();

    /**
     * Get the hookPoint.
     * 
     * @return the hookPoint
     */
    public Point getHookPoint();

    /**
     * Set the hookPoint.
     * 
     * @param hookPoint the hookPoint to set
     */
    public void setHookPoint(Point hookPoint);

    /**
     * Get the anchorPoint.
     * 
     * @return the anchorPoint
     */
    public Point getAnchorPoint();

    /**
     * Set the anchorPoint.
     * 
     * @param anchorPoint the anchorPoint to set
     */
    public void setAnchorPoint(Point anchorPoint);
    
    //For FreehandAnnotation & PolygonAnnotation
    public List getPointList();
    /**
     * Replaces the list reference. In AbstractAnnotation, null makes getPointList create a fresh
     * empty list.
     */
    public void setPointList(List pointList);

    /**
     * Select or deselect the annotation.
     */
    public void setSelected(boolean selected);

    /**
     * Indicate if the annotation is selected or deselected.
     * 
     * @return <code>true</code> is the annotation is selected, false otherwise.
     */
    public boolean isSelected();

    /**
     * Draw the annotation on the graphics context.
     * 
     * @param graphics the graphics context
     */
    public void draw(Object graphics);

    /**
     * scaleFactor multiplies the 100% coordinates; AnnotationCanvas passes its own scale factor.
     */
    public void drawControlPoints(Object g, double scaleFactor);

}
