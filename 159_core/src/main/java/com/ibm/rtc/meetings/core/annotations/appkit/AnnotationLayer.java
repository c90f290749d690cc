/*
 * Contract for an ordered collection of annotations with z-index placement, reordering,
 * replacement, point hit-testing, counting, clearing and drawing. removeAnnotation reports an int
 * for the removed entry.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;

public interface AnnotationLayer
{
	public void addAnnotation(Annotation annotation);

	public void addAnnotation(Annotation annotation, int zIndex);

	public int removeAnnotation(Annotation annotation);

	public void replaceAnnotation(Annotation oldAnnot, Annotation newAnnot);

	public void orderFront(Annotation annotation);

	public Annotation getAnnotation(Point point);

	public int getAnnotationCount();

	public void clear();

	public void draw(Object g);
}
