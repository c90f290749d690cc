package com.ibm.rtc.meetings.core.appkit.image;

import com.ibm.rtc.meetings.core.util.Point;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The base canvas which handles coordinate transformations and notifies listeners when painting is needed.
 * Geometry calculations are mirrored for right-to-left mode.
 * 
 */
public abstract class MeetingToolsCanvas extends Canvas {
	
	private static final Logger logger = Logger.getLogger(MeetingToolsCanvas.class.getName());

	/**
	 * Space to add on left edge in case of positive/negative rounding errors.
	 */
	private final static int leftPad = 1; 
	
	/**
	 * Space to add on right edge in case of positive/negative rounding errors.
	 */
	private final static int rightPad = 2;
	
	/**
	 * The listeners that this instance will invoke to paint annotations.
	 */
	private Vector<MeetingToolsCanvasListener> listeners = new Vector<MeetingToolsCanvasListener>();

	
	/**
	 * (x,y) to translate each point before displaying it in the canvas. The top-left
	 *  location of the content area becomes (0,0).
	 */
	private Point offset = null;
	
	/**
	 * Multiplier to scale each dimension before displaying it in the canvas.
	 */
	private double scaleFactor = 1.0;
	
	/**
	 * True if the canvas is in 'rtl' mode.
	 */
	private boolean isRightToLeft = false;
	
	
	public MeetingToolsCanvas(Composite parent, int style) {
		super(parent, style);
		
		// Check if the canvas needs to render for right-to-left languages.
		if((getShell().getStyle() & SWT.RIGHT_TO_LEFT) == SWT.RIGHT_TO_LEFT) {
			isRightToLeft = true;
		}
	}
	
	@Override
	public void redraw(int x, int y, int width, int height, boolean all) {
		// Widens the area by the pads to cover rounding in scaled coordinates, clamped at 0. In
		// rtl mode x is the right edge, so x=100, width=20 starts the area at 78.
		if(isRightToLeft)
			// For rtl mode, invalidate to the left of x.
			super.redraw(Math.max(x-width-rightPad,0), Math.max(y-leftPad,0), width + 1, height + 2, all);
		else			
			// For ltr mode, invalidate to the right of x.
			super.redraw(Math.max(x-leftPad,0), Math.max(y-leftPad,0), width + 2, height + 2, all);
	}
	
	/**
	 * Add a listener that this instance will notify when this
	 *  canvas needs to paint annotations.
	 * @param listener
	 */
	public void addCanvasListener(MeetingToolsCanvasListener listener) {
		// Duplicates are ignored; listeners are called in the order they were added.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Remove a listener that this instance no longer needs to notify
	 *  right before this canvas paints annotations.
	 * @param listener
	 */
	public void removeCanvasListener(MeetingToolsCanvasListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Helper method makes a copy of the input point, scales each dimension of the copy, translates the copy, and returns the copy. 
	 * Translation and right-to-left mirroring are only applied if isCheckRotation is true.
	 * @param pt
	 * @param isCheckRotation
	 * @return
	 */	
	public Point scalePoint(Point pt, boolean isCheckRotation) {
		// The order is scale, translate, then mirror, and normalizePoint undoes them in reverse.
		// Example: scale 0.5, offset (10,20), width 500: (100,40) becomes (50,20), then (60,40),
		// then (440,40) in rtl.
		Point pnt = new Point(pt);
		
			if(scaleFactor != 1.0) {
				pnt.scale(scaleFactor);
			}
			if(isCheckRotation) {
				if (offset != null) {
					pnt.translate(offset);
				}
				if(isRightToLeft) {
						pnt.setLocation(getBounds().width - pnt.getX(), pnt.getY());
				}
			}
		return pnt;
	}
	
	/**
	 * Applies the inverse of the mirroring, offset and scaleFactor cancelling out their effect. Use this method to convert a point on the screen back to reference of the real image.
	 * @param x
	 * @param y
	 * @return
	 */
	public Point normalizePoint(int x, int y){

		// A scale of 0 or 1 is not divided out. Integer truncation can make a round trip through
		// scalePoint differ by one pixel.
		Point pnt = new Point(x, y);
	
		if(isRightToLeft) {
			pnt.setLocation(getBounds().width - x, y);
		}
		if (offset != null) {
			pnt.translate(-offset.getX(), -offset.getY());
		}
		if(scaleFactor != 1.0 && scaleFactor != 0.0) {
			pnt.setLocation((int)(pnt.getX()/scaleFactor), (int)(pnt.getY()/scaleFactor));
		}

		return pnt;
	}
	
	/**
	 * Applies the inverse of the mirroring, offset and scaleFactor cancelling out their effect. Use this method to convert a point on the screen back to reference of the real image.
	 * @param pt
	 * @return
	 */
	public Point normalizePoint(Point pt) {
		return normalizePoint(pt.getX(), pt.getY());
	}
	
	/**
	 * Invoke all of this instance's listeners to paint annotations.
	 * @param gc
	 * @return
	 */
	protected boolean paintAnnotations(GC gc) {
		boolean isPainted = false;

		// Iterates over a clone, so a listener may add or remove listeners while painting. Every
		// listener runs even if one throws. Returns true if any listener painted.
		Enumeration<MeetingToolsCanvasListener> enm = ((Vector<MeetingToolsCanvasListener>) listeners
				.clone()).elements();
		while (enm.hasMoreElements()) {
			MeetingToolsCanvasListener listener = enm.nextElement();
			try {
				if (listener.paintAnnotation(gc))
					isPainted = true;
			} catch (Throwable e) {
				// Don't let one listener bring down the canvas.
				logger.warning("Unable to paint annotation " + e.getMessage());
				e.printStackTrace();
			}
		}
		return isPainted;
	}
	
	/**
	 * Notify all of this instance's listeners when the scale or translation changes.
	 * @param offset
	 * @param scaleFactor
	 */
	protected void scaleChanged(Point offset, double scaleFactor)  {

		// Both values are stored before listeners run, so scalePoint and normalizePoint already
		// use them inside the callbacks. Listener exceptions are dropped without logging.
		this.offset = offset;
		this.scaleFactor = scaleFactor;

		Enumeration<MeetingToolsCanvasListener> enm = ((Vector<MeetingToolsCanvasListener>) listeners.clone()).elements();
		while (enm.hasMoreElements()) {
			MeetingToolsCanvasListener listener = enm.nextElement();
			try {
				listener.scaleChanged(this.scaleFactor);
			} catch (Throwable e) {
				// Don't let one listener bring down the canvas.
			}
		}
	}

}
