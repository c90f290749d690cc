/*
 * Plugin singleton for the meetings UI. It registers its own image descriptors, resolves images
 * from the bundle's images folder and supplies a ColorRegistry. The constructor publishes the
 * instance through a static field and stop clears it. getImage turns registered descriptors into
 * cached Images on first use, and treats unknown keys as file names.
 */
package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.io.File;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class MeetingsUIPlugin extends RtcUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.ui"; //$NON-NLS-1$
	public static final String SHARE_DIALOG_EXT_POINT = "com.ibm.rtc.meetings.ui.shareDialogContributors"; //$NON-NLS-1$
	
    //Internal images used
	public static final String IMG_PLUS  = "IMG_PLUS";                   //$NON-NLS-1$
	public static final String IMG_MINUS = "IMG_MINUS";                  //$NON-NLS-1$
    public static final String IMAGE_SHARE_SCREEN = "ImageStartSharing"; //$NON-NLS-1$
    public static final String IMAGE_MEETINGS_ICON_16 = "ImageMeetingsIcon16"; //$NON-NLS-1$
    public static final String IMAGE_MEETINGS_ICON_32 = "ImageMeetingsIcon32"; //$NON-NLS-1$
	
	/**
	 * Set by the constructor and cleared in stop; getDefault returns it, and getImageDesc depends
	 * on it being set.
	 */
	private static MeetingsUIPlugin plugin;
	private ColorRegistry cReg = null;
	

	public MeetingsUIPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static MeetingsUIPlugin getDefault() {
		return plugin;
	}
	
	protected void initializeImageRegistry(ImageRegistry registry) 
	{
		super.initializeImageRegistry(registry);
		
		registry.put(IMAGE_SHARE_SCREEN, getImageDesc("Share_my_Screen_18x18.png")); //$NON-NLS-1$
		registry.put(IMG_PLUS, getImageDesc("plus.png")); //$NON-NLS-1$
		registry.put(IMG_MINUS, getImageDesc("minus.png")); //$NON-NLS-1$
		// both sizes share the same image
        registry.put(IMAGE_MEETINGS_ICON_16, getImageDesc("ST9_window_title_meetings.png")); //$NON-NLS-1$
        registry.put(IMAGE_MEETINGS_ICON_32, getImageDesc("ST9_window_title_meetings.png")); //$NON-NLS-1$
	}
	
	public static ImageDescriptor getImageDesc(String name) {
		String symbolicName = getDefault().getBundle().getSymbolicName();
		// Path relative to the bundle root, for example images/plus.png where the separator is a
		// slash.
		String imageFileName = "images" + File.separator + name; //$NON-NLS-1$

		return imageDescriptorFromPlugin(symbolicName, imageFileName);
	}
	
	public Image getImage(String key) {

		ImageRegistry reg = getImageRegistry();
		Image img = reg.get(key);

		if (img != null)
			return img;

		// A key registered only as a descriptor, as in initializeImageRegistry, becomes an Image
		// once. It is removed first because ImageRegistry.put rejects a key that is already in
		// use.
		ImageDescriptor imgDesc = reg.getDescriptor(key);
		if (imgDesc != null) {
			img = imgDesc.createImage();
			reg.remove(key);
			reg.put(key, img);
		} else {
			// An unknown key is used as a file name under images, such as ProgressSpinner-3.png,
			// and the new image is cached under that key so later calls return at the first check.
			ImageDescriptor desc = getImageDesc(key);
			if (desc != null) {
				img = desc.createImage();
				reg.put(key, img);
			}
		}
		return img;
	}
	
	public ColorRegistry getColorRegistry()
	{
		// Created on the first call and reused afterwards.
		if (cReg == null)
			cReg = new ColorRegistry();
		
		return cReg;
	}
}
