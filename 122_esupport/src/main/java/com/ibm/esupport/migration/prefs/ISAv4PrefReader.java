/*
 * Reads a workspace's V4 proxy settings file into static fields, then hands the values out or
 * copies them into the instance-scope com.ibm.rcp.net.http node. Each public reader method calls
 * getV4ProxySettings first. That method loads the properties file and sets initialized only on
 * success. Later calls skip the read whatever workspace is passed, until reset clears the flag.
 * When USE_SOCKS is on, host and port come from ProxyHostStore and ProxyPortStore instead of the
 * http fields.
 */
package com.ibm.esupport.migration.prefs;

import java.io.FileInputStream;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Read the V4 workspace proxy preferences and keep them in static fields.
 */
public class ISAv4PrefReader {

	/**
	 * These defaults hold until a read succeeds. After a read, a missing key gives false for
	 * booleans (even httpautoProxyEnabled), 80 for ports and null for strings.
	 */
	static boolean httpmanualProxyEnabled = false; 
	static String httpautoProxyURL = ""; //$NON-NLS-1$
	static boolean USE_SOCKS = false;
	static String PACFileLocation = ""; //$NON-NLS-1$
	static boolean ProxyAutoConfig = false;
	static int ProxyPortStore = 80;
	static String ProxyHostStore = ""; //$NON-NLS-1$
	static boolean httpautoProxyEnabled = true;
	static String httpProxyHost = ""; //$NON-NLS-1$
	static boolean proxySet = true;
	static int httpProxyPort = 80;
	static boolean httpIsSecureProxy = false;
	static String httpnonProxyHosts = "127.0.0.1|localhost"; //$NON-NLS-1$
	
	static boolean initialized = false;
	
	public static void getV4ProxySettings(String workspace) {
		if (initialized) return;
		
	try {
		Properties prop = new Properties();
		// The path is the workspace plus the fixed runtime settings location, read in
		// java.util.Properties format. A missing file throws FileNotFoundException, and the outer
		// catch prints it.
		FileInputStream in = new FileInputStream (workspace + "/.metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.rcp.net.http.prefs" ); //$NON-NLS-1$
		try {
			prop.load ( in );
		} finally {
			// Closing in finally releases the stream even when load throws.
			in.close();
		}

		httpmanualProxyEnabled = Boolean.parseBoolean( prop.getProperty("http.manualProxyEnabled") ); //$NON-NLS-1$
		httpautoProxyURL = prop.getProperty("http.autoProxyURL"); //$NON-NLS-1$
		USE_SOCKS = Boolean.parseBoolean( prop.getProperty("USE_SOCKS") ); //$NON-NLS-1$
		PACFileLocation = prop.getProperty("PACFileLocation"); //$NON-NLS-1$
		ProxyAutoConfig = Boolean.parseBoolean( prop.getProperty("ProxyAutoConfig") ); //$NON-NLS-1$
		try {
			// parseInt(null) for a missing key also throws NumberFormatException, so a missing
			// port and a non-numeric port both fall back to 80.
			ProxyPortStore = Integer.parseInt( prop.getProperty("ProxyPortStore") ); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			ProxyPortStore = 80;
		}
		ProxyHostStore = prop.getProperty("ProxyHostStore"); //$NON-NLS-1$
		httpautoProxyEnabled = Boolean.parseBoolean( prop.getProperty("http.autoProxyEnabled") ); //$NON-NLS-1$
		httpProxyHost = prop.getProperty("http.ProxyHost"); //$NON-NLS-1$
		proxySet = Boolean.parseBoolean( prop.getProperty("proxySet") ); //$NON-NLS-1$
		try {
			httpProxyPort = Integer.parseInt( prop.getProperty("http.ProxyPort") ); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			httpProxyPort = 80;
		}
		httpIsSecureProxy = Boolean.parseBoolean( prop.getProperty("http.IsSecureProxy") ); //$NON-NLS-1$
		httpnonProxyHosts = prop.getProperty("http.nonProxyHosts");		 //$NON-NLS-1$
	    
		// Set last, so an exception anywhere above leaves it false and the next call reads the
		// file again.
		initialized = true;
		
	} catch ( Exception e) {
		e.printStackTrace();
	}	   				
	}
	
