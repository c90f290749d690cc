package com.ibm.rtc.meetings.core;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 *
 */
public class SharedMapsPlugin extends AbstractUIPlugin {

	// The shared instance
	private static SharedMapsPlugin plugin;

	public static final String PLUGIN_ID = "com.ibm.rtc.meetings.core"; //$NON-NLS-1$
	// Extension Point IDs - see plugin.xml
	public static final String CONTROLLERS_EXT_ID = "com.ibm.rtc.meetings.core.controllersExtension";
	public static final String SERVICES_EXT_ID = "com.ibm.rtc.meetings.core.services";

	public static final String CONTENT_CREATOR_VIEW_EXT_ID = "com.ibm.rtc.meetings.core.contentCreatorView";
	public static final String CONTENT_CREATOR_EXT_ID = "com.ibm.rtc.meetings.core.contentCreator";
	public static final String CONTENT_HEADERS_EXT_ID = "com.ibm.rtc.meetings.core.contentHeaders";

	private Logger logger = Logger.getLogger(SharedMapsPlugin.class.getName());

	/**
	 * The constructor
	 */
	public SharedMapsPlugin() {
		// The framework creates the activator; this publishes the instance for getDefault.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// A missing Bundle-Version header is logged as "null" rather than failing the start.
		logger.info("Start bundle: "
				+ getBundle().getSymbolicName() + " ["
				+ getBundle().getHeaders().get("Bundle-Version")
				+ "]");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static SharedMapsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Looks the bundle up by PLUGIN_ID, so that constant must equal this bundle's symbolic
		// name.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
