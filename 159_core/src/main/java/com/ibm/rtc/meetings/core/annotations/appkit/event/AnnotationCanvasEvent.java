/*
 * Carries a type code, an optional annotation and the source object. deliver maps the type to the
 * matching AnnotationCanvasListener method. Type codes outside the six constants, such as 3, 4 or
 * 0, are dropped silently.
 */
package com.ibm.rtc.meetings.core.annotations.appkit.event;

import com.ibm.rtc.meetings.core.annotations.appkit.Annotation;

import java.util.EventObject;

@SuppressWarnings("serial")
public class AnnotationCanvasEvent extends EventObject
{
	public static final int CANVAS_UPDATED_EVENT = 1;
	public static final int OBJECT_UPDATED_EVENT = 2;

	public static final int OBJECT_SYNCHRONIZED_EVENT = 5;
	public static final int OBJECT_DELETED_EVENT = 6;
	public static final int ALL_OBJECTS_DELETED_EVENT = 7;
	public static final int OBJECT_SELECTED_EVENT = 8;

	private int type = 0;
	private Annotation annotation = null;

	/**
	 * Leaves the annotation null. The source goes to EventObject, which rejects a null source with
	 * IllegalArgumentException.
	 */
	public AnnotationCanvasEvent(int eventType, Object source)
	{
		super(source);
		this.type = eventType;
	}

	public AnnotationCanvasEvent(int eventType, Annotation annotation, Object source)
	{
		this(eventType, source);
		this.annotation = annotation;
	}

	public Annotation getAnnotation()
	{

		return annotation;
	}

	public int getType()
	{
		return this.type;
	}

	public void deliver(AnnotationCanvasListener listener)
	{
		switch (this.getType())
		{
			case CANVAS_UPDATED_EVENT:
				listener.canvasUpdated(this);
				break;

			case OBJECT_UPDATED_EVENT:
				listener.annotationUpdated(this);
				break;

			case OBJECT_SYNCHRONIZED_EVENT:
				listener.annotationSynchronized(this);
				break;

			case OBJECT_DELETED_EVENT:
				listener.annotationDeleted(this);
				break;

			case ALL_OBJECTS_DELETED_EVENT:
				listener.allAnnotationsDeleted(this);
				break;

			case OBJECT_SELECTED_EVENT:
				listener.annotationSelected(this);
				break;
			// Unknown types reach no listener method.
			default:
				break;
		}
	}
}
