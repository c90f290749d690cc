package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The GIPSVideoFactory returns an instance of the GIPSVideo interface if 
 * the video service is registered with the ServiceHub, otherwise null.
 *
 * The method to call is: {@link #getGipsVideo()}
 */

public class GIPSVideoFactory {
	
    	private static final Logger logger = Logger.getLogger(GIPSVideoFactory.class.getPackage().getName());
	private static GIPSVideo gipsVideo = null;
	private static Timer gipsVideoTimer = null;

	/**
	 * Method that retrieves the GIPSVideo instance if the video service is available, else null. 
	 * @return GIPSVideo - the GIPSVideo instance if the ServiceHub is initialized and the video service is registered, else null.
	 */
	public static GIPSVideo getGipsVideo() {
	    // Double-checked lazy lookup: the class lock is taken only while no instance is held. A
	    // null result is not cached, so every later call repeats the ServiceHub check until the
	    // video service is registered.
	    if ( gipsVideo == null ) {
	        synchronized (GIPSVideoFactory.class) {
	            if ( gipsVideo == null ) {
	                try {
                        if ( ServiceHub.isInitialized() &&
                                ServiceHub.isServiceRegistered( GIPSVideoGeneral.VIDEO_GENERAL_SERVICE_TYPE)) {                            
                            
                            gipsVideo = (GIPSVideo) ServiceHub.getService(GIPSVideoGeneral.VIDEO_GENERAL_SERVICE_TYPE);
                        }
                    }
                    catch ( ServiceException e) {
            	    	if ( logger.isLoggable(Level.WARNING) )
            	            logger.log( Level.WARNING, e.getMessage(), e );
                	}
	            }
	        }
	    }
	    return gipsVideo;
	}
	
        /**
         * One Timer shared by all callers, created lazily under the same class lock and never
         * cancelled here.
         */
        public static Timer getGipsVideoTimer() {
            if (gipsVideoTimer == null) {
                synchronized(GIPSVideoFactory.class) {
                    if (gipsVideoTimer == null) {
                        gipsVideoTimer = new Timer();
                    }
                }
            }
            return gipsVideoTimer;
        }
        
}
