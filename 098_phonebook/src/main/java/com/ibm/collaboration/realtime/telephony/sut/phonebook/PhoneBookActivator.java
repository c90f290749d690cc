package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookWindowEx;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.themes.IThemeService;
import com.ibm.rcp.platform.IShutdownListener;
import com.ibm.rcp.platform.PersonalityPlatform;

import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle.
 */
public class PhoneBookActivator extends AbstractUIPlugin implements IShutdownListener {

	/**
	 * Plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.sut.phonebook";
	
	/**
	 * Guards initialize so the shutdown listener is registered only once.
	 */
	private boolean _initialized = false;
	
	private static PhoneBookActivator plugin;

	private static Logger s_logger;

	/** icon for search phone book Area. */
	static final String IMAGE_PHONE = "images/oneUI/ST9_window_title_phonebook.png";

	static final String IMAGE_PHONE_BIG = "images/oneUI/ST9_window_title_phonebook_32px.png";

	private BundleContext context;

	private ServiceTracker themeServiceTracker;

	/**
	 * The constructor
	 */
	public PhoneBookActivator() {
		super();
		// The static instance is set on construction and cleared in stop, so getDefault returns
		// null before construction and after stop.
		setupDefault(this);
	}

	private static void setupDefault(PhoneBookActivator activator) {
		plugin = activator;
	}

	void initialize() {
		if (!_initialized) {
			_initialized = true;
			PersonalityPlatform.addShutdownListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;

		// The shutdown listener is registered only when SUT or SUT lite is enabled; otherwise
		// handleShutdown is never called.
		if (PlatformUtil.isSutEnabled() || TelephonyCoreUtil.isSutLiteEnabled()) {
			initialize();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;

		super.stop(context);

		if (this.themeServiceTracker != null) {
			this.themeServiceTracker.close();
		}
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static PhoneBookActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns a logger
	 * 
	 * @return the logger
	 */
	public Logger getLogger() {
		if (s_logger == null) {
			// Created on first use and shared across instances.
			s_logger = Logger.getLogger(PhoneBookActivator.class.getPackage().getName());
		}
		return s_logger;
	}

	/**
	 * Returns a phone icon
	 * 
	 * @return the phone icon
	 */
	public Image getPhoneIcon() {
		return getImage(IMAGE_PHONE);
	}

	/**
	 * Returns a big phone icon
	 * 
	 * @return the big phone icon
	 */
	public Image getPhoneIconBig() {
		return getImage(IMAGE_PHONE_BIG);
	}

	/**
	 * Returns the specified image
	 * 
	 * @param path
	 * @return the image, or null if it could not be loaded
	 */
	public Image getImage(String path) {
		Image image = getImageRegistry().get(path);

		// Found images are kept in the registry by path. A failed load is not stored, so it is
		// tried again on the next call.
		if (image == null) {
			image = ImageCache.getImage(this, path);
			if (image != null) {
				getImageRegistry().put(path, image);
			}
		}

		return image;
	}

	/**
	* @see com.ibm.rcp.platform.IShutdownListener#handleShutdown() 
	*/
	public boolean handleShutdown() {
		PhoneBookWindowEx.handleShutdown();
		PhoneBookUtil.handleSutLiteDisabled();

		return true;
	}

    public IThemeService getThemeService() {
    	// Opened on first use, using the context saved in start, and closed in stop. getService
    	// may return null when no theme service is registered.
    	if (this.themeServiceTracker == null) {
    		this.themeServiceTracker = new ServiceTracker(this.context, IThemeService.class.getName(), null);
    		this.themeServiceTracker.open();
    	}
        return (IThemeService) this.themeServiceTracker.getService();
    }

}
