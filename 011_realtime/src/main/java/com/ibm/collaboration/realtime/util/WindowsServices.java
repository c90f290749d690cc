package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * This class encapsulates the Native calls to get information about various
 * windows services
 */
public class WindowsServices
{
	protected static boolean dll_loaded = false;
	
	static final Logger logger = Logger.getLogger(WindowsServices.class.getPackage().getName());
	
	//
	// static initializer
	//
	static 
	{
		try 
		{
		    // Try to get the full path name from the OSUtils class.
		    // If we get a valid path that references a file that
		    // actually exists on this disk then load the DLL.
			String servicesFilePath = OSUtils.getExecutablePath( "windows_services.dll" );
			if( servicesFilePath != null ) 
			{
			    File servicesFile = new File( servicesFilePath );
			    if ( servicesFile.exists() )
			    {
			    	// loadLibrary looks the library up by name on the library path. The file check
			    	// above only decides whether to try.
			    	System.loadLibrary( "windows_services" );
			    	dll_loaded = true;
			    }
			} 
		} catch (Throwable t) {
			// Any failure, including UnsatisfiedLinkError, leaves the native methods unusable.
			dll_loaded = false;
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, LogMessages.WindowsServices_1, t);
		}
	}
	
	public static boolean loaded() 
	{
		return dll_loaded; 
	}
		
	/**
	 * Unlike getMemSize(), these natives are not guarded, so callers should check loaded() first.
	 */
	native static public int getDiskSizeNative(String path) throws Exception;
	
	native static public int getDiskUtilizationNative(String path) throws Exception;
	
	native public static int getMemSizeNative();
	
	public static int getMemSize()
	{	
		// A result of 0 means the library is not loaded.
		int result = 0;
		
		if ( dll_loaded ) {
			result = getMemSizeNative();
		}				
		return result;
	}
	
}
