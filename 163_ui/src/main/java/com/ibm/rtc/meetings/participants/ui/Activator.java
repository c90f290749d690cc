/*
 * Manages the plug-in life cycle through a static instance that start sets and stop clears, so
 * getDefault and getImage work only between those calls. It loads images from the plug-in's images
 * folder into the shared image registry and holds search results by id until each is read once.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends RtcUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.participants.ui";

	// The shared instance
	private static Activator plugin;
	
	public static final String ENABLE_DEBUG_TOOLTIP_PREFERENCE = "enableDebugWindow";

	/**
	 * Maps query id to query definition
	 */
	private Map<String, JSONObject> cachedSearchQueries = null;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Created only here, so the search cache methods need start to have run first.
		cachedSearchQueries = new ConcurrentHashMap<String, JSONObject>();
	}

	public static Image getImage(String path) {
		Image image = null;
		// A missing or disposed entry is removed and recreated, so a disposed image is replaced
		// rather than returned.
		if (getDefault().getImageRegistry().get(path) == null || 
			getDefault().getImageRegistry().get(path).isDisposed()) {
			getDefault().getImageRegistry().remove(path);
			image = getDefault().getImageDescriptor(path).createImage();
			
			getDefault().getImageRegistry().put(path, image);
		}
		
		return getDefault().getImageRegistry().get(path);
	}
	
	public ImageDescriptor getImageDescriptor(String imagePath) {
		// For example, "status.png" becomes "images/status.png" where the separator is a slash.
		final String path = new StringBuilder("images").append(File.separator).toString();
		return imageDescriptorFromPlugin(PLUGIN_ID, new StringBuilder(path).append(imagePath).toString());
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public JSONObject getCachedSearchResults(String id){
		JSONObject results = null;
		// The entry is removed as it is read, so a later call with the same id returns null unless
		// it is added again.
		if(cachedSearchQueries.containsKey(id)){
			results = cachedSearchQueries.get(id);
			cachedSearchQueries.remove(id);
		}
		return results;
	}
	
	public void addSearchResult(String id, JSONObject results){
		cachedSearchQueries.put(id, results);
	}
}
