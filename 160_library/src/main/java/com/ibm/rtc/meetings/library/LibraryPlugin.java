/*
 * Eclipse UI plug-in activator for the library bundle; it keeps a static reference to the running
 * instance and serves the bundle's icons. initializeImageRegistry registers descriptors for fixed
 * icons and thirteen progress frames. getImage turns a key into an image, either from its
 * registered descriptor or, for an unknown key, by treating the key as a file name under the
 * bundle's images folder.
 */
package com.ibm.rtc.meetings.library;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LibraryPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.library";
	
	/**
	 * Set by the constructor and cleared in stop; after stop, getDefault returns null and
	 * getImageDesc cannot be used.
	 */
	private static LibraryPlugin plugin;
	
	//Icons
	public static final String IMAGE_ADD_CONTENT = "ImageAddContent";
	public static final String IMAGE_SHARE_SCREEN = "ImageShareScreen";
	
	/**
	 * Progress keys are this prefix followed by 1 to 13; for example, "ImageProgress7" maps to
	 * Progress-7.png.
	 */
	public static final String IMAGE_PROGRESS_PREFACE = "ImageProgress";
	public static final String IMAGE_CURRENTLY_SHARED = "ImageCurrentlyShared";
	public static final String IMAGE_OVERFLOW_ICON = "ImageOverflow";
	public static final String IMAGE_DETAILS_ICON = "ImageViewDetailsIcon";
	
	public LibraryPlugin(){
		plugin = this;
	}
	
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}
	
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}
	
	
	public static LibraryPlugin getDefault()
	{
		return plugin;
	}
	
	public Image getImage(String key){
		ImageRegistry reg = this.getImageRegistry();
		Image img = reg.get(key);
		if (img != null) return img;
		
		//a descriptor is registered but its image has not been created yet
		ImageDescriptor desc = reg.getDescriptor(key);
		if (desc != null){
			img = desc.createImage();
			// ImageRegistry.put rejects a key that is already in use, so the descriptor entry is
			// removed before the created image is stored.
			reg.remove(key);
			reg.put(key, img);
		} else {
			// For example, getImage("foo.png") loads images/foo.png and caches it under "foo.png".
			desc = getImageDesc(key);
			img = desc.createImage();
			reg.put(key, img);
		}
			
		
		return img;
	}
	
	 /** 
     * Initialize plugin images in the image registry.
     */
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        super.initializeImageRegistry(reg);
        
        reg.put(IMAGE_ADD_CONTENT, getImageDesc("Add_Content_18x18.png"));
        reg.put(IMAGE_SHARE_SCREEN, getImageDesc("Share_my_Screen_18x18.png"));
        reg.put(IMAGE_CURRENTLY_SHARED, getImageDesc("Shared_Doc_Library_12x12.png"));
        reg.put(IMAGE_OVERFLOW_ICON, getImageDesc("Overflow_17x14.png"));
        reg.put(IMAGE_DETAILS_ICON, getImageDesc("Start_Instant_Meeting_16x16.png"));
        
        // x runs from 1 to 13, giving thirteen frames.
        for (int x=1; x < 14; x++)
        {
        	reg.put(IMAGE_PROGRESS_PREFACE+x, getImageDesc("Progress-"+x+".png"));
        }                	
    }
    
    public static ImageDescriptor getImageDesc(String filename){
		String symbolic = getDefault().getBundle().getSymbolicName();
		return imageDescriptorFromPlugin(symbolic, "images" + File.separator + filename);
    }
}
