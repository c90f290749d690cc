package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

public class GIPSVideoGeneralWindows extends GIPSVideoGeneral {
	
	public static final Logger logger = Logger.getLogger(GIPSVideoGeneralWindows.class.getPackage()
			.getName());

	/**
	 * Adds the specified canvas as the renderer for the local preview.
	 * This calls GIPSVideo_AddLocalRenderer() with the canvas handle.
	 * 
	 *  
	 * @param canvas
	 * @throws GIPSVideoException 
	 */
	public void addLocalRenderer(Canvas canvas, int zOrder, float left, float top, float right, float bottom) throws GIPSVideoException {
		// The guard skips building the log string unless FINE is enabled; when it is, a null
		// canvas fails here.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("local handle = " + canvas.handle);
		}
		checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer((int) canvas.handle, zOrder, left, top, right, bottom);
		evalResult(result);
	}
	
	/**
	 * Takes a raw window handle instead of a Canvas, unlike addLocalRenderer.
	 */
	public void getSnapShot(int windowsHandle) throws GIPSVideoException{
		checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_GetSnapShot(windowsHandle);
		evalResult(result);
	}
}
