package com.ibm.rtc.meetings.core.util;

/**
 * {@link OS} provides utility methods for determining the current OS at runtime.
 * 
 */
public class OS {
	/**
	 * Returns true only if the OS is Windows XP.
	 * @return boolean
	 */
	public static boolean isWindowsXP(){
		// Exact case-insensitive match, so any other Windows name returns false.
		return System.getProperty("os.name").equalsIgnoreCase("Windows XP"); //$NON-NLS-1$
	}

	/**
	 * Returns true only if the OS is Windows Vista.
	 * @return boolean
	 */
	public static boolean isWindowsVista(){
		return System.getProperty("os.name").equalsIgnoreCase("Windows Vista"); //$NON-NLS-1$
	}
	
	/**
	 * Returns true if the OS is any version of Windows.
	 * @return boolean
	 */
	public static boolean isWindows(){
		// Substring match, so names such as "Windows 7" or "Windows Server 2008" count.
		if(System.getProperty("os.name").contains("Windows") || System.getProperty("os.name").contains("windows")){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only if the OS is Mac OSX.
	 * @return boolean
	 */
	public static boolean isOSX(){
		return System.getProperty("os.name").equalsIgnoreCase("Mac OS X"); //$NON-NLS-1$
	}
}
