/*
 * Places an image annotation whose size comes from the renderer's initial bounds, and disables
 * fill, colour, stroke size and resizing on create.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Rectangle;

public class AnnotationImage extends AnnotationShape
{

	public AnnotationImage()
	{
		super();
	}

	public AnnotationImage(AnnotationImage annotation)
	{
		super(annotation);
	}

	public Annotation copy()
	{
		return new AnnotationImage(this);
	}

	public boolean isFillable()
	{
		return false;
	}

	public boolean isColorable()
	{
		return false;
	}

	public boolean isStrokeSizeable()
	{
		return false;
	}

	public boolean resizeOnCreate()
	{
		return false;
	}

	public void initLocation(Point location)
	{
		Rectangle size = getRenderer().getInitialBounds();
		// The hook point is set from the renderer's width and height before getBounds is read. The
		// anchor is then offset by half the bounds, so a 100x60 image placed at (200,200) is
		// anchored at (150,170).
		getHookPoint().setLocation(size.getWidth(), size.getHeight());
		Rectangle bounds = getBounds();
		Point anchor = new Point(location);
		anchor.translate(-bounds.getWidth() / 2, -bounds.getHeight() / 2);
		move(anchor);
	}

}
