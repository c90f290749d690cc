package com.ibm.collaboration.realtime.sample.recentbuddies;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This is the RecentBuddies plug-in class. It is invoked on activation.
 *
 */
public class RecentBuddiesPlugin extends AbstractUIPlugin {
	
	// Singleton instance of this plugin
	private static RecentBuddiesPlugin plugin;
	
	// Constants for RecentBuddies persisted data
	private static final String RECENTBUDDIES_XML = "recentbuddies.xml";
	
	// Default persona images
	public static Image [] defaultPersonaImage = new Image[5];
	/**
	 * start sets this to defaultPersonaImage[3]. Slots 1 to 4 load Image_DefaultPersona1.gif to
	 * Image_DefaultPersona4.gif, and slot 0 stays null. After stop it refers to a disposed image.
	 */
	public static Image DEFAULT_PERSONA_IMAGE;
	
	/**
	 * The constructor
	 */
	public RecentBuddiesPlugin() {
		super();
		// This is the singleton. getDefault returns null before construction and after stop.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 * 
	 * Called to start the RecentBuddies plugin (automatically by the Equinox OSGi framework)
	 */
	public void start(BundleContext context) throws Exception {
		
		// allocate default images
		for ( int i = 1; i < defaultPersonaImage.length; ++i )
        	defaultPersonaImage[i] = RecentBuddiesPlugin.getImageDescriptor("images/Image_DefaultPersona" + i + ".gif").createImage();
		// make the large format one ( i.e. index = 3 ) the default
        DEFAULT_PERSONA_IMAGE = defaultPersonaImage[3];
		
		// The default images are created before super.start, so they exist once the plugin has
		// started.
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 * 
	 * Called to stop the RecentBuddies plugin (automatically by the Equinox OSGi framework)
	 */
	public void stop(BundleContext context) throws Exception {
		// Images are disposed after super.stop. Slot 0 is skipped because it was never created.
		super.stop(context);
		// dispose default images
		for ( int i = 1; i < defaultPersonaImage.length; ++i )
        	defaultPersonaImage[i].dispose();
		plugin = null;
	}

	/**
	 * Returns the plugin instance of this class.
	 * 
	 * @return	the plugin instance so there is only ONE per RecentBuddies
	 */
	public static RecentBuddiesPlugin getDefault() {
		return plugin;
	}

	/**
     * Returns an image descriptor for the image file at the given plug-in 
     * relative path.
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // This id must match the bundle's symbolic name, or no image is found.
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.sample.recentbuddies", path);
    }
    
    /**
     * Supports saving of persisted RecentBuddies data
     * @return	A file specification used for saving the persisted RecentBuddies XML
     */
    public static String getRecentBuddiesFilespec()
    {
        // Example: <state location>/recentbuddies.xml. The plugin must be started, because
        // getDefault is null otherwise.
        return getDefault().getStateLocation() + File.separator + RecentBuddiesPlugin.RECENTBUDDIES_XML;
    }
}
