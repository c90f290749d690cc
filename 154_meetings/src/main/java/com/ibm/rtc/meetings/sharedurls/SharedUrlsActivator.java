package com.ibm.rtc.meetings.sharedurls;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SharedUrlsActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.sharedurls";

	// The shared instance
	private static SharedUrlsActivator plugin;
	
	/**
	 * The constructor
	 */
	public SharedUrlsActivator() {
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static SharedUrlsActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + path);
	}
	
	/**
	 * Loads the Image associated with the key, or null.
	 *
	 * @param key the key
	 * @return Image for the key or null
	 */
	public Image getImage(String key) {
	    Image result = null;
	    result = getImageRegistry().get(key);
	    if (result != null) {
	        return result;
	    }
	    try {
	        IPath path = new Path(ICONS_PREFIX + File.separator + key);
	        URL url = FileLocator.find(this.getBundle(), path, null);
	        ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
	        getImageRegistry().put(key, descriptor);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    result = getImageRegistry().get(key);
	    return result;
	}
	private static final String ICONS_PREFIX = "icons";
}
