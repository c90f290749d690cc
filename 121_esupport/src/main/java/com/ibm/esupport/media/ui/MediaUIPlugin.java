package com.ibm.esupport.media.ui;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

//The activator class controls the plug-in life cycle
public class MediaUIPlugin extends AbstractUIPlugin {
	// The shared instance
	private static MediaUIPlugin plugin;
	
	/**
	 * The constructor
	 */
	public MediaUIPlugin() {
		super();
		// The static path helpers rely on this shared instance being set.
		plugin = this;
	}
	
	  /* (non-Javadoc)
	   * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	   */
	  public void stop(BundleContext context) throws Exception {
	    // Cleared before super.stop; static helpers called after this point fail on the null
	    // instance.
	    plugin = null;
	    super.stop(context);
	  }

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Both state directories are created on every start; mkdirs leaves existing ones as they
		// are, and its result is not checked.
		new File(getPlaylistLocalContent()).mkdirs();
		new File(getPlaylistRepositoryPath()).mkdirs();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MediaUIPlugin getDefault() {
		return plugin;
	}

	public static final String PLUGIN_ID	= "com.ibm.esupport.media.ui";
	
	/**
	 * Convenience method to get an image descriptor.  Returns null if the image isn't found.
	 * 
	 * @param key plug-in relative path of the requested image
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.esupport.media.ui", key); //$NON-NLS-1$
	}
	
	/**
	 * Local icons are registered first, since the remote entries read the REMOTE_OVERLAY
	 * descriptor back from the registry.
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		ImageDescriptor imgDesc = null;
		String[][] content = MediaImages.getContents();
		for (int i = 0; i < content.length; i++) {
			imgDesc = MediaUIPlugin.getImageDescriptor(content[i][1]);
			registry.put(content[i][0], imgDesc);
		}
		
		ImageDescriptor overlay = registry.getDescriptor(MediaImages.REMOTE_OVERLAY);
		content = MediaImages.getRemoteContents();
		for (int i = 0; i < content.length; i++) {
			imgDesc = MediaUIPlugin.getImageDescriptor(content[i][1]);
			imgDesc = new RemoteOverlay(imgDesc, overlay);
			registry.put(content[i][0], imgDesc);
		}
	}
	
	/**
	 * Returns an image.
	 * @param key the key to the image in the image registry
	 * @return an Image object
	 */
	public Image getImage(String key)
	{
		return getImageRegistry().get(key);
	}
	
	/**
	 * Returns the path to the directory where the serialized playlists are stored
	 * @return full path of the playlists directory in the plug-in state location
	 */
	public static String getPlaylistRepositoryPath() {
		// Needs the plug-in instance to exist; the folder sits under its state location.
		return getDefault().getStateLocation().append("playlists").toOSString(); //$NON-NLS-1$
	}
	
	/**
	 * Returns the path to the directory where the downloaded content is stored
	 * @return full path of the content directory in the plug-in state location
	 */
	public static String getPlaylistLocalContent() {
		return getDefault().getStateLocation().append("content").toOSString(); //$NON-NLS-1$
	}	
}
