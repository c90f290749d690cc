package com.ibm.rcp.core.internal.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Internal utility class
 *
 */
public class InternalUtils {
	/**
	 * Cached value returned by getRCPHome; it stays null until "rcp.home" is found set and
	 * non-empty.
	 */
	private static File rcpHome = null;
	private static String LOCK_FILE_NAME = ".rcp.lock"; //$NON-NLS-1$
	
	/**
	 * Overrides default RCP home directory with given directory
	 * @param newHome new location where RCP installation is performed 
	 */
	final static void setRCPHome(File newHome) {
		// A SecurityException is swallowed and the property is left as it was; a null argument
		// changes nothing.
		try {
			if (newHome != null) {
				Properties props = System.getProperties();
				props.setProperty("rcp.home", newHome.toString()); //$NON-NLS-1$
			}
		}
		catch (SecurityException e) {
		}
	}

	/**
	 * Gets RCP home directory from the "rcp.home" system property.
	 * The value is cached once it has been found.
	 * 
	 * @return rcp home file, or null if the property is not set
	 */
	final static File getRCPHome() {
		// Only a non-null result is cached, so the property is re-read on each call until it is
		// set; once cached, later setRCPHome calls no longer change what is returned.
		if (rcpHome == null) {

			String rcpHomeStr = System.getProperty("rcp.home"); //$NON-NLS-1$

			// An empty value is treated like an unset property.
			if ((rcpHomeStr != null) && !rcpHomeStr.equals("")) { //$NON-NLS-1$
				rcpHome = new File(rcpHomeStr);
			}
		}
		
		return rcpHome;

	}

	/**
	 * Detects whether it is launched on Mac 10.6
	 * 
	 * @return true if launched on Mac 10.6
	 */
	final static boolean isMac106(){
		String osName=System.getProperty("os.name"); //$NON-NLS-1$
		String osVersion=System.getProperty("os.version"); //$NON-NLS-1$
		
		if (osName==null || osVersion==null)
			return false;
		
		if (osName.startsWith("Mac") && osVersion.startsWith("10.6"))//$NON-NLS-1$ //$NON-NLS-2$
			return true;
		else
			return false;
	}
	
	/**
	 * Gets full path of Mac application
	 * 
	 * @return full path of Mac application
	 */
	final static String getMacApp() throws IOException{
		String rcpHome = InternalUtils.getRCPHome().getCanonicalPath();

		String appSuffix = ".app";
		// Cuts after the first ".app" in the canonical path, e.g.
		// "/Applications/X.app/Contents/MacOS" gives "/Applications/X.app"; with no ".app" the
		// result is "".
		int position = rcpHome.indexOf(appSuffix);
		if (position == -1)
			return ""; //$NON-NLS-1$
		
		return rcpHome.substring(0, position + appSuffix.length());
	}
	
	final static String getRcpPid(){
		BufferedReader reader=null;
		String pid = null;
		
		try{
			String mainWorkspace=Main.getMainWorkspace().getCanonicalPath();
			File lockFile = new File(mainWorkspace + File.separator
					+ LOCK_FILE_NAME);
			reader = new BufferedReader(new FileReader(lockFile));
			// Only the first line of the lock file counts, trimmed; a blank line, a missing file
			// or any read error yields null.
			String line = reader.readLine();
			if (line != null && !line.trim().equals("")) //$NON-NLS-1$
				pid = line.trim();
		}catch(IOException e){
			
		}finally{
			try {
				if(reader!=null)
					reader.close();
			} catch (IOException e) {
			}
		}
		
		return pid;
	}
}
