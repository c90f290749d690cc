package com.ibm.rtc.meetings.application;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The constructor publishes the instance, so getDefault returns it as soon as
 * the framework creates the plug-in.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.application"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	private static Logger logger = Logger.getLogger(Activator.class.getName());

	/**
	 * The constructor
	 */
	public Activator()
	{
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The guard skips the bundle header lookup and string building when FINE logging is off.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Start bundle: " + getBundle().getSymbolicName() + " [" + getBundle().getHeaders().get("Bundle-Version") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so getDefault returns null once shutdown starts.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		// The path is taken under the plug-in's images folder, e.g. "x.gif" becomes
		// "images/x.gif".
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, "images/" + path); //$NON-NLS-1$
	}

	/**
	 * Returns the cached image for key. On a miss it uses a descriptor registered under key, or
	 * else treats key as a path under images. The registry keeps the created image.
	 */
	public Image getImage(String key)
	{
		ImageRegistry registry = getImageRegistry();
		Image result = registry.get(key);
		if (result == null)
		{
			ImageDescriptor descriptor = registry.getDescriptor(key);
			if (descriptor != null)
			{
				result = descriptor.createImage();
				// The remove is needed because ImageRegistry.put rejects a key that is already
				// registered.
				registry.remove(key);
				registry.put(key, result);
			}
			else
			{
				descriptor = getImageDescriptor(key);
				result = descriptor.createImage();
				registry.put(key, result);
			}
		}

		return result;
	}

}
