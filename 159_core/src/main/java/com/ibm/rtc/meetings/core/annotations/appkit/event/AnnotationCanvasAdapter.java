/*
 * Gives every listener method an empty body, so a subclass overrides only the notifications it
 * needs.
 */
package com.ibm.rtc.meetings.core.annotations.appkit.event;

public class AnnotationCanvasAdapter implements AnnotationCanvasListener
{
	public void canvasUpdated(AnnotationCanvasEvent event)
	{
	}

	public void annotationSynchronized(AnnotationCanvasEvent event)
	{
	}

	public void annotationUpdated(AnnotationCanvasEvent event)
	{
	}

	public void annotationDeleted(AnnotationCanvasEvent event)
	{
	}

	public void allAnnotationsDeleted(AnnotationCanvasEvent event)
	{
	}

	public void annotationSelected(AnnotationCanvasEvent event)
	{
	}
}
