package com.ibm.rtc.meetings.core.annotations.appkit;

public class AnnotationShape extends AbstractAnnotation
{
	public AnnotationShape()
	{
		super();
	}

	public AnnotationShape(AnnotationShape annotation)
	{
		super(annotation);
	}

	public Annotation copy()
	{
		return new AnnotationShape(this);
	}

	public void drawControlPoints(Object g, double scale)
	{
		// Control points surround the renderer's draw bounds rather than fixed endpoints.
		drawControlPoints(g, getRenderer().getDrawBounds(), scale);
	}
}
