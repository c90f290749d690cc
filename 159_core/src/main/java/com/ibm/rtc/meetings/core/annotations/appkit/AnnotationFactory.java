/*
 * Builds annotations by reflection from two maps, filled by addAnnotationType, that pair each type
 * string with an annotation class name and a renderer class name. createAnnotation(type) creates
 * the annotation class through its no-argument constructor, sets its type, then attaches a new
 * instance of the paired renderer class. The tool overload then copies the tool's colors, stroke
 * width, font and image onto the result. If the annotation class cannot be loaded, the error is
 * printed and null is returned.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.annotations.appkit.tools.AnnotationCreateTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction of the AnnotationFactory..
 */
public class AnnotationFactory {
    private Map annotationsByType = new HashMap();
    private Map annotationRenderersByType = new HashMap();
    
    /**
     * Registering the same type again replaces both class names for it.
     */
    public void addAnnotationType(String type, String annotationClassName, String annotationRendererClassName) {
        annotationsByType.put(type, annotationClassName);
        annotationRenderersByType.put(type, annotationRendererClassName);
    }
    
    public Annotation createAnnotation(String type, AnnotationCreateTool tool) {
        Annotation annotation = createAnnotation(type);
        // For annotations built on AbstractAnnotation, the stroke color, stroke width and fill
        // color setters each also clear the renderer.
        annotation.setStrokeColor(tool.getStrokeColor());
        annotation.setStrokeWidth(tool.getStrokeWidth());
        annotation.setFillColor(tool.getFillColor());
        annotation.setFont(tool.getFont());
        annotation.setImage(tool.getImage());
        annotation.setImageId(tool.getImageId());
        return annotation;
    }
    
    public Annotation createAnnotation(String type) {
        Annotation annotation = null;
        try {
            annotation = (Annotation) Class.forName(getAnnotationClassForAnnotationType(type)).newInstance();
            annotation.setType(type);
            // setRenderer also hands this annotation to the renderer, so each annotation gets its
            // own renderer instance.
            annotation.setRenderer(createAnnotationRendererInstance(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return annotation;
    }    
    
    protected AnnotationRenderer createAnnotationRendererInstance(String type) {
        AnnotationRenderer renderer = null;
        try {
            renderer = (AnnotationRenderer) Class.forName(getRendererClassForAnnotationType(type)).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return renderer;    
    }
    
    /**
     * Returns null for an unregistered type, and Class.forName then throws inside the caller's try
     * block.
     */
    protected String getRendererClassForAnnotationType(String type) {
        return (String)annotationRenderersByType.get(type);        
    }
    
    protected String getAnnotationClassForAnnotationType(String type) {
        return (String)annotationsByType.get(type);
    }   
}
