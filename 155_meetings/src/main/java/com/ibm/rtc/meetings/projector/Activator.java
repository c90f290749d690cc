package com.ibm.rtc.meetings.projector;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.projector";

	// The shared instance.
	private static Activator plugin;
	
	/**
	 * The constructor.
	 */
	public Activator() {
		// The shared instance is set on construction and cleared in stop, so getDefault returns
		// null outside that span.
		plugin = this;
	}

	/** (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/** (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Get the Image from the Image Registry.  
	 * If the passed in image name does not exist, and can't
	 * be found in the plugin, null is returned.
	 * 
	 * @param imageName Name of the Image
	 * @return the Image instance
	 */
	public Image getImage(String imageName) {
		// Images in the registry are owned by it, and the registry disposes them; callers must not
		// dispose the returned Image.
		ImageRegistry imageRegistry = getImageRegistry();
		
		Image img = imageRegistry.get(imageName);
		if (img != null)
			return img;
		else {
			// A descriptor is registered but no image exists yet. The entry is removed first
			// because ImageRegistry.put rejects a key already in use.
			ImageDescriptor desc = imageRegistry.getDescriptor(imageName);
			if (desc != null) {
				img = desc.createImage();
				imageRegistry.remove(imageName);
				imageRegistry.put(imageName, img);
			} else {
				// Fallback: load from the plugin's icons folder. A name found nowhere yields null
				// and is not registered.
				desc = getImageDesc(imageName);
				if (desc == null)
					return null;
				img = desc.createImage();
				imageRegistry.put(imageName, img);
			}				
			return img;			
		}
	}
	
	/**
	 * Get the Image Descriptor for the given image name,
	 * which could be passed to Image Registry.
	 * 
	 * @param name Name of the Image to get the Descriptor
	 * 			   for
	 * @return Image Descriptor for the given image name 
	 */
	public static ImageDescriptor getImageDesc(String name) {
		// The path is "icons/", then the platform file separator, then the name.
		return AbstractUIPlugin.imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), "icons/" + File.separator + name);
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
