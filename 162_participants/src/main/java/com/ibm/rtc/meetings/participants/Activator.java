package com.ibm.rtc.meetings.participants;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends RtcUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.participants"; //$NON-NLS-1$
	/**
	 * Preference key read by shouldUpdateCanonicalNames; when it was never stored, the default is
	 * to update canonical names.
	 */
	public static final String DISPLAY_NAME_KEY = "updateCanonicalDisplayNames";
	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// Set in the constructor so getDefault works as soon as the framework creates the plug-in;
		// stop clears it again.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
	 * )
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
	public static Activator getDefault() {
		return plugin;
	}

    /**
     * Returns the image for the image file at the given plug-in relative path,
     * creating and caching it in the image registry on first use
     *
     * @param path the path
     * @return the image
     */
    public static Image getImage(final String path) {
        Image image = null;
        // Only the first request for a path creates an image; later calls for the same path share
        // the one cached in the registry.
        if(getDefault().getImageRegistry().get(path)==null){
            image = getDefault().getImageDescriptor(path).createImage();
            getDefault().getImageRegistry().put(path, image);
        }
        
        return getDefault().getImageRegistry().get(path);
    }
    
    /**
     * Defaults to true when the preference was never stored, so only an explicitly stored false
     * turns canonical-name updates off.
     */
    public boolean shouldUpdateCanonicalNames(){
        boolean updateCN = true;
        if(getPreferenceStore().contains(DISPLAY_NAME_KEY)){
            updateCN = getPreferenceStore().getBoolean(DISPLAY_NAME_KEY);
        }
        return updateCN;
    }
}
