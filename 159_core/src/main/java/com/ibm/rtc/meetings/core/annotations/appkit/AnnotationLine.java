/*
 * Represents a line defined by its anchor and hook points, with a control knob drawn at each end.
 * grab records what a press hit and the offset needed to keep dragging relative to it.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;

public class AnnotationLine extends AbstractAnnotation
{

	public AnnotationLine()
	{
		super();
	}

	public AnnotationLine(AnnotationLine annotation)
	{
		super(annotation);
	}

	public Annotation copy()
	{
		return new AnnotationLine(this);
	}

	public boolean isFillable()
	{
		return false;
	}

	public void drawControlPoints(Object g, double scale)
	{
		drawControlPoint(g, getAnchorPoint(), scale);
		drawControlPoint(g, getHookPoint(), scale);
	}

	// Facilitates grab handling for an unclosed shape such as a line.
	public void grab(Point trackPoint)
	{
		Point drawPoint = getAnchorPoint();
		// The anchor knob is tested first, so where the two knobs overlap the anchor wins. Grab
		// type 1 means the press landed off both knobs.
		if (controlKnobContains(getAnchorPoint(), trackPoint))
		{
			// anchor point knob
			this.setGrabType((byte) 2);
		}
		else if (controlKnobContains(getHookPoint(), trackPoint))
		{
			// hook point knob
			this.setGrabType((byte) 3);
			drawPoint = getHookPoint();
		}
		else
		{
			this.setGrabType((byte) 1);
		}
		// For anchor (10,10) and a press at (12,13), the offset is (-2,-3).
		setGrabOffset(new Point(drawPoint.getX() - trackPoint.getX(),
				drawPoint.getY() - trackPoint.getY()));
	}
}
