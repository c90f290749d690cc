/*
 * Attaches a remote video renderer to the current channel: checkAndInitThread runs first when
 * needed, the SWT canvas becomes its native handle, and that handle, the index and the
 * left/top/right/bottom bounds go to the native call.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.util.logging.Level;

import org.eclipse.swt.widgets.Canvas;

public class GIPSVideoChannelImplWindows extends GIPSVideoChannelImpl {

    public GIPSVideoChannelImplWindows() {}
    
    public void addRemoteRenderer(Canvas windows, int windowsIndex, float left, float top, float right, float bottom) throws GIPSVideoException {
        // Only Mac, or Windows with DirectDraw disabled, calls checkAndInitThread before
        // rendering.
        if( Tools.isMac() || ( Tools.isWindows() && !gipsVideo.isDirectDrawEnabled() ) ) {
            gipsVideo.checkAndInitThread();
        }
        // Native window handle of the video canvas; 0 when no canvas is given.
        int windowsHandle = (windows == null) ? 0 : ((Canvas)windows).handle;
        
        if( logger.isLoggable(Level.FINE) ) {
            logger.log(Level.FINE, "GIPS AddRemoteRenderer called with window handle: " + windowsHandle);
        }
        int result = GIPSVideoChannelNative.GIPSVideo_AddRemoteRenderer(getChannel(), windowsHandle, windowsIndex, left, top, right, bottom);
        evalResult(result);    
    }

}
