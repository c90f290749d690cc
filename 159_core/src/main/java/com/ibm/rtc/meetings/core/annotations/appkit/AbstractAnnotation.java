package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Rectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for all annotations. Shape geometry is held as an anchor point and a hook point at 100%
 * zoom; drawing, hit testing and bounds are delegated to the renderer, so setRenderer must be
 * called before any method that uses it.
 */
abstract class AbstractAnnotation implements Annotation {
    /**
     * grabType values. drag dispatches on them: UNGRABBED moves only the hook (shape being
     * created), GRAB_MOVE_OBJECT moves both points, and every other value goes through dragResize.
     */
    public static final byte UNGRABBED = 0;
    public static final byte GRAB_MOVE_OBJECT = 1;
    public static final byte GRAB_MOVE_ANCHOR = 2;
    public static final byte GRAB_MOVE_HOOK = 3;
    public static final byte GRAB_RESIZE_NW = 4;
    public static final byte GRAB_RESIZE_N = 5;
    public static final byte GRAB_RESIZE_NE = 6;
    public static final byte GRAB_RESIZE_E = 7;
    public static final byte GRAB_RESIZE_SE = 8;
    public static final byte GRAB_RESIZE_S = 9;
    public static final byte GRAB_RESIZE_SW = 10;
    public static final byte GRAB_RESIZE_W = 11;   
    
    /**
     * Control-Knob Size (pixels)
     */
    public static final int CONTROL_KNOB_SIZE = 8;

    /* Annotations properties */
    private String type; // annotation type

    // Defining coordinates are relative to zoom factor of 1 (100%)
    // anchor point is top/bottom of 2 x-aligned points defining the bounding rectangle 
    private Point anchorPoint = new Point(0, 0); 
    // hook point is left/right the opposite 2 x-aligned points.
    private Point hookPoint = new Point(0, 0); 

    private boolean selected = false;
    private int strokeWidth = 1;
    private int strokeColor = 0x00000000;
    private int fillColor = 0xFFFFFFFF;
    /**
     * Reused by every containsPoint call; its location is overwritten each time and only its 8x8
     * size persists.
     */
    private Rectangle hitRect = new Rectangle(0,0,CONTROL_KNOB_SIZE, CONTROL_KNOB_SIZE);
    
    private String annotationId = null;
    /**
     * Reused by every drawControlPoint call in the same way as hitRect.
     */
    private Rectangle knobRect = new Rectangle(0,0,CONTROL_KNOB_SIZE, CONTROL_KNOB_SIZE); 
    private AnnotationLayer layer = null;
    private byte grabType = UNGRABBED;
    /**
     * Filled by grab for a move and added to every point passed to drag; ungrab resets it to
     * zero along with the grab type.
     */
    private Point grabOffset = new Point();
    private Object font = null;
    private Object image = null;
    private String text = null;
    private String imageId = "";
    
    //for FreehandAnnotation & PolygonAnnotation
    private List pointList = null;
    
    private AnnotationRenderer renderer = null;
    
    public AbstractAnnotation() {
    }
    
    /**
     * Copy constructor. The source must have a renderer; its copy is bound to this instance
     * through setRenderer. Layer, selection, grab state and point list are not taken from the
     * source.
     */
    public AbstractAnnotation(AbstractAnnotation annotation) {
        this.type = annotation.type;
        this.annotationId = annotation.annotationId;
        this.strokeColor = annotation.getStrokeColor();
        this.strokeWidth = annotation.getStrokeWidth();
        this.fillColor = annotation.getFillColor();
        this.font = annotation.getFont();
        this.text = annotation.getText();
        this.image = annotation.getImage();
        this.imageId = annotation.getImageId();
        // Writes into this instance's own anchor and hook objects instead of taking the source's
        // references.
        getAnchorPoint().setLocation(annotation.getAnchorPoint());
        getHookPoint().setLocation(annotation.getHookPoint());
        // copy over renderer
        this.setRenderer(annotation.getRenderer().copy());
    }

    abstract public Annotation copy();

    /**
     * Called after every style or geometry change (setters, drag, move), so the renderer must be
     * set first.
     */
    public void clear() {
        renderer.clear();
    }
   
    public void setRenderer(AnnotationRenderer renderer) {
        this.renderer = renderer;
        // Binds the renderer back to this annotation; a null renderer throws here.
        renderer.setAnnotation(this);
    }
   
