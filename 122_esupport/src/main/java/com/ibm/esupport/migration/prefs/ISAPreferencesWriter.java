/*
 * Copies V3 preferences, already gathered as lists of ISAPreference, into Eclipse instance-scope
 * preference nodes. Each factory method binds a list to a target node name. writePrefs copies each
 * key and value unchanged into that node. writeProxyPrefs ignores the bound node and folds the V3
 * proxy keys into fixed keys on the com.ibm.rcp.net.http node. isSecure is static, so a secure
 * host seen by any writer stays recorded for later writes in the same JVM.
 */
package com.ibm.esupport.migration.prefs;

import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class ISAPreferencesWriter {
	private static final String PROXY_SET = "http.manualProxyEnabled"; //$NON-NLS-1$
	private static final String HTTP_IS_SECURE_PROXY = "http.IsSecureProxy"; //$NON-NLS-1$
	private static final String HTTP_PROXY_HOST = "http.ProxyHost"; //$NON-NLS-1$
	private static final String HTTP_PROXY_PORT = "http.ProxyPort"; //$NON-NLS-1$
	private static final String HTTP_PROXY_IS_SOCKS = "http.IsSOCKS"; //$NON-NLS-1$
	private ArrayList isaPrefs;
	private String bundleName;
	private IScopeContext scope;
	/**
	 * Only ever assigned true within this class, so it records whether any migrated host so far
	 * contained https.
	 */
	public static boolean isSecure = false;

	public static ISAPreferencesWriter fromProxyPrefs(ArrayList prefs) {
		return new ISAPreferencesWriter(PrefsConstants.PROXY_PREFS_BUNDLE, new InstanceScope(), prefs);
	}
	public static ISAPreferencesWriter fromUpdaterNotifications(ArrayList prefs) {
		return new ISAPreferencesWriter(PrefsConstants.UPDATER_NOTIFICATIONS_BUNDLE, new InstanceScope(), prefs);
	}
	public static ISAPreferencesWriter fromESA(ArrayList prefs) {
		return new ISAPreferencesWriter(PrefsConstants.ESA_PREFS_BUNDLE, new InstanceScope(), prefs);
	}
	public ISAPreferencesWriter(String bundleName, IScopeContext scope, ArrayList prefs) {
		super();
		this.bundleName = bundleName;
		this.isaPrefs = prefs;
		this.scope = scope;
	}
	/**
	 * Write the preferences to the new node
	 */
	public void writePrefs() {
		// A null or empty list returns before the target node is fetched, so nothing is created or
		// flushed.
		if((isaPrefs==null) || (isaPrefs.size()==0)) return;
		
		IEclipsePreferences prefs = scope.getNode(bundleName);
		for(int i=0; i<isaPrefs.size(); i++) {
			ISAPreference tempPref = (ISAPreference)isaPrefs.get(i);
			String key = tempPref.getKey();
			// Keys are copied unchanged. If two entries share a key, the later one wins.
			prefs.put(key, tempPref.getValue());
		}
		try {
			// sync merges the node with its backing store, then flush writes the new values out. A
			// BackingStoreException is only printed.
			prefs.sync();
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	public IEclipsePreferences getPreferenceNode() {
		IEclipsePreferences nd = null;
		IScopeContext fScope = null;
		try {
			fScope = new InstanceScope();
			// The node path is fixed, whatever bundleName and scope hold. Any exception leaves nd
			// null.
			nd = fScope.getNode("com.ibm.rcp.net.http");		 //$NON-NLS-1$
		} 
		catch (Exception eClass) {}		
		return nd;
	}

	/**
	 * Mapping attributes on all 3 sets of prefs
	 * 
	 * proxyHost -> http.ProxyHost
	 * proxyPort -> http.ProxyPort
	 * http.proxyPort -> http.ProxyPort
	 * http.proxyHost -> http.ProxyHost
	 * https.proxyPort -> http.ProxyPort
	 * https.proxyHost -> http.ProxyHost
	 * 
	 * we need to know if this was ever secure
	 */
	public void writeProxyPrefs() {
		int port = 0;
		String host = ""; //$NON-NLS-1$
		boolean isSocks = false;

		// Scans every entry, and the last matching key wins. For example, proxyPort=8080 followed
		// by https.proxyPort=443 gives port 443.
		for (int i=0; i<isaPrefs.size(); i++) {
			ISAPreference tempPref = (ISAPreference)isaPrefs.get(i);
			if(tempPref.getKey().equals("proxyPort") || //$NON-NLS-1$
					tempPref.getKey().equals("http.proxyPort") || //$NON-NLS-1$
					tempPref.getKey().equals("https.proxyPort")) { //$NON-NLS-1$
				port = Integer.parseInt(tempPref.getValue());
			} else if(tempPref.getKey().equals("proxyHost") || //$NON-NLS-1$
					tempPref.getKey().equals("http.proxyHost") || //$NON-NLS-1$
					tempPref.getKey().equals("https.proxyHost")) { //$NON-NLS-1$
				host = tempPref.getValue();
				if (host.indexOf("https") != -1) //$NON-NLS-1$
					isSecure = true;
			} else if(tempPref.getKey().equals("socksProxy")) { //$NON-NLS-1$
				String v = tempPref.getValue();
				// Only the text true, in any letter case, turns SOCKS on.
				if (v.equalsIgnoreCase("true")) { //$NON-NLS-1$
					isSocks = true;
				}
			}
		}
		IEclipsePreferences prefs = this.getPreferenceNode();
		
		// The manual proxy is marked enabled even when no proxy key matched. In that case port 0
		// and an empty host are written.
		prefs.putBoolean(PROXY_SET, true);
		prefs.putInt(HTTP_PROXY_PORT, port);
		prefs.put(HTTP_PROXY_HOST, host);
		prefs.putBoolean(HTTP_IS_SECURE_PROXY, isSecure);
		prefs.putBoolean(HTTP_PROXY_IS_SOCKS, isSocks);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return;
	}
	/**
	 * True only when the http node has at least one key and http.manualProxyEnabled is true. Any
	 * exception yields false.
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
}
