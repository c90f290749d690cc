package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.annotations.appkit.event.AnnotationCanvasEvent;
import com.ibm.rtc.meetings.core.annotations.appkit.event.AnnotationCanvasListener;
import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Abstraction of the AnnotationCanvas..
 */
public class AnnotationCanvas {
    /**
     * Layers are kept in creation order. draw paints front to back through the list and
     * getAnnotation(Point) searches it back to front, so later layers (STAMP after DEFAULT) paint
     * on top and are hit first.
     */
    public static final String DEFAULT_LAYER = "Default";
    public static final String STAMP_LAYER = "Stamp";

    private int width = 0;
    private int height = 0;
    private double scaleFactor = 1.0;
    private boolean repaintNeeded = true;
    private Object backgroundImage = null;

    // Map of annotation id --> Annotation object
    private Map annotationsById = new LinkedHashMap();

    /**
     * Map for lookup by key, list for paint and hit order; createLayer must add to both.
     */
    private Map annotationLayersById = new HashMap();
    private List annotationLayerList = new ArrayList();

    /**
     * The active annotation is also held in dragLayer; the selected annotation is only referenced.
     */
    private Annotation activeAnnotation = null;
    private Annotation selectedAnnotation = null;
    
    //to preserve zorder of shapes, keep the 'new/active' shape in the dragLayer and combine it with the others when drawing
    private AnnotationLayer dragLayer = new DefaultAnnotationLayer();
          
    /**
     * List of the listeners interested in canvas events.
     */
    private List canvasListenerList = new ArrayList();

    /**
     * Construct a new AnnotationCanvas with the given width and height.
     * 
     * @param width the width of the canvas
     * @param height the height of the canvas
     */
    public AnnotationCanvas(int width, int height) {
        this.width = width;
        this.height = height;
        // Creation order fixes the stamp layer above the default layer.
        createLayer(DEFAULT_LAYER);
        createLayer(STAMP_LAYER);
    }

    public void clear() {
        // Clearing the active annotation first removes it from the drag layer; clearing the
        // selection fires an event only if one existed.
        this.setActiveAnnotation(null);
        this.setSelectedAnnotation(null);
        clearLayers();
        dragLayer.clear();
        this.annotationsById.clear();

    }

    public void createLayer(String key) {
        AnnotationLayer layer = new DefaultAnnotationLayer();
        this.annotationLayersById.put(key, layer);
        this.annotationLayerList.add(layer);
    }

    protected AnnotationLayer getAnnotationLayerWithId(String key) {
        return (AnnotationLayer) annotationLayersById.get(key);
    }

    public void clearLayers() {
        Iterator itr = this.annotationLayerList.iterator();
        while (itr.hasNext()) {
            AnnotationLayer layer = (AnnotationLayer) itr.next();
            layer.clear();
        }
    }

    /**
     * Set the repaintNeeded flag.
     * 
     * @param needed True if a repaint is needed; false otherwise.
     */
    public void setRepaintNeeded(boolean needed) {
        this.repaintNeeded = needed;
    }

    public boolean isRepaintNeeded() {
        return this.repaintNeeded;
    }

    /**
     * Get the scaleFactor factor of this canvas.
     * 
     * @return the scaleFactor factor.
     */
    public double getScaleFactor() {
        return this.scaleFactor;
    }

    /**
     * Get the width of this canvas.
     * 
     * @return the width.
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Get the height of this canvas.
     * 
     * @return the height.
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Get the width of this canvas after the scaleFactor factor is factored in (for example 100% and 90%).
     * 
     * @return the scaled width.
     */
    public int getScaledWidth() {
        return (int) (this.getWidth() * this.getScaleFactor());
    }

    /**
     * Get the height of this canvas after the scaleFactor factor is factored in (for example 100% and 90%).
     * 
     * @return the scaled height.
     */
    public int getScaledHeight() {
        return (int) (this.getHeight() * this.getScaleFactor());
    }

    /**
     * Set the background image to be rendered onto this AnnotataionCanvas.
     * 
     * @param img the background image to be rendered.
     */
    public void setBackgroundImage(Object img) {
        this.backgroundImage = img;
        setRepaintNeeded(true);
        update();
    }

    /**
     * Get the background image to be rendered onto this AnnotataionCanvas.
     * 
     * @return the background image.
     */
    public Object getBackgroundImage() {
        return this.backgroundImage;
    }

