package com.ibm.collaboration.realtime.magiccarpet;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Handy class to store information about the magiccarpet infrastructure.
 * 
 * 
 */
public class MagicCarpet {
	
	/**
	 * This is the key to retrieve a Global UserID used by other plugins to use as user name when no user is logged in.
	 * The kept value must never be changed by the plugin receiving the event using this key.
	 * 
	 * undeclared property.
	 */
	public static final String GlobalUserIDKey = "GlobalUserID";
	
	/**
	 * This is the key to retrieve a Global password,  used by other plugins to use as password when no user is logged in.
	 * The kept value must never be changed by the plugin receiving the event 
	 * using this key.
	 * 
	 * undeclared property
	 */
	public static final String GlobalUserPasswordKey = "GlobalIDPassword";

	
	/**
	 * Debug levels are ordered by severity. A trace prints when its level is at least the current
	 * level, and QUIET silences everything.
	 */
	public static final int INFORMATION = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final int SEVERE = 3;
	public static final int CRITICAL = 4;
	public static final int QUIET = 5;

	private static volatile String _rootPath = null;
	
	private static String _configPath = null;
	
	private static String _installPath = null;

	/**
	 * Defaults to INFORMATION, so every trace prints until setDebugLevel raises the threshold.
	 */
	private static int _currentLevel = MagicCarpet.INFORMATION;
	
	private static PropertyObject<String> _po = new PropertyObject<String>();
	
	// -------------------------------------
	// default Property storage/Retrieval
	// -------------------------------------
	public static void setProperty (String propertyName, Object value) 
	{
		_po.setProperty(propertyName, value);
	}
	
	public static Object getProperty (String propertyName)
	{
		return _po.getProperty(propertyName);
	}
	
	/**
	 * Writes trace information to the standard output.
	 * 
	 * @param message String describing the context of this call.
	 * 
	 */
	public static void debugTrace(
			String message)
	{
		debugTrace(null, MagicCarpet.INFORMATION, message);
	} // end debugTrace
	
	
	/**
	 * Writes trace information to the standard output (levels up to WARNING) or the
	 * standard error stream (higher levels).
	 * 
	 * @param currentCallLevel int value representing current level of this call.  Actual value
	 * constants defined in class.  Accepts the following values:
	 *		INFORMATION = 0
	 *		WARNING = 1
	 *		ERROR = 2
	 *		SEVERE = 3
	 *		CRITICAL = 4
	 * @param message String describing the context of this call.
	 * 
	 */
	public static void debugTrace(
			int currentCallLevel, 
			String message)
	{
		debugTrace(null, currentCallLevel, message);
	} // end debugTrace
	
	public synchronized  static void debugTrace
	(
			Object objReference, 
			int currentCallLevel, 
			String message)
	{
		PrintStream output = null;
		
		// A call made at QUIET never prints, even when the current level is QUIET too.
		if (currentCallLevel == MagicCarpet.QUIET)
			return;
		
		// Example: with the level set to ERROR, WARNING calls are dropped and SEVERE calls go to
		// System.err.
		if(currentCallLevel >= _currentLevel)
		{
			if(currentCallLevel <= MagicCarpet.WARNING)
			{
				output = System.out;
			}
			else
			{
				output = System.err;
			} // end if/else
			
			if (objReference != null)
				output.print("[" + objReference.getClass().getName() + "]\n\t");
			output.println(message);
			
		} // end if
		
		return;
	} // end debugTrace
	
	public static int getDebugLevel()
	{
		return _currentLevel;
	}
	
	public static void setDebugLevel(int currentLevel)
	{
		// Out-of-range values are clamped to the INFORMATION..QUIET range, e.g. -1 becomes
		// INFORMATION and 9 becomes QUIET.
		if(currentLevel < MagicCarpet.INFORMATION)
		{
			_currentLevel = MagicCarpet.INFORMATION;
		}
		else if(currentLevel > MagicCarpet.QUIET)
		{
			_currentLevel = MagicCarpet.QUIET;
		}
		else
		{		
			_currentLevel = currentLevel;
		} // end if
		
		return;
	} // end setDebugLevel
	
	/*
	 * Sets the root path of the magicCarpet if not set already
	 */
	public static void setRootPath(String path)
	{
		// Only the first call takes effect, and the path must be non-null. A trailing separator is
		// added, so "/opt/mc" is stored as "/opt/mc/".
		if (_rootPath == null)
		{
			_rootPath = path;
			if (_rootPath.endsWith(File.separator) == false)
				_rootPath = _rootPath + File.separator;
		}
	}
	
	public static String getRootPath()
	{
		// Computed once, on first use. The "runtimepath" property wins if set; otherwise the
		// canonical working directory is used, and "./" if that fails. The result always ends with
		// the separator.
		if (_rootPath == null) {
			synchronized (MagicCarpet.class) {
				if (_rootPath == null) {
					String path;
					if (getProperty("runtimepath") == null) {
						try {
							path = new File(".").getCanonicalPath();
						} catch (IOException e) {
							path = "." + File.separator; // default
						}
					} else {
						path = (String)getProperty("runtimepath");
					}
					if (path.endsWith(File.separator) == false)
						path = path + File.separator;
					_rootPath = path;
				}
			}
		} 
		return _rootPath;
	}
	
	public static String getConfigPath() {
		return _configPath;
	}
	
	public static void setConfigPath(String string) {
		_configPath = string;
	}
	
	public static String getInstallPath() {
		return _installPath;
	}
	
	public static void setInstallPath(String string ){
		_installPath = string;
	}

} // end MagicCarpet
