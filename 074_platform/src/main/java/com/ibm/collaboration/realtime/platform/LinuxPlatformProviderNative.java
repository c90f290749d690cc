/*
 * JNI bridge for the native library, which exposes initialization, device listing and per-object
 * property lookup. It also receives native log messages through jnilog, which turns the native
 * integer level into a logging Level and writes to this class's logger.
 */
package com.ibm.collaboration.realtime.platform;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LinuxPlatformProviderNative
 *
 * JNI interface to the LinuxPlatformProvider. 
 * This is also the C native jnilog callback.
 */
public class LinuxPlatformProviderNative 
{
    // -----------------------------
    // STATICS
    // -----------------------------

	private static final Logger s_logger = Logger.getLogger(LinuxPlatformProviderNative.class.getName());
    /**
     * Records logged from native code carry this fixed source name instead of the Java class name.
     */
    private static final String CNAME = "NetDbusMgr.cpp"; //$NON-NLS-1$

	/**
	 * These are the candidates that getMatchingLevel compares by their intValue.
	 */
	static Level s_levels[] = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST };

    // -----------------------------
    // JNI/JNA methods
    // -----------------------------

	static native void init();
	static native String[] getDevices();
	static native String[] getProperties(String object);

	static void jnilog(int nlevel, String method, String msg)
	{
		Level level = getMatchingLevel(nlevel); 
		if (s_logger.isLoggable(level))
		{
			s_logger.logp(level, CNAME, method, msg);
		}
	}
	
	/**
	 * Returns the level whose intValue equals nlevel, for example 500 gives FINE. An unmatched
	 * value such as 42 falls back to SEVERE.
	 */
	private static Level getMatchingLevel(int nlevel) {
        Level level = Level.SEVERE;
        boolean levelFound = false;
        for(int i=0; !levelFound && i < s_levels.length; i++) {
        	if(nlevel == s_levels[i].intValue()) {
        		levelFound = true;
        		level = s_levels[i];
        	}
        }
        
        return level;  
	}
}
