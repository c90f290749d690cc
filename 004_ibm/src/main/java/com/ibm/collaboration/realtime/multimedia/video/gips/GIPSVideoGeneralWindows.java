/*
 * Local video operations that take no channel: attaching a local renderer to an SWT canvas and
 * taking a snapshot by video index. Each first calls checkAndInitThread on Mac, or on Windows
 * without DirectDraw, then calls its native function and passes the return code to evalResult.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Canvas;

public class GIPSVideoGeneralWindows extends GIPSVideoGeneral {

	public static final Logger logger = Logger.getLogger(GIPSVideoGeneralWindows.class.getPackage().getName());

    public GIPSVideoGeneralWindows() {}
    
    public void addLocalRenderer(Canvas windows, int windowsIndex, float left, float top, float right, float bottom ) throws GIPSVideoException {   
		if (logger.isLoggable(Level.FINE))
			logger.fine ("local handle = " + ((Canvas)windows).handle);
    	
    	if( Tools.isMac() || ( Tools.isWindows() && !isDirectDrawEnabled() ) ) {
            checkAndInitThread();
        }
        
        // Unlike the remote renderer, the canvas handle is read directly, so the canvas must not
        // be null.
        int result = GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer(((Canvas)windows).handle, windowsIndex, left, top, right, bottom);
        evalResult(result);    
    }

    public void getSnapShot(int videoIndex) throws GIPSVideoException {
        if( Tools.isMac() || (Tools.isWindows() && !isDirectDrawEnabled() ) ) {
            checkAndInitThread();
        }
        int result = GIPSVideoGeneralNative.GIPSVideo_GetSnapShot(videoIndex);
        evalResult(result);         
    }
}