    /**
     * Add the argument annotation onto this canvas.
     * 
     * @param annotation the annotation to add
     */
    public void addAnnotation(Annotation annotation) {
        AnnotationLayer layer = null;
        // getType must be non-null. Stamps and default types set the repaint flag; laser
        // annotations go to the drag layer without it.
        if (annotation.getType().equals(Annotation.STAMP_TYPE)) {
            layer = getAnnotationLayerWithId(STAMP_LAYER);
            setRepaintNeeded(true);
        } else if (annotation.getType().equals(Annotation.LASER_TYPE)) {
            layer = dragLayer;
        } else {
            layer = getAnnotationLayerWithId(DEFAULT_LAYER);
            setRepaintNeeded(true);
        }
        layer.addAnnotation(annotation);
        this.annotationsById.put(annotation.getId(), annotation);
    }

    public Annotation getAnnotation(String id) {
        return (Annotation) this.annotationsById.get(id);
    }

    public void replaceAnnotation(Annotation annotation, Annotation newAnnotation) {
        // Only swaps the entry in the annotation's layer; the id map still points to the old
        // annotation.
        annotation.getAnnotationLayer().replaceAnnotation(annotation, newAnnotation);
    }

    public Annotation getActiveAnnotation() {
        return this.activeAnnotation;
    }

    public void setActiveAnnotation(Annotation newAnnotation) {
        //layer with selected annotation, on top of the layer where it normnally resides
        
        if (activeAnnotation != null)
            dragLayer.removeAnnotation(activeAnnotation);

        activeAnnotation = newAnnotation;
        if (activeAnnotation != null)
            dragLayer.addAnnotation(activeAnnotation);        
    }

    public Annotation getSelectedAnnotation() {
        return selectedAnnotation;
    }

    public void setEditedAnnotation(Annotation newAnnotation) {
        fireCanvasEvent(new AnnotationCanvasEvent(2, newAnnotation, this));
    }
    
    public void setSelectedAnnotation(Annotation newAnnotation) {
        // Identity comparison: setting the same annotation again fires no event.
        if (selectedAnnotation != newAnnotation) {
            selectedAnnotation = newAnnotation;
            fireCanvasEvent(new AnnotationCanvasEvent(8, newAnnotation, this));
        }
    }

    public Annotation selectAnnotation(Point point) {
        Annotation annotation = getAnnotation(point);
        this.setSelectedAnnotation(annotation);
        return annotation;
    }

    public void ungrabActiveObject() {
        Annotation annotation = this.getActiveAnnotation();
        if (annotation != null) {
            annotation.ungrab();
        }

    }

    public void grabActiveObject(Point point) {
        Annotation annotation = this.getActiveAnnotation();
        if (annotation != null) {
            annotation.grab(point);
        }

    }

    /**
     * Searches only the layer list, not the drag layer, and returns the first hit from the topmost
     * layer.
     */
    public Annotation getAnnotation(Point point) {
        // search from the topmost layer down
        ListIterator itr = annotationLayerList.listIterator(annotationLayerList.size());
        while (itr.hasPrevious()) {
            AnnotationLayer layer = (AnnotationLayer) itr.previous();
            Annotation annotation = layer.getAnnotation(point);
            if (annotation != null) {
                return annotation;
            }
        }

        return null;

    }

    public void synchronizeActiveAnnotation() {
        Annotation annotation = getActiveAnnotation();
        synchronizeAnnotation(annotation);

    }

    public void synchronizeAnnotation(Annotation annotation) {
        fireCanvasEvent(new AnnotationCanvasEvent(5, annotation, this));

    }

    public void dragActiveAnnotation(Point point, boolean local) {
        Annotation annotation = getActiveAnnotation();
        dragAnnotation(annotation, point, local);
    }

    public void dragAnnotation(Annotation annotation, Point point, boolean local) {
        // The annotation must be non-null. For non-local changes it is moved silently, with no
        // repaint flag and no event.
        annotation.drag(point);
        if (local == true) {
            this.setRepaintNeeded(true);
            fireCanvasEvent(new AnnotationCanvasEvent(2, annotation, this));

        }

    }

    public void initActiveAnnotationLocation(Point point) {
        // Requires an active annotation.
        getActiveAnnotation().initLocation(point);

    }

    public void updateAnnotation(Annotation annotation, boolean local) {
        setRepaintNeeded(true);
        if (local == true) {
            fireCanvasEvent(new AnnotationCanvasEvent(2, annotation, this));
        }

    }

    public void deleteSelectedAnnotation(boolean local) {
        Annotation annotation = getSelectedAnnotation();
        deleteAnnotation(annotation, local);
    }

