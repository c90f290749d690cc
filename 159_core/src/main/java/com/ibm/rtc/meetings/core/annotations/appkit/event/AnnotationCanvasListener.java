package com.ibm.rtc.meetings.core.annotations.appkit.event;

/**
 * Receives notifications about canvas updates and about selected, updated,
 * synchronized, deleted and all deleted annotations.
 */
public interface AnnotationCanvasListener
{

	/**
	 * Each method is called by AnnotationCanvasEvent.deliver for exactly one type code.
	 */
	public void canvasUpdated(AnnotationCanvasEvent event);

	public void annotationSynchronized(AnnotationCanvasEvent event);

	public void annotationUpdated(AnnotationCanvasEvent event);

	public void annotationDeleted(AnnotationCanvasEvent event);

	public void allAnnotationsDeleted(AnnotationCanvasEvent event);

	public void annotationSelected(AnnotationCanvasEvent event);

}
