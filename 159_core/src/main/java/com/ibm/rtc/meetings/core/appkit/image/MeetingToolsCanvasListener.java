package com.ibm.rtc.meetings.core.appkit.image;

import org.eclipse.swt.graphics.GC;

/**
 * Registered through addCanvasListener. paintAnnotation returns true when it painted something.
 */
public interface MeetingToolsCanvasListener {

	/**
	 * Paint any annotations using the given GC.
	 * @param gc
	 * @return
	 */
	public boolean paintAnnotation(GC gc);
	
	/**
	 * Recompute the geometry of the annotations when the scale changes.
	 * @param scaleFactor
	 */
	public void scaleChanged(double scaleFactor);
}
