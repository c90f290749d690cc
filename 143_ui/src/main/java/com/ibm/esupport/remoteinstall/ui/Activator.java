/*
 * Manages the plug-in's life cycle and prepares a local site folder when the plug-in starts. start
 * registers an error-view service, opens a tracker for the OSGi preferences service and keeps the
 * service it finds at that moment. It then makes sure a "cas-repository" directory exists and has
 * its site pages. createSiteHTMLFiles copies those pages out of the bundle, using makeImageURL to
 * find each one and closeChannel to release the file channels. The static instance is set in the
 * constructor and read through getDefault, which makeImageURL depends on; stop clears it and
 * releases the tracker.
 */
package com.ibm.esupport.remoteinstall.ui;

import com.ibm.esupport.client.update.core.ISAUpdateManagerUtil;
import com.ibm.esupport.remoteinstall.ErrorViewService;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.views.ErrorViewServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.PreferencesService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	private static final String HTML = "html"; //$NON-NLS-1$
	private static final String INDEX_HTML = "index.html"; //$NON-NLS-1$
	private static final String WEB = "web"; //$NON-NLS-1$
	private static final String SITE_CSS = "site.css"; //$NON-NLS-1$
	private static final String HTML_WEB = "html/web"; //$NON-NLS-1$
	private static final String SITE_XSL = "site.xsl"; //$NON-NLS-1$
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.esupport.remoteinstall.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin = null;

	private static final String className = Activator.class.getName();

	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Opened in start and closed in stop, so it is only usable between the two.
	 */
	private ServiceTracker tracker;
	private PreferencesService service;

	/**
	 * The constructor
	 */
	public Activator() {
		plugin = this;
	}

	/**
	 * Set in start and cleared in stop, so it is null outside that window.
	 */
	public BundleContext context = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		this.context = context;

		ErrorViewServiceImpl errorViewService = new ErrorViewServiceImpl();

		// The service is registered with no properties and its registration is not kept; the OSGi
		// framework unregisters it when the bundle stops.
		Hashtable p = new Hashtable();
		context.registerService(ErrorViewService.class.getName(), errorViewService, p);

		tracker = new ServiceTracker(context, PreferencesService.class.getName(), null);
		tracker.open();
		// The service is read only once here, so this is null if no preferences service is
		// registered at start, even if one appears later.
		service = (PreferencesService) tracker.getService();
		// check for the existence of the cas-repository directory
		String directoryName = System.getProperty("rcp.data",
				ISAUpdateManagerUtil.getISAInstallLocation().toString()) + File.separator
				+ "cas-repository";
		// The base is the "rcp.data" system property if it is set, or else the install location,
		// with "cas-repository" appended.
		File repositoryDir = new File(directoryName);
		if (repositoryDir.exists()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Director exists, checking for read and write permisssion");
			}
			// now check for read and write permission
			boolean rightPermission = repositoryDir.canRead() && repositoryDir.canWrite();
			// A permission problem is only logged; start goes on and still tries to write the site
			// files.
			if (!rightPermission) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Cannot read or write from the repository directory " + directoryName);
				}
			}
			// Now check for the index.html and CSS files
			File indexFile = new File(directoryName + File.separator + INDEX_HTML);
			File cssFile = new File(directoryName + File.separator + HTML_WEB + File.separator + SITE_CSS);
			File siteCssFile = new File(directoryName + File.separator + HTML_WEB + File.separator + SITE_CSS);
			// If any checked file is missing, every page is copied again, overwriting the ones
			// that are present.
			if ((!indexFile.exists()) || (!cssFile.exists()) || (!siteCssFile.exists())) {
				createSiteHTMLFiles(directoryName);
			}
		} else {
			// mkdir creates only the last path element; if it fails, the copy below fails with an
			// IOException that createSiteHTMLFiles logs.
			if (!repositoryDir.mkdir()) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE,
							"Repository directory does not exist and error creating one" + directoryName);
				}
			}
			createSiteHTMLFiles(directoryName);
		}

	}

	/**
	 * Copies index.html into the repository root and site.css and site.xsl into its "web"
	 * subfolder, reading the sources from the bundle's html and html/web folders. The first
	 * IOException stops the remaining copies and is logged; the finally block closes whatever
	 * channels were opened last, and closing a channel that is already closed has no effect.
	 */
	private void createSiteHTMLFiles(String reposDirectory) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			URL urlindexfile = makeImageURL(HTML + File.separator, INDEX_HTML);
			inChannel = new FileInputStream(urlindexfile.getFile()).getChannel();
			String s = reposDirectory + File.separator;
			outChannel = new FileOutputStream(s + INDEX_HTML).getChannel();
			// Copies the whole source, starting at position 0 and running for its full size.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			inChannel.close();
			outChannel.close();

			String webdirectort = reposDirectory + File.separator + WEB;
			// The mkdir result is ignored, so an existing folder is simply reused.
			new File(webdirectort).mkdir();

			URL urlcssfile = makeImageURL(HTML_WEB + File.separator, SITE_CSS);
			inChannel = new FileInputStream(urlcssfile.getFile()).getChannel();
			outChannel = new FileOutputStream(webdirectort + File.separator + SITE_CSS).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			inChannel.close();
			outChannel.close();

			URL urlsitexslfile = makeImageURL(HTML_WEB + File.separator, SITE_XSL);
			inChannel = new FileInputStream(urlsitexslfile.getFile()).getChannel();
			outChannel = new FileOutputStream(webdirectort + File.separator + SITE_XSL).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			inChannel.close();
			outChannel.close();

		} catch (IOException e) {

			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Exception", e);
			}

		} finally {
			closeChannel(inChannel);
			closeChannel(outChannel);
		}

	}

	/**
	 * Accepts null and logs a failed close at FINE instead of throwing it.
	 */
	private static void closeChannel(FileChannel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				logger.log(Level.FINE, "Exception closing channel", e);
			}
		}
	}

	/**
	 * On a system whose separator is "/", the arguments (HTML + "/", INDEX_HTML) give
	 * "$nl$/html/index.html"; FileLocator replaces $nl$ with a locale-specific folder if one
	 * exists, and toFileURL gives a local file URL, so getFile can be opened as a path.
	 */
	private static URL makeImageURL(String string, String indexHtml) throws IOException {
		String path = "$nl$/" + string + indexHtml;
		return FileLocator.toFileURL(FileLocator.find(Activator.getDefault().getBundle(), new Path(path), null));
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(this.context);
		// Once this is cleared, getDefault returns null, and makeImageURL can no longer be used.
		plugin = null;
		this.context = null;
		tracker.close();
		tracker = null;
		service = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Null before the constructor has run and after stop.
		return plugin;
	}

	public WizardUpdate getWizardUpdate() {
		return WizardUpdate.getInstance();
	}

	/**
	 * Returns the service captured in start, so it can be null.
	 */
	public PreferencesService getService() {
		return service;
	}

}
