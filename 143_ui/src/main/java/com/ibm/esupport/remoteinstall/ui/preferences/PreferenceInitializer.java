/*
 * Writes the default values of the remote-install preferences into the bundle's default scope.
 * That is the same qualifier PreferenceManager's ScopedPreferenceStore reads, and that store falls
 * back to default-scope values for keys that have never been set.
 */
package com.ibm.esupport.remoteinstall.ui.preferences;

import com.ibm.esupport.client.update.core.ISAUpdateManagerUtil;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String BUNDLE_ID = "com.ibm.esupport.remoteinstall.ui";
/**
 * Stores the default preference values in the default scope of the bundle
 */
	public void initializeDefaultPreferences() {
		IEclipsePreferences store = new DefaultScope().getNode(BUNDLE_ID);
		
		// The repository defaults to a cas-repository folder under the rcp.data system property,
		// or under the ISA install location when that property is unset. Path.toOSString converts
		// the result to the platform's separators.
		String locationURL = System.getProperty("rcp.data", ISAUpdateManagerUtil.getISAInstallLocation().toString()) + File.separator + "cas-repository";
		store.put("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation", new Path(locationURL).toOSString());
		store.putBoolean("com.ibm.esupport.remoteinstall.ui.deleteOldFeatures", true);
		store.putBoolean("com.ibm.esupport.remoteinstall.ui.downloadDependency", true);
		store.putBoolean("com.ibm.esupport.remoteinstall.ui.useRemoteURL", false);
		store.putBoolean("com.ibm.esupport.remoteinstall.ui.pushFiles", false);
		store.put("com.ibm.esupport.remoteinstall.ui.REMOTE_SITE_URL", "");
		// Both times are in seconds. PreferenceManager multiplies them by 1000, giving 120000 ms
		// here and 15000 ms for the restart check.
		store.putInt("com.ibm.esupport.remoteinstall.ui.TOTAL_WAIT_TIME", 120);
		store.putInt("com.ibm.esupport.remoteinstall.ui.CHECK_FOR_RESTART", 15);
		
		try
		{
			store.sync();
			store.flush();
		}
		catch (BackingStoreException storeException)
		{
			//exception needs to be added to log file
		}
	}

}
