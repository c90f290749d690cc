/*
 * Keeps annotations in a list whose index is the z-order: entries are drawn from first to last and
 * hit-tested from last to first. Adding an annotation detaches it from any earlier layer,
 * including this one, before inserting it, so it appears in one place only.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultAnnotationLayer implements AnnotationLayer
{
	private List annotationList;

	public DefaultAnnotationLayer()
	{
		annotationList = new ArrayList();
	}

	public void addAnnotation(Annotation annotation)
	{
		this.orderFront(annotation);
	}

	public void orderFront(Annotation annotation)
	{
		this.addAnnotation(annotation, annotationList.size());
	}

	public void addAnnotation(Annotation annotation, int zIndex)
	{
		// When the origin is this layer, removeAnnotation clears its layer reference, which is why
		// it is set back to this layer afterwards.
		AnnotationLayer originLayer = annotation.getAnnotationLayer();
		if (originLayer != null)
			originLayer.removeAnnotation(annotation);
		annotation.setAnnotationLayer(this);
		annotationList.remove(annotation);
		// the list may have shrunk if the annotation was already in this layer
		annotationList.add(Math.min(zIndex, annotationList.size()), annotation);
	}

	// return value infers z-index of removed annotation.
	public int removeAnnotation(Annotation annotation)
	{
		// An annotation not in the list yields -1 and keeps its layer reference.
		int index = annotationList.indexOf(annotation);
		if (index > -1)
		{
			annotation.setAnnotationLayer(null);
		}
		annotationList.remove(annotation);
		return index;
	}

	public void replaceAnnotation(Annotation oldAnnot, Annotation newAnnot)
	{
		// The new annotation takes the old one's slot: replacing B in [A,B,C] with D gives
		// [A,D,C].
		this.addAnnotation(newAnnot, this.removeAnnotation(oldAnnot));
	}

	public void clear()
	{
		// Iterates a copy because removeAnnotation changes annotationList. Iterating the live list
		// would throw ConcurrentModificationException.
		List clonedList = new ArrayList(annotationList);
		Iterator iterator = clonedList.iterator();
		while (iterator.hasNext())
		{
			Annotation annotation = (Annotation) iterator.next();
			this.removeAnnotation(annotation);
		}
	}

	public void draw(Object g)
	{
		Iterator iterator = annotationList.iterator();
		while (iterator.hasNext())
		{
			Annotation annotation = (Annotation) iterator.next();
			// Later entries are painted over earlier ones.
			annotation.draw(g);
		}
	}

	/**
	 * Hit testing operation on all the annotations, topmost first.
	 */
	public Annotation getAnnotation(Point point)
	{
		Annotation annotation = null;

		if (annotationList.size() > 0)
		{
			for (int i = (annotationList.size() - 1); i >= 0; i--)
			{
				annotation = (Annotation) annotationList.get(i);
				if (annotation.containsPoint(point))
				{
					// Returns the first hit, or null when no annotation contains the point or the
					// layer is empty.
					return annotation;
				}
			}
		}

		return null;
	}

	public int getAnnotationCount()
	{
		return annotationList.size();
	}
}
