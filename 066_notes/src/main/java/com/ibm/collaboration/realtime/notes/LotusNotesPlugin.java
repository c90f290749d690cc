/*
 * Plugin activator that holds the shared instance and resolves Lotus Notes settings for the
 * calendar connector. At construction it loads an OS-specific LotusNotesInstallDirQuery from a
 * win32, macosx or linux subpackage, and uses DefaultLotusNotesInstallDirQuery if that fails. The
 * install directory and version are read from the preference store first. Missing values are
 * fetched through that query, written back and saved. getProcess loads an OS-specific NotesJavaCmd
 * the same way and hands it the caller's parameters to start the external Notes access process.
 */
package com.ibm.collaboration.realtime.notes;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

public class LotusNotesPlugin extends RtcUIPlugin {
	static final Logger logger = Logger.getLogger(LotusNotesPlugin.class.getPackage().getName());
	
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.calendar.notes.connector";
	
	// The plugin ID for the notes plugin
	public static final String NOTES_PLUGIN_ID = "com.ibm.collaboration.realtime.calendar.notes";	
	
	// The class responsible for obtaining notes calendar entries
	public static final String NOTES_ACCESS_CLASS = "com.ibm.collaboration.realtime.calendar.notes.access.GetCalendar";
	
	/**
	 * Preference key for the install directory, shared with DefaultLotusNotesInstallDirQuery.
	 */
	public static final String NOTES_INSTALL_DIR = "install_directory";

	// The shared instance
	private static LotusNotesPlugin plugin;
	
	/**
	 * The constructor
	 */
	public LotusNotesPlugin() {
		// Set first so getDefault already works while the platform query class is being created.
		plugin = this;
		String  InstallDir;
		
		try {
			if( OSUtils.isWin32() )
			{
				InstallDir = "win32";
			}
			else if( OSUtils.isMac() )
			{
				InstallDir = "macosx";
			}
			else
			{
				// assume linux or unix
				InstallDir = "linux";	
			}			
			String PackageName = getClass().getPackage().getName();
			// On Linux this loads
			// com.ibm.collaboration.realtime.notes.linux.LotusNotesInstallDirQuery; any failure to
			// find, create or cast it drops to the default query.
			Class cls =	Class.forName( PackageName 
					+ '.' + InstallDir 
					+ '.' + "LotusNotesInstallDirQuery");
    		installDirQuery = (LotusNotesInstallDirQuery) cls.newInstance();
		}
		catch (Exception e) {
			logger.log(Level.FINE, e.getMessage());
			installDirQuery = new DefaultLotusNotesInstallDirQuery();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// After this, getDefault returns null until a new instance is constructed.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return The shared instance
	 */
	public static LotusNotesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * @return Notes version
	 */
	public String getLotusNotesVersion()
        throws com.ibm.collaboration.realtime.notes.exception.LotusNotesException {
	    IPreferenceStore   store;
	    String version;
	    
        store = getPreferenceStore();
        version = store.getString( "notesversion" );
        // Discovery runs only when nothing is stored and the query says it can discover; the
        // default and Linux queries both say false, so there the version must already be stored.
        if( (version == null || version.length() == 0) && installDirQuery.canDiscoverInstallDir()) {
            if (logger.isLoggable(Level.FINEST)) {
            	logger.log(Level.FINEST, "discovering notes version");
           	}
            try {
	            version = installDirQuery.getNotesVersion();
	            store.setValue("notesversion", version );
	            savePluginPreferences();
            }
            catch (Exception e) {
        		throw new com.ibm.collaboration.realtime.notes.exception.LotusNotesException("Notes Version could not be discovered",com.ibm.collaboration.realtime.notes.exception.LotusNotesException.LOTUS_NOTES_VERSION_CANNOT_BE_IDENTIFIED);
            }
        }
        // Rejects an empty stored value and an empty or null discovered one, both with the same
        // error code.
        if (version == null || version.length() == 0) {
            throw new com.ibm.collaboration.realtime.notes.exception.LotusNotesException("Notes Version is not valid: "+ version,com.ibm.collaboration.realtime.notes.exception.LotusNotesException.LOTUS_NOTES_VERSION_CANNOT_BE_IDENTIFIED);
        }
        return version;
	}
	
	
	public String getLotusNotesInstallDir()
		throws com.ibm.collaboration.realtime.notes.exception.LotusNotesException {
		IPreferenceStore	store;
	    String installDir;

        store = getPreferenceStore();
	    installDir = store.getString( NOTES_INSTALL_DIR );
	    // Unlike the version path, discovery here does not depend on canDiscoverInstallDir.
	    if( installDir == null || installDir.length() == 0 ) {
            if (logger.isLoggable(Level.FINEST)) {
            	logger.log(Level.FINEST, "discovering install dir");
           	}
            try {
	            installDir = installDirQuery.getNotesInstallDir();
	            // The discovered value is saved before the existence check, and once a non-empty
	            // value is stored, later calls skip discovery.
	            store.setValue(NOTES_INSTALL_DIR, installDir);
	            savePluginPreferences();
            }
            catch (Exception e) {
        		throw new com.ibm.collaboration.realtime.notes.exception.LotusNotesException("Notes Install Dir could not be discovered",com.ibm.collaboration.realtime.notes.exception.LotusNotesException.LOTUS_NOTES_CANNOT_BE_LOADED);
            }
	    }
	    // An empty discovered path fails here too, since new File("") does not exist.
	    if( installDir == null || !(new File(installDir)).exists() ) {
	        throw new com.ibm.collaboration.realtime.notes.exception.LotusNotesException("Notes Install Dir is not valid: "+ installDir,com.ibm.collaboration.realtime.notes.exception.LotusNotesException.LOTUS_NOTES_CANNOT_BE_LOADED);
	    }
	    return installDir;
	}

	/**
	 * Set by the constructor to either the platform query or the default one.
	 */
	public LotusNotesInstallDirQuery installDirQuery;

	/**
	 * Filled by getProcess; stays null until a platform NotesJavaCmd class has loaded.
	 */
	public NotesJavaCmd notesJavaCmdClass;

	public Process getProcess( String javaCmdParametrs )
	throws java.io.IOException {
		String   InstallDir;
		try {
			if( OSUtils.isWin32() )
			{
				InstallDir = "win32";
			}
			else if( OSUtils.isMac() )
			{
				InstallDir = "macosx";
			}
			else
			{
				// assume linux or unix
				InstallDir = "linux";	
			}			
			String PackageName = getClass().getPackage().getName();
			// Same subpackage lookup as the constructor, but for NotesJavaCmd; load failures are
			// only logged.
			Class cls =	Class.forName( PackageName 
                						+ '.' + InstallDir 
	                    				+ '.' + "NotesJavaCmd");
    		notesJavaCmdClass = (NotesJavaCmd) cls.newInstance();
     	}
		catch (ClassNotFoundException cnfe) {
			logger.log(Level.FINE, cnfe.getMessage());
   		}
		catch (IllegalAccessException iae) {
			logger.log(Level.FINE, iae.getMessage());
   		}
		catch( InstantiationException ie ) {
			logger.log(Level.FINE, ie.getMessage());
   		}
		
		// With no platform command class, no process can be started, so this is reported as an
		// IOException.
		if( notesJavaCmdClass == null ) {
			throw new java.io.IOException("Notes Java command is not available on this platform");
		}
		return notesJavaCmdClass.getProcess( javaCmdParametrs );
	}
	
	/**
	 * Separators the platform command builders use when assembling shell command lines.
	 */
	public static final String SPACE = " ";
	public static final String QUOTE = "\"";
	public static final String SEMI_COMMA = ";";
}
