/*
 * Holds a freehand stroke as a list of copied points that grows with each createDrag call. move
 * shifts every stored point by the anchor's displacement. prepareFreehand then thins the list with
 * the 0.15-radian threshold, keeping only points where the stroke turns.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnnotationFreehand extends AbstractAnnotation
{
	private static final int MAX_POINT_COUNT = 1000;

	private static final byte FREEHAND_HIT_SENSITIVITY = 4;

	/**
	 * 0.15 radians is about 8.6 degrees of change in direction.
	 */
	private static final double FREEHAND_REDUCTION_THRESHOLD = 0.15;

	public AnnotationFreehand()
	{
		super();
	}

	/**
	 * Points go through addPoint, so the copy holds its own Point objects.
	 */
	public AnnotationFreehand(AnnotationFreehand annotation)
	{
		super(annotation);
		addPoints(annotation.getPointList());
	}

	public Annotation copy()
	{
		return new AnnotationFreehand(this);
	}

	public boolean isFillable()
	{
		return false;
	}

	/**
	 * Fill colour is ignored, matching isFillable returning false.
	 */
	public void setFillColor(int color) {};

	protected void addPoint(Point point)
	{
		getPointList().add(new Point(point));
	}

	protected void addPoints(List points)
	{
		Iterator iterator = points.iterator();
		while (iterator.hasNext())
			addPoint((Point) iterator.next());
	}

	protected void clearPointList()
	{
		getPointList().clear();
	}

	public boolean isResizable()
	{
		return false;
	}

	public void createDrag(Point point)
	{
		addPoint(point);
	}

	public void move(Point point)
	{
		// The offset is read before super.move, so it is measured from the old anchor; anchor
		// (10,10) moved to (15,7) shifts every point by (5,-3).
		int x = point.getX() - getAnchorPoint().getX();
		int y = point.getY() - getAnchorPoint().getY();
		super.move(point);
		Iterator iterator = getPointList().iterator();
		while (iterator.hasNext())
		{
			Point nextPoint = (Point) iterator.next();
			nextPoint.translate(x, y);
		}
	}

	public void prepareFreehand()
	{
		// A single click becomes a two-point stroke. Since reduction only runs on more than two
		// points, it stays as is.
		if (getPointList().size() == 1)
		{
			addPoint((Point) getPointList().get(0));
		}
		this.reducePointListWithThreshold(FREEHAND_REDUCTION_THRESHOLD);
	}

	/*
	 * Keeps the first and last points and every point where the direction of
	 * the stroke changes by more than the given threshold (in radians).
	 */
	public void reducePointListWithThreshold(double threshold)
	{
		List clonePoints = new ArrayList(getPointList());
		clear();

		synchronized (clonePoints)
		{
			// Lists of two or fewer points are left untouched.
			if (clonePoints.size() > 2)
			{
				clearPointList();
				double lastAngle = 0;
				// A value of -1 means no reference direction yet, so the first segment's angle
				// becomes the reference.
				double lastDiffAngle = -1;
				Point currentPoint = null;

				Point previousPoint = null;
				Iterator iterator = clonePoints.iterator();
				while (iterator.hasNext())
				{
					currentPoint = (Point) iterator.next();
					if (previousPoint != null)
					{
						lastAngle = getAngle(previousPoint, currentPoint);
						if (lastDiffAngle != -1)
						{
							// The segment's start point is kept when its direction differs from
							// the last kept direction. For (0,0),(1,0),(2,0),(2,1), the angles are
							// pi, pi, then -pi/2, so (2,0) is kept.
							if (Math.abs(lastDiffAngle - lastAngle) > threshold)
							{
								addPoint(previousPoint);
								lastDiffAngle = lastAngle;
							}
						}
						else
						{
							lastDiffAngle = lastAngle;
						}
					}
					else
					{
						addPoint(currentPoint);
					}
					previousPoint = currentPoint;
				}

				// The final point is always kept, giving (0,0),(2,0),(2,1) in the example.
				addPoint(currentPoint);
			}
		}

	}

	public double getAngle(Point p1, Point p2)
	{
		// Returns the direction from p2 to p1 in radians, in the range -pi to pi.
		return Math.atan2(p1.getY() - p2.getY(), p1.getX() - p2.getX());
	}

	public void setPointList(List list)
	{
		clearPointList();
		addPoints(list);
		clear();
	}
}