    protected AnnotationRenderer getRenderer() {
        return renderer;
    }

    /**
     * @param id the annotationId to set
     */
    public void setId(String id) {
        this.annotationId = id;
    }
    
    public void setAnnotationLayer(AnnotationLayer layer) {
        this.layer = layer;
    }
    
    public AnnotationLayer getAnnotationLayer() {
        return layer;
    }

    /**
     * @return the annotationId
     */
    public String getId() {
        return annotationId;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    public byte getGrabType() {
        return grabType;
    }
    
    public void setGrabType(byte grabType) {
        this.grabType = grabType;
    }
    
    public void setGrabOffset(Point point) {
        grabOffset.setLocation(point);
    }
    
    public Point getGrabOffset() {
        return grabOffset;
    }
            
    public Object getFont() {
        return font;
    }

    public void setFont(Object font) {
        this.font = font;
    }

    public String getFontInfo() {
        return renderer.getFontInfo();
    }
    
    public void setFontFromInfo(String s) {
        renderer.setFontFromInfo(s);
    }

    public String getText() {
        return text;
    }
    
    /**
     * Get the anchorPoint.
     * 
     * @return the anchorPoint
     */
    public Point getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * Set the anchorPoint.
     * 
     * @param anchorPoint the anchorPoint to set
     */
    public void setAnchorPoint(Point anchorPoint) {
        // Replaces the reference, so later move, drag and grab calls mutate the caller's Point
        // object in place.
        this.anchorPoint = anchorPoint;
    }

    /**
     * Get the hookPoint.
     * 
     * @return the hookPoint
     */
    public Point getHookPoint() {
        return hookPoint;
    }

    /**
     * Set the hookPoint.
     * 
     * @param hookPoint the hookPoint to set
     */
    public void setHookPoint(Point hookPoint) {
        this.hookPoint = hookPoint;
    }

    /**
     * Get the strokeColor.
     * 
     * @return the strokeColor
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Set the strokeColor.
     * 
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        clear();
    }

    /**
     * Get the fillColor.
     * 
     * @return the fillColor
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Set the fillColor.
     * 
     * @param fillColor the fillColor to set
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        clear();
    }

    /**
     * Get the strokeWidth.
     * 
     * @return the strokeWidth
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Set the strokeWidth.
     * 
     * @param strokeWidth the strokeWidth to set
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        clear();
    }

    public boolean containsPoint(Point point) {
        // Centers the hit square on the point, e.g. point (100,50) gives a square at (96,46) of
        // size 8x8.
        hitRect.setLocation(point.getX()-CONTROL_KNOB_SIZE/2, point.getY()-CONTROL_KNOB_SIZE/2);
        return renderer.containsPoint(hitRect);
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void draw(Object g) {
        renderer.draw(g);
    }

    public void drawControlPoints(Object g, double scale) {
        drawControlPoints(g, renderer.getHitBounds(), scale);
    }
    
    /**
     * Corners are scaled and truncated to int, e.g. x=10, width=25 at scale 0.5 give x=5,
     * width=12.
     */
    protected void drawControlPoints(Object g, Rectangle bounds, double scale) {
        int x = (int) (bounds.getX() * scale);
        int y = (int) (bounds.getY() * scale);
        int width = (int) (bounds.getWidth() * scale);
        int height = (int) (bounds.getHeight() * scale);
        
        drawControlPoint(g, x, y); 
        drawControlPoint(g, x + width, y);
        drawControlPoint(g, x, y + height);
        drawControlPoint(g, x + width, y + height);
    }
    
    public String toString() {
        return "Anchor_Point " + this.getAnchorPoint() + "\n" + "Hook_Point " + this.getHookPoint() + "\n"
                + "Line_Width " + this.getStrokeWidth() + "\n" + "Line_Color " + this.getStrokeColor() + "\n"
                + "Fill_Color " + this.getFillColor();
    }
    
    public boolean resizeOnCreate() { return true; }
    public boolean isResizable() { return true; }
    public boolean isColorable() { return true; }
    public boolean isStrokeSizeable() { return true; }
    public boolean isFillable() { return true; }
    public boolean isFontable() { return false; }
    
    /**
     * Drag this annotation.
     * 
     * @param point the point to drag to.
     */
    public void drag(Point point) {
        // Mutates the caller's point in place by the grab offset before dispatching.
        point.translate(getGrabOffset().getX(), getGrabOffset().getY());
        if (getGrabType() == UNGRABBED) {
            createDrag(point);
        } else if (getGrabType() == GRAB_MOVE_OBJECT) {
            move(point);
        } else {
            dragResize(point);
        }
        clear();
    }
    
    protected void createDrag(Point point) {
        createDrag(point.getX(), point.getY());
    }
    
    protected void createDrag(int x, int y) {
        // Moves only the hook to (x,y); the anchor stays put, so the shape grows from its starting
        // corner.
        int deltaX = x - getHookPoint().getX();
        int deltaY = y - getHookPoint().getY();
        getHookPoint().translate(deltaX, deltaY);
    }
    
 /**
  * Anchor and hook grabs set that point directly. Corner grabs always move the hook, because grab
  * has already placed the anchor at the opposite corner. Edge grab types change nothing here.
  */
 protected void dragResize(Point point) {
        
        switch (getGrabType()) {
        case GRAB_MOVE_ANCHOR:
            getAnchorPoint().setLocation(point);
            break;                
            
        case GRAB_MOVE_HOOK:
            getHookPoint().setLocation(point);
            break;                                
                
        case GRAB_RESIZE_NW:
        case GRAB_RESIZE_SE:
        case GRAB_RESIZE_NE:
        case GRAB_RESIZE_SW:
            getHookPoint().setLocation(point.getX(), point.getY());
            break;
            
        }        
    }  
    
    /**
     * Resize this annotation.
     * 
     * @param rect the bounds.
     */
    public void resize(Rectangle rect) {
        // Places the anchor at the rectangle origin, then drags to the far corner. With UNGRABBED
        // and a zero offset, rect (10,20,30,40) gives anchor (10,20) and hook (40,60); other grab
        // types take other drag paths.
        if (isResizable()) {            
            
            getAnchorPoint().setX(rect.getX());
            getAnchorPoint().setY(rect.getY());            
            
            this.drag(new Point(rect.getX() + rect.getWidth(),
                                    rect.getY() + rect.getHeight()));                        
        }
    }    
    
    /**
     * Initiate the location of this annotation.
     * 
     * @param point the starting point.
     */
    public void initLocation(Point point) {
        move(point);
    }
    
    /**
     * Move this annotation. <br>
     * This method should be invoked to initiate the location of this annotation.
     * 
     * @param point the point to move to.
     */
    public void move(Point point) {
        // Translates both points by the anchor's delta, which keeps the shape's size. Example:
        // anchor (10,10), hook (30,40), move to (15,5) gives delta (5,-5) and hook (35,35).
        int deltaX = point.getX() - getAnchorPoint().getX();
        int deltaY = point.getY() - getAnchorPoint().getY();
        getAnchorPoint().translate(deltaX, deltaY);
        getHookPoint().translate(deltaX, deltaY);
        clear();
    }
            
    /**
     * Get the bounds of this annotations at a scale of 100%.
     *
     * @return the bounds.
     */
    public Rectangle getBounds() {
        return renderer.getDrawBounds();
    }  
    
    public void drawControlPoint(Object graphics, Point point, double scale) {
        drawControlPoint(graphics, (int) (point.getX()*scale), (int) (point.getY()*scale));
    }

    /**
     * Draw a square control point at the given coordinates onto the argument graphics context. The coordinates represent
     * the center of the control point. The size of the control point is CONTROL_KNOB_SIZE x CONTROL_KNOB_SIZE.
     * 
     * @param graphics the graphics context to render the control point.
     * @param x x-coordinate of center
     * @param y y-coordinate of center
     */
    public void drawControlPoint(Object graphics, int x, int y) {
        // Treats (x,y) as the knob center, e.g. (100,100) draws an 8x8 knob at (96,96).
        knobRect.setLocation(x-CONTROL_KNOB_SIZE/2, y-CONTROL_KNOB_SIZE/2);
        renderer.drawControlPoint(graphics, knobRect);
    }
    
    public void ungrab() {
        setGrabType(UNGRABBED);
        grabOffset.setLocation(0, 0);
    }
    
    /**
     * Knobs are tested in the order NW, SW, NE, SE and the first hit wins. This matters when the
     * bounds are narrower or shorter than 16 px, where the hit areas overlap. A corner grab
     * rewrites the anchor to the opposite corner and the hook to the grabbed one, so a later drag
     * moves only the hook.
     */
    public void grab(Point point) {
        if (isResizable()) {
            // find the corresponding knob
            int cornerX = getBounds().getX();
            int cornerY = getBounds().getY();
            int boundsWidth = getBounds().getWidth();
            int boundsHeight = getBounds().getHeight();

            if (controlKnobContains(cornerX, cornerY, point.getX(), point.getY())) {
                grabType = GRAB_RESIZE_NW;
                // drag to corner (new hook) other end (anchor)
                getAnchorPoint().setLocation(cornerX + boundsWidth, cornerY + boundsHeight);
                getHookPoint().setLocation(cornerX, cornerY);

            } else if (controlKnobContains(cornerX, cornerY + boundsHeight, point.getX(), point.getY())) {
                grabType = GRAB_RESIZE_SW;
                // drag to corner (new hook) other end (anchor)
                getAnchorPoint().setLocation(cornerX + boundsWidth, cornerY);
                getHookPoint().setLocation(cornerX, cornerY + boundsHeight);

            } else if (controlKnobContains(cornerX + boundsWidth, cornerY, point.getX(), point.getY())) {
                grabType = GRAB_RESIZE_NE;
                // drag to corner (new hook) other end (anchor)
                getAnchorPoint().setLocation(cornerX, cornerY + boundsHeight);
                getHookPoint().setLocation(cornerX + boundsWidth, cornerY);

            } else if (controlKnobContains(cornerX + boundsWidth, cornerY + boundsHeight, point.getX(),
                point.getY())) {
                grabType = GRAB_RESIZE_SE;
                // drag to corner (new hook) other end (anchor)
                getAnchorPoint().setLocation(cornerX, cornerY);
                getHookPoint().setLocation(cornerX + boundsWidth, cornerY + boundsHeight);

            } else { // default
                // Missed all knobs: the offset keeps the anchor at the same distance from the
                // cursor during the move.
                grabType = GRAB_MOVE_OBJECT;
                setGrabOffset(
                    new Point(getAnchorPoint().getX() - point.getX(), getAnchorPoint().getY() - point.getY()));
            }

        } else { // default
            grabType = GRAB_MOVE_OBJECT;
            setGrabOffset(new Point(getAnchorPoint().getX() - point.getX(), getAnchorPoint().getY() - point.getY()));

        }
    }

    public boolean controlKnobContains(Point knob, Point point) {
        return controlKnobContains(knob.getX(), knob.getY(), point.getX(), point.getY());
    }
    
    /**
     * Returns true if the knob center (knobX, knobY) contains the point (screenX, screenY). The size of the knob is
     * CONTROL_KNOB_SIZE x CONTROL_KNOB_SIZE, and the method uses an expanded area to detect a hit.
     * 
     * @param knobX knob center x-coordinate
     * @param knobY knob center y-coordinate
     * @param screenX screen location x-coordinate
     * @param screenY screen location y-coordinate
     */
    public boolean controlKnobContains(int knobX, int knobY, int screenX, int screenY) {
        boolean contains = false;
        // Strict comparisons give a hit area 15 px wide around the center, wider than the drawn 8
        // px knob. For a knob at (100,100), x from 93 to 107 hits.
        if (screenX < (knobX + CONTROL_KNOB_SIZE) 
            && screenX > (knobX - CONTROL_KNOB_SIZE) 
            && screenY < (knobY + CONTROL_KNOB_SIZE) 
            && screenY > (knobY - CONTROL_KNOB_SIZE)) {
            contains = true;
        }
        return contains;
    }
    
    public Object getImage() {
        return image;
    }
    
    public void setImage(Object image) {
        this.image = image;
    }
    
    public String getImageId() {
        return imageId;
    }
    
    public void setImageId(String id) {
        imageId = id;
    }  
    
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * Never returns null. The list is created on first use, and setPointList(null) makes the next
     * call create a new empty list.
     */
    public List getPointList() {
        if (pointList == null) {
            pointList = new ArrayList(); 
        }
        return pointList;
    }
    
    public void setPointList(List pointList) {
        this.pointList = pointList;
    }
    
}
