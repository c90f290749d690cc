/*
 * Caches a snapshot of the remote-install preferences from the configuration scope, plus the
 * remote access flag from the topology manager plugin's store, in one lazily created instance.
 * Listeners on both stores call resetPreferenceManager on any change; this detaches them and drops
 * the instance, so the next getInstance builds a fresh snapshot. Construction also checks the
 * repository directory, creating it when it's missing and logging when it can't be used.
 */
package com.ibm.esupport.remoteinstall.ui.preferences;

import com.ibm.esupport.managers.ui.TopologyManagerPlugin;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * PreferenceManager is used to load preferences and provide getters
 * for key preferences.
 */
public class PreferenceManager {
    protected static String className = PreferenceManager.class.getName();
    protected static Logger logger = Logger.getLogger(className);
    
	/**
	 * Cleared by resetPreferenceManager. Callers that kept an older instance still read that
	 * instance's old snapshot.
	 */
	private static PreferenceManager prefMan = null;

	private String localMirrorLocation;
	
	private boolean deleteOldFeatures;
	
	private String dirPrefix;

	private boolean downloadDependency;
	
	private boolean useRemoteURL;
	
	private boolean pushFiles;
	
	private String remoteSiteURL;
	
	private int maxWaitTime;
	
	private int checkForRestart;
	
	private boolean agentAccessEnabled;

	/**
	 * Both stores and their listeners are kept so that resetPreferenceManager can detach exactly
	 * these listeners.
	 */
	private IPreferenceStore scopedStore;

	private IPreferenceStore pluginStore;

	private IPropertyChangeListener storeListener;

	private IPropertyChangeListener pluginListener;
	/**
	 * Constructor. Reads the preferences and makes sure the repository
	 * directory exists.
	 */
	private PreferenceManager() 
	{
		
		// Uses the same qualifier as PreferenceInitializer.BUNDLE_ID, so unset keys fall back to
		// the defaults written there.
		IPreferenceStore store = new ScopedPreferenceStore(new ConfigurationScope(),"com.ibm.esupport.remoteinstall.ui");
		this.scopedStore = store;
		
		// Both listeners are removed again by resetPreferenceManager.
		store.addPropertyChangeListener(
				storeListener = new IPropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent event){
						resetPreferenceManager();
					}
				});
			
		
		// Read early because the directory check at the end of the constructor uses it.
		this.localMirrorLocation = store.getString("com.ibm.esupport.remoteinstall.remoteInstallRepoLocation");
		
		this.pushFiles = store.getBoolean("com.ibm.esupport.remoteinstall.ui.pushFiles");
		this.useRemoteURL= store.getBoolean("com.ibm.esupport.remoteinstall.ui.useRemoteURL");
		this.remoteSiteURL= store.getString("com.ibm.esupport.remoteinstall.ui.REMOTE_SITE_URL");
		
		this.downloadDependency = store.getBoolean("com.ibm.esupport.remoteinstall.ui.downloadDependency");
		this.deleteOldFeatures = store.getBoolean("com.ibm.esupport.remoteinstall.ui.deleteOldFeatures");
		// Stored in seconds, converted to milliseconds
		this.maxWaitTime = store.getInt("com.ibm.esupport.remoteinstall.ui.TOTAL_WAIT_TIME")*1000;
		// With the default of 15 this gives 15000.
		this.checkForRestart = store.getInt("com.ibm.esupport.remoteinstall.ui.CHECK_FOR_RESTART")*1000; 
		
		IPreferenceStore rcpStore =TopologyManagerPlugin.getDefault().getPreferenceStore();
		//add a listener to listen for changes to the topology manager plugin
		
		this.pluginStore = rcpStore;
		rcpStore.addPropertyChangeListener(
				pluginListener = new IPropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent event)
					{
						resetPreferenceManager();
					}
				});
			
		// Read from the topology manager plugin's store, not from the scoped one.
		this.agentAccessEnabled = rcpStore.getBoolean("enableRemoteAccess");
		
		File directory =new File(localMirrorLocation);
		
		//check if directory exists. If it doesn't then create one
		if(directory.exists())
		{
			if(logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Director exists, checking for read and write permisssion");
			
			//check for r/w permissions
			if(directory.canRead()==false || directory.canWrite()==false)
			{
				if(logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Cannot read or write from the repository directory");
			}
		}
		else
		{
			//try to make a new directory			
			boolean success = directory.mkdir();
			// File.mkdir creates only the last path element, so a missing parent makes it fail.
			// The failure is only logged and construction carries on.
			if(success==false)
			{
				if(logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Repository directory does not exist and error creating one");
			}
		}
	}

	/**
	 * Singleton accessor.
	 * 
	 * @return PreferenceManager
	 */
	public synchronized static PreferenceManager getInstance() {
		// Locks on the class, like resetPreferenceManager, so a reset can't interleave with
		// creating the instance.
		if (prefMan == null) {
			prefMan = new PreferenceManager();
		}
		return prefMan;
	}

	/**
	 * Returns the local mirror location of the install sites.
	 * @return String
	 */
	public String getLocalMirrorLocation() {
		// This getter returns this object's field. When the instance has been reset, getInstance
		// only builds a new one for later callers and its result isn't used here.
		if (prefMan == null) {
			getInstance();
		}
		return this.localMirrorLocation;
	}
	
	/**
	 * Returns the boolean for deleting old features when loading new ones.
	 * @return boolean
	 */
	public boolean isDeleteOldFeatures() 
	{
		if (prefMan == null) 
		{
			getInstance();
		}
		return this.deleteOldFeatures;
	}
	
	public String getDirPrefix()
	{
		if (prefMan == null)
		{
			getInstance();
		}
		return this.dirPrefix;
	}

	public boolean isDownloadDependency()
	{
		if (prefMan == null)
		{
			getInstance();
		}
		return this.downloadDependency;
	}
	
	public boolean isUseRemoteURL() {
		if (prefMan == null)
		{
			getInstance();
		}
		return useRemoteURL;
	}
	
	public boolean isPushFiles() {
		if (prefMan == null)
		{
			getInstance();
		}
		return pushFiles;
	}
	
	public String getRemoteSiteURL() {
		if (prefMan == null)
		{
			getInstance();
		}
		return remoteSiteURL;
	}

	/**
	 * Detaches both listeners before dropping the instance, so later store changes don't reach the
	 * old object. With no instance it just leaves prefMan null.
	 */
	protected final static synchronized void resetPreferenceManager()
	{
		if (prefMan != null)
		{
			prefMan.scopedStore.removePropertyChangeListener(prefMan.storeListener);
			prefMan.pluginStore.removePropertyChangeListener(prefMan.pluginListener);
		}
		prefMan = null;
		
	}
	
	public int getCheckForRestart()
	{
		if (prefMan == null) 
		{
			getInstance();
		}
		
		return checkForRestart;
	}

	/**
	 * The value is in milliseconds, already converted in the constructor.
	 */
	public int getMaxWaitTime()
	{
		if (prefMan == null) 
		{
			getInstance();
		}
		
		return maxWaitTime;
	}

	public final boolean isAgentAccessEnabled() {
		if (prefMan == null) 
		{
			getInstance();
		}
		return agentAccessEnabled;
	}
	
}
