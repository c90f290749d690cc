package com.ibm.rtc.meetings.polling;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * The shared instance is set in the constructor and cleared in stop, so getDefault returns null
 * after stop.
 */
public class PollingPlugin extends RtcUIPlugin 
{  
    public static final String PLUGIN_ID = "com.ibm.rtc.meetings.polling"; //$NON-NLS-1$
	private static PollingPlugin plugin;
	
	// Preference Keys
	public static final String POLLING_DISABLED_KEY = "pollingDisabled";  

	private boolean isPollingDisabled = false;
	
	/**
	 * The constructor
	 */
	public PollingPlugin() {
		plugin = this;

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Read once at start. PollingController copies it when constructed, so later preference
		// changes need a restart.
		isPollingDisabled = getPreferenceStore().getBoolean(POLLING_DISABLED_KEY);
	}

	/*
	 * (non-Javadoc)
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
	public static PollingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Gets the flag whether polling is disabled.
	 * @return Whether polling is disabled.
	 */
	public boolean isPollingDisabled()
	{
		return isPollingDisabled;
	}

    /**
     * Returns a named image from the plugin's image registry, creating and
     * registering it if it is not there yet.
     *
     * Must be called in the UI thread.
     *
     * @param imageName the name of the image
     * @return the image
     */
    public Image getImage(String imageName) {
        ImageRegistry imageReg = getImageRegistry();

        Image img = imageReg.get(imageName);
        if (img == null) {
            // a descriptor may be registered without a created image
            ImageDescriptor descriptor = imageReg.getDescriptor(imageName);
            // A descriptor without an image: the created image replaces the descriptor entry. The
            // old entry is removed first because ImageRegistry.put rejects a key that is already
            // present.
            if (descriptor != null) { // create the image from the descriptor and register it in its place
                img = descriptor.createImage();
                imageReg.remove(imageName);
                imageReg.put(imageName, img);
            } else {
                // otherwise, load the image from the plugin's icons
                img = getImageDesc(imageName).createImage();
                imageReg.put(imageName, img);
            }
        }

        return img;
    }

    /**
     * Returns an image descriptor for a given image in the plugin.
     *
     * @param imageName the name of the image
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDesc(String imageName) {
        // The path is joined with the platform's File.separator.
        return imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), "icons" + File.separator + imageName); //$NON-NLS-1$
    }		
}
