package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The QuickfindPlugin is a singleton implementation and provides methods to access this singleton
 * class as well as used services (logger, preferences etc.).
 */
public class QuickfindPlugin extends AbstractUIPlugin {

	/**
	 * Indicates if the person data has to be removed from the cache after a quickfind lookup
	 */
    public static final String PREF_REMOVE_PERSON_DATA_AFTER_LOOKUP = "removePersonDataAfterLookup"; //$NON-NLS-1$

	/**
	 * Minimum number of characters which have to typed before registered services will be queried
	 */
    public static final String PREF_MIN_SEACH_LOOKUP = "searchInputCharMin"; //$NON-NLS-1$

	/**
	 * Indicator to hide company information in extended person tooltip
	 */
    public static final String PREF_HIDE_EXTENDED_PERSON_INFO = "hideExtendedPersonInfo"; //$NON-NLS-1$

    /**
	 * Indicator to use alternative fields for expanded person information
	 */
    public static final String PREF_USE_ALT_PERSON_DATA = "useAltPersonData"; //$NON-NLS-1$

    /**
	 * Use arrow key to open Quick Find view.
	 */
    public static final String PREF_USE_ARROWKEY = "useArrowKeyForQuickfind"; //$NON-NLS-1$


	// Notes Admin Sets Prefs
	private static final String NOTES_DESKTOPSETS = "com.ibm.notes.desktopsets";

	// The parent logger
	private static final Logger logger = Logger.getLogger(QuickFinder.class.getPackage().getName());
	// The shared instance
	private static QuickfindPlugin plugin;

	// The QuickFinder
	private static QuickFinder finder;

	// UI helpers
	private static QuickFindUITypeRegistry uiTypeRegistry;
	 
	/**
	 * Cached by getMinChars4Search. The flag below records that it has been read, so later
	 * preference changes are not seen by this instance.
	 */
	private int minChars4Search;
	private boolean gotMinChars4Search;

	/**
	 * The constructor
	 */
	public QuickfindPlugin() {
		// The platform creates the plugin. Until then getDefault returns null.
		plugin = this;
	}
	
	
	/**
	 * Convenience method to fetch the min Character setting
	 * @return minimum number of characters before starting query
	 */
	public int getMinChars4Search() {
		
		if (!gotMinChars4Search) {

			// Read from the "com.ibm.collaboration.realtime" node, not this plugin's own node,
			// with 2 when unset. The null scope list means the service's default lookup order.
			minChars4Search = Platform.getPreferencesService().getInt("com.ibm.collaboration.realtime", //$NON-NLS-1$
					PREF_MIN_SEACH_LOOKUP, 2, null);
			
			// if we're running in Notes, look if there is a setting from the Admin Sets
			IEclipsePreferences notesPrefNode = new ManagedSettingsScope().getNode(NOTES_DESKTOPSETS);
			// A value from the Notes admin node wins over the one read above. When that node lacks
			// the key, the value read above is kept.
			if (notesPrefNode != null) {
				minChars4Search = notesPrefNode.getInt(PREF_MIN_SEACH_LOOKUP, minChars4Search);
			}

			gotMinChars4Search = true;
		}
		
		return minChars4Search;
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, so the static preference helpers below throw
		// NullPointerException.
		plugin = null;
	}

	/**
	 * Get the shared instance
	 * 
	 * @return the QuickfindPlugin object
	 */
	public static QuickfindPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get the image descriptor
	 * 
	 * @param path
	 *            the path to the image directory
	 * @return the image for this file
	 */
	public static ImageDescriptor getImageDescriptor(String path) { 
		// Returns null when no image exists at path in the named bundle.
		return AbstractUIPlugin.imageDescriptorFromPlugin(Messages.quickfindPlugin_imageDescriptor,
			path);
	}

	/**
	 * Return the (shared) QuickFinder
	 * 
	 * @return the QuickFinder object
	 */
	public static QuickFinder getFinder() {
		// Created on first call and kept for the life of the class. stop does not clear it.
		if (finder == null) { 
			finder = new QuickFinder();
		}
		return finder;
	}

	/**
	 * Return the shared (ui) type registry
	 * 
	 * @return QuickFindUITypeRegistry
	 */
	public static QuickFindUITypeRegistry getUITypeRegistry() {
		if (uiTypeRegistry == null) { 
			uiTypeRegistry = new QuickFindUITypeRegistry();
		}
		return uiTypeRegistry;
	}

	/**
	 * Get the common logger
	 * 
	 * @return Logger for plugins logger
	 */
	public static Logger getLogger() {
		return logger;
	}

	public static boolean removePersonDataAfterLookup() {
		// Needs a started plugin, since getDefault must not be null.
		return getDefault().getPluginPreferences().getBoolean(PREF_REMOVE_PERSON_DATA_AFTER_LOOKUP);
	}

	/**
	 * Convenience method to return state of 'PREF_USE_ARROWKEY" preference.
	 * 
	 * @return state of 'PREF_USE_ARROWKEY" preference
	 */
	public static boolean isUseArrowKeyForQuickfind() {
		return getDefault().getPreferenceStore().getBoolean(PREF_USE_ARROWKEY);
	}

}