	public static void migrateV4toV41(String workspace) {
		getV4ProxySettings( workspace);
		
		// Changes go to the live instance-scope node and reach storage only through the flush at
		// the end.
		IScopeContext fScope = new InstanceScope();
		IEclipsePreferences nd = fScope.getNode("com.ibm.rcp.net.http");		 //$NON-NLS-1$
		
		// a SOCKS proxy also counts as a manually enabled proxy
		if (httpmanualProxyEnabled || USE_SOCKS)  nd.putBoolean("http.manualProxyEnabled", true); //$NON-NLS-1$
		else nd.putBoolean("http.manualProxyEnabled", false); //$NON-NLS-1$
		
		// Null checks skip keys absent from the file, because OSGi Preferences.put throws
		// NullPointerException for a null value.
		if(httpautoProxyURL != null) nd.put("http.autoProxyURL", httpautoProxyURL); //$NON-NLS-1$
		nd.putBoolean("http.IsSOCKS", USE_SOCKS); //$NON-NLS-1$
		if(PACFileLocation != null) nd.put("PACFileLocation", PACFileLocation); //$NON-NLS-1$
		nd.putBoolean("ProxyAutoConfig", ProxyAutoConfig); //$NON-NLS-1$
		
		// Example: USE_SOCKS true with ProxyPortStore 1080 writes http.ProxyPort 1080, whatever
		// http.ProxyPort held in the file.
		if (USE_SOCKS) {
			nd.putInt("http.ProxyPort", ProxyPortStore); //$NON-NLS-1$
			if(ProxyHostStore != null) nd.put("http.ProxyHost", ProxyHostStore); //$NON-NLS-1$
		} else {
			if(httpProxyHost != null)
				nd.put("http.ProxyHost", httpProxyHost); //$NON-NLS-1$
			nd.putInt("http.ProxyPort", httpProxyPort); //$NON-NLS-1$
		}
		
		
		nd.putBoolean("http.autoProxyEnabled", httpautoProxyEnabled); //$NON-NLS-1$
		nd.putBoolean("proxySet", proxySet); //$NON-NLS-1$
		nd.putBoolean("http.IsSecureProxy", httpIsSecureProxy); //$NON-NLS-1$
		if(httpnonProxyHosts != null) nd.put("http.nonProxyHosts", httpnonProxyHosts);		 //$NON-NLS-1$
		try {
			nd.flush();
		} catch (BackingStoreException e) {
	}
	}

	/**
	 * True when the file enabled either a SOCKS proxy or a manual HTTP proxy.
	 */
	public static boolean oldProxySet(String workspace) {
		getV4ProxySettings(workspace);
		if (USE_SOCKS || httpmanualProxyEnabled) {
			return true;
		}
		
		return false;
	}
	
	public static boolean secureProxy(String workspace) {
		getV4ProxySettings(workspace);
		return httpIsSecureProxy;
	}
	
	/**
	 * Returns the port as text. A missing or non-numeric value shows as 80.
	 */
	public static String getProxyPort(String workspace) {
		getV4ProxySettings(workspace);
		if (USE_SOCKS) {
			return "" + ProxyPortStore; //$NON-NLS-1$
		}
		else {
			return "" + httpProxyPort; //$NON-NLS-1$
		}
	}
	
	public static String getProxyHost(String workspace) {
		getV4ProxySettings(workspace);
		if (USE_SOCKS) {
			return ProxyHostStore;
		}
		return httpProxyHost;
	}
	
	/**
	 * Same check as ISAPreferencesWriter.v4xProxyPrefsExist()
	 */
	public static boolean v4xProxyPrefsExist(){
		IScopeContext fScope = null;
		IEclipsePreferences nd = null;
		try {
			fScope = new InstanceScope();
			nd = fScope.getNode("com.ibm.rcp.net.http");		 //$NON-NLS-1$
			if (nd == null) return false;
			if (nd.keys().length == 0) return false;
			if (nd.getBoolean("http.manualProxyEnabled", false)) //$NON-NLS-1$
				return true;
			else
				return false;
		} 
		catch (Exception eClass) {eClass.printStackTrace();}		
		return false;
	}
	
	/**
	 * Forces the settings to be read again on the next call.
	 */
	public static void reset() {
		initialized = false;		
	}
}
