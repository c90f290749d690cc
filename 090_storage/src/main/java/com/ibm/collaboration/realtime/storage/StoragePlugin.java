/*
 * Holds the plug-in id and the two timeout preference keys, and exposes one shared instance that
 * reads the timeouts. Each getter queries the platform preferences service on every call. A getter
 * returns 0 when its key is unset, and uses the default lookup order because no contexts are
 * passed.
 */
package com.ibm.collaboration.realtime.storage;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * The generic storage plug-in
 */
public class StoragePlugin {
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.storage"; //$NON-NLS-1$

    /**
     * Preference property representing the timeout value in seconds. 
     */    
	public static final String PROP_STORAGE_TIMEOUT = "storageTimeout";
	public static final String PROP_RETREIVAL_TIMEOUT = "retrievalTimeout";
	   
    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static final StoragePlugin plugin = new StoragePlugin();

    /**
     * Return the default instance of the class
     */
    public static final StoragePlugin getDefault(){
    	return plugin;
    }
    
    private StoragePlugin() {
	}
    
    public int getRetrievalTimeout(){
	    IPreferencesService prefs = Platform.getPreferencesService();
        return prefs.getInt( PLUGIN_ID, PROP_RETREIVAL_TIMEOUT, 0, null );
    }
    
    public int getStorageTimeout(){
        IPreferencesService prefs = Platform.getPreferencesService();
        return prefs.getInt( PLUGIN_ID, PROP_STORAGE_TIMEOUT, 0, null );
    }
}
