package com.ibm.collaboration.realtime.multimedia.video.gips;

import org.eclipse.swt.widgets.Canvas;

/**
 * Video channel implementation that contains functionality required only on Windows
 */
public class GIPSVideoChannelImplWindows extends GIPSVideoChannelImpl{
	
	@Override
	/**
	 * Sets the remote window to draw received video to.  
	 * This should be called once after the channel has been created.
	 * 
	 * @param remoteCanvas
	 */
	public void addRemoteRenderer(Canvas remoteCanvas, int zOrder, float left, float top, float right, float bottom) throws GIPSVideoException {
		gipsVideo.checkAndInitThread();
		// Passes the SWT canvas's native handle; a null canvas throws NullPointerException here,
		// after checkAndInitThread has already run.
		int result = GIPSVideoChannelNative.GIPSVideo_AddRemoteRenderer(getChannel(), (int) remoteCanvas.handle, zOrder, left, top, right, bottom);
		evalResult(result);
	}
}
