/*
 * Plug-in singleton for this feature. The constructor records itself as the shared instance and
 * loads an optional message bundle. The image getters create each icon on first use and cache it
 * until stop disposes it, and getView hands out the shared FreeJamView.
 */
package com.ibm.collaboration.realtime.bcs.application.freejam;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

public class FreeJamPlugIn extends RtcUIPlugin {

	private Image icon48 = null;
	private Image icon32 = null;
	private Image icon16 = null;
	private Image iconDis = null;

	//The shared instance.
	private static FreeJamPlugIn plugin;

	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public FreeJamPlugIn() {
		super();
		// Set in the constructor, so getDefault returns null until the plug-in has been
		// constructed.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.ibm.collaboration.realtime.bcs.application.freejam.messages");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns the key itself.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Each image is disposed and nulled, so a getter called after stop builds a new image
		// instead of returning a disposed one.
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
	 * Returns the shared instance.
	 */
	public static FreeJamPlugIn getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Falls back to the key both when no bundle was loaded and when the bundle lacks the key;
		// with no bundle, "title" returns "title".
		ResourceBundle bundle = FreeJamPlugIn.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public FreeJamView getView() {
		return FreeJamView.getInstance();
	}

	public Image getImageIcon48() {
		// Created once and shared by all callers. Callers should not dispose it, because stop
		// does.
		if (this.icon48 == null) {
			this.icon48 = this.getImageDescriptor("icon/FreeJam_48x48.png").createImage();
		}
		return this.icon48;
	}
	
	public Image getImageIcon32() {
		if (this.icon32 == null) {
			this.icon32 = this.getImageDescriptor("icon/icon32.png").createImage();
		}
		return this.icon32;
	}
	
	public Image getImageIcon16() {
		if (this.icon16 == null) {
			this.icon16 = this.getImageDescriptor("icon/icon.png").createImage();
		}
		return this.icon16;
	}

	public Image getImageIconDisabled() {
		if (this.iconDis == null) {
			iconDis = this.getImageDescriptor("icon/oneui/icon_d.png").createImage();
		}
		return this.iconDis;
	}

}
