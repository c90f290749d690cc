/*
 * Plug-in activator that keeps one shared instance, set when the bundle starts and cleared when it
 * stops, plus a reference to the currently active MultiView supplied by the shelf. It also offers
 * two lookup helpers: icons resolved under the bundle's icons folder, and translated strings from
 * a resource bundle loaded on first use. Both helpers fall back instead of throwing: a
 * missing-image descriptor for a bad URL, and the key itself for a missing string.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.BundleContext;

public class FilteredBuddiesPlugin extends RtcUIPlugin {

	// remember who the current view is
	private MultiView	view;
	private ResourceBundle resourceBundle;
	
	public final static String PLUGIN_ID = "com.ibm.collaboration.realtime.filteredbuddies"; //$NON-NLS-1$

	public final static String MINSIZE			= "minsize"; //$NON-NLS-1$
	public final static String PREF_SORT_CONTACTS = "sortContacts"; //$NON-NLS-1$
	public final static String PREF_SORT_GROUPS   = "sortGroups"; //$NON-NLS-1$
	public final static String PREF_ONLINE_ONLY   = "onlineOnly"; //$NON-NLS-1$
	public final static String PREF_SHOW_HOVER_BIZCARD = "showHoverBizCard"; //$NON-NLS-1$
	public final static String PREF_QUICKVIEW_WIDTH = "quickViewWidth"; //$NON-NLS-1$
	public final static String PREF_QUICKVIEW_HEIGHT = "quickViewHeight"; //$NON-NLS-1$
	public final static String PREF_ENABLE_RECENT_CONTACTS = "enableRecentContacts"; //$NON-NLS-1$
	public final static String PREF_ENABLE_FREQUENT_CONTACTS = "enableFrequentContacts"; //$NON-NLS-1$
	public final static String PREF_RECENT_CONACT_SAVE_DELAY = "recentContactSaveDelay"; //$NON-NLS-1$

	private static FilteredBuddiesPlugin plugin;
	
	private static final Logger logger = Logger.getLogger(FilteredBuddiesPlugin.class.getPackage().getName());
	
	/**
	 * Prepare the plugin to be used
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Assigned only after the superclass start succeeds, so getDefault returns null before
		// start and again after stop.
		plugin = this;
	}  // end start plugin



	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop runs, so callers during shutdown already see null
		// rather than a stopping instance.
		plugin = null;
		super.stop(context);
		
	}

	/**
	 * Returns the shared instance.
	 */
	public static FilteredBuddiesPlugin getDefault() {
		return plugin;
	}
	
	public static Logger getLogger() {
		return logger;
	}
	

	public void setView(MultiView _view) {
		view = _view;
	}
	public MultiView getMultiView() {
		return view;
	}

	/**
	 * Resolves the path against the bundle root plus "icons/", so "hover.gif" becomes the bundle
	 * entry "/icons/hover.gif". It reaches the bundle through getDefault, so it needs the plug-in
	 * to be started.
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		final String prefix = "icons/"; //$NON-NLS-1$
		try {
			URL url = getDefault().getBundle().getEntry("/"); //$NON-NLS-1$
			URL hoverUrl = new URL(url, prefix + path);
			return ImageDescriptor.createFromURL(hoverUrl);
		} catch (MalformedURLException e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}
	
	/**
	 * Returns the key unchanged when no bundle can be loaded or the key is absent; for example, an
	 * unknown key "abc" yields "abc".
	 */
	public String getResourceString(String key) {
		ResourceBundle bundle = this.getResourceBundle();
		try {
			if (bundle != null) {
				return bundle.getString(key);	
			}
		} catch (MissingResourceException e) {
			return key;
		}
		return key;
	}

	public ResourceBundle getResourceBundle() {
		// Loaded once and cached; if the platform returns null, the load is simply tried again on
		// the next call.
		if (resourceBundle == null) {
			resourceBundle = Platform.getResourceBundle(getBundle());
		}
		return this.resourceBundle;
	}	
	

}
