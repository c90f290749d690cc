/*
 * Plug-in activator that keeps a static shared instance and caches four icon images. Each image is
 * created on its first request and reused afterwards. The constructor publishes the instance. stop
 * clears it and disposes every image that was created, so after stop getDefault returns null, and
 * callers such as w3alertApplication fail until the plug-in restarts.
 */
package com.ibm.collaboration.realtime.bcs.application.w3alert;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class w3alertPlugin extends RtcUIPlugin
{
	/**
	 * Each image stays null until its getter first runs. The plug-in owns all four, so callers
	 * must not dispose them.
	 */
	private Image icon48 = null;
	private Image icon32 = null;
	private Image icon16 = null;
	private Image iconDis = null;
	
	// The shared instance
	private static w3alertPlugin plugin;


	/**
	 * The constructor
	 */
	public w3alertPlugin()
	{
		// The instance is published at construction, so getDefault works even before start
		// completes.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		// Nulling each field after disposal lets a later getter create a fresh image instead of
		// returning a disposed one.
		plugin = null;
		if (icon48 != null) {
			icon48.dispose();
			icon48 = null;
		}
		
		if (icon32 != null) {
			icon32.dispose();
			icon32 = null;
		}
		
		if (icon16 != null) {
			icon16.dispose();
			icon16 = null;
		}
		
		if (iconDis != null) {
			iconDis.dispose();
			iconDis = null;
		}
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static w3alertPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Creates the image lazily once, then returns the same cached instance on every later call
	 * until stop.
	 */
	public Image getImageIcon48() {
		if( icon48 == null ) { 		
			// We haven't created the image yet
			icon48 = getImageDescriptor("icon/Announcement_48x48.png").createImage();
		}
		
		return icon48;
	}
	
	public Image getImageIcon32() {
		if( icon32 == null ) { 		
			icon32 = getImageDescriptor("icon/icon32.png").createImage();
		}
		
		return icon32;
	}
	
	public Image getImageIcon16() {
		if( icon16 == null ) { 		
			icon16 = getImageDescriptor("icon/Announcement_16x16.png").createImage();
		}
		
		return icon16;
	}
	
	/**
	 * The disabled icon follows the same lazy, cached pattern and is released in stop.
	 */
	public Image getImageIconDisabled() {
		if( iconDis == null ) { 		
			iconDis = getImageDescriptor("icon/icon_d.png").createImage();
		}
		return iconDis;
	}
}