    public void deleteAllAnnotations(boolean local) {
        clear();
        if (local) {
            fireCanvasEvent(new AnnotationCanvasEvent(7, this));
        }
        
    }

    public void deleteAnnotation(String annotationId, boolean local) {
        Annotation annotation = this.getAnnotation(annotationId);
        deleteAnnotation(annotation, local);
    }

    public void deleteAnnotation(Annotation annotation, boolean local) {
        // A null or unknown id is ignored.
        if (annotation == null) {
            return;
        }
        this.annotationsById.remove(annotation.getId());
        this.setRepaintNeeded(true);

        // Active and selection are cleared before the layer removal, so the selection event sees
        // the annotation still in its layer.
        if (getActiveAnnotation() == annotation) {
            setActiveAnnotation(null);
        }

        if (getSelectedAnnotation() == annotation) {
            setSelectedAnnotation(null);
        }

        // Removed from every layer and the drag layer, since the canvas does not track which one
        // holds it.
        Iterator itr = annotationLayerList.iterator();
        while (itr.hasNext()) {
            AnnotationLayer layer = (AnnotationLayer) itr.next();
            layer.removeAnnotation(annotation);
        }

        dragLayer.removeAnnotation(annotation);

        if (local) {
            fireCanvasEvent(new AnnotationCanvasEvent(6, annotation, this));
        }

    }

    public void update() {
        fireCanvasEvent(new AnnotationCanvasEvent(1, this));
    }

    /**
     * Draw this annotation canvas on the graphics context.
     * 
     * @param graphics the graphics context.
     */
    public void draw(Object graphics) {
        Iterator itr = annotationLayerList.iterator();
        while (itr.hasNext()) {
            AnnotationLayer layer = (AnnotationLayer) itr.next();
            layer.draw(graphics);
        }
    }
    
    public void drawDragLayer(Object graphics) {
        dragLayer.draw(graphics);
    }
   
    public void drawSelection(Object graphics) {
         if (selectedAnnotation != null) {
            selectedAnnotation.drawControlPoints(graphics, this.getScaleFactor());            
        }
    }

    /**
     * Set the scaled dimension that this annotation canvas can occupy.<br>
     * The scale factor is chosen so that the canvas fits into the allocated area while maintaining its aspect
     * ratio. A null dimension resets the scale factor to 1.
     * 
     * @param dimension the allocated scaled dimension.
     */
    public void setScaledDimension(Rectangle dimension) {
        // The factor is reset first, so a null dimension leaves it at 1.
        this.scaleFactor = 1;

        if (dimension == null) {
            return;
        }

        // The -1 keeps the scaled canvas strictly inside the area. Canvas 800x600 in 401x401 gives
        // xf=400/800=0.5 and yf=400/600≈0.667, and the smaller, 0.5, is used.
        double xf = (double) (dimension.getWidth() - 1) / (double) this.getWidth();
        double yf = (double) (dimension.getHeight() - 1) / (double) this.getHeight();

        if (xf < yf) {
            this.scaleFactor = xf;
        } else {
            this.scaleFactor = yf;
        }
    }

    public boolean isDragLayerActive() {
        if (dragLayer.getAnnotationCount() > 0)
            return true;

        return false;
    }

    /**
     * Register an AnnotationCanvasListener.
     * 
     * @param listener the AnnotationCanvasListener to be added.
     */
    public void addCanvasListener(AnnotationCanvasListener listener) {
        canvasListenerList.add(listener);
    }

    /**
     * Remove a previously registered AnnotationCanvasListener.
     * 
     * @param listener the AnnotationCanvasListener to be removed.
     */
    public void removeCanvasListener(AnnotationCanvasListener listener) {
        canvasListenerList.remove(listener);
    }

    /**
     * Notify the registered listeners of some AnnotationCanvas event.
     * 
     * @param e the AnnotationCanvas event, encapsulating which listener to notify.
     */
    protected void fireCanvasEvent(AnnotationCanvasEvent e) {
        // To avoid possible ConcurrentModificationException, iterate over a
        // copy of the listener list rather than the actual canvasListenerList.
        List changeListenerListCopy = new ArrayList(canvasListenerList);
        Iterator it = changeListenerListCopy.iterator();        
        while (it.hasNext()) {
        	// Each listener is isolated, so one that throws does not stop delivery to the rest.
        	try {
        		e.deliver((AnnotationCanvasListener)it.next());
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
    }

}
