package com.ibm.rtc.meetings.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Gives an interface to receive the call to update the image.
 * 
 *
 */
public interface ProgressImageListener {

	/**
	 * Called by IndeterminateProgressIndicator on its display's thread with the current spinner
	 * frame.
	 */
	public void updateProgressImage(Image image);
}
