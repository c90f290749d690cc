package com.ibm.collaboration.realtime.ui;

import com.ibm.rcp.jface.themes.IThemeService;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator of the client's ui plug-in. Besides its preferences it holds strings the parts
 * share, the branding of the client's windows, actions contributed to dialogs, and the services
 * of the platform the windows use.
 */
public class UiPlugin extends RtcUIPlugin {

	private static final Logger logger = Logger.getLogger(UiPlugin.class.getPackage().getName());

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.ui"; //$NON-NLS-1$

	/** Extension point of the brandings of the client's windows. */
	public static final String BRANDING_EXTENSION_POINT = PLUGIN_ID + ".branding"; //$NON-NLS-1$

	/** Preference: id of the branding in use. */
	public static final String PREF_BRANDING = "stbranding"; //$NON-NLS-1$

	/** Preference: comma list of preference pages the administrator hides. */
	public static final String PREF_FILTERED_PREF_PAGES = "filteredPrefPages"; //$NON-NLS-1$

	private static UiPlugin plugin;

	private final Map<String, String> sharedStrings = new HashMap<String, String>();

	public UiPlugin() {
		super();
		plugin = this;
	}

	public static UiPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	@Override
	public String getId() {
		return getBundle() != null ? getBundle().getSymbolicName() : PLUGIN_ID;
	}

	/** A string of n blanks. */
	public static String getBlankSpace(int n) {
		char[] c = new char[Math.max(0, n)];
		Arrays.fill(c, ' ');
		return new String(c);
	}

	/** A string one part put here for others to read (e.g. an input mode or a dialog title). */
	public synchronized String getSharedString(String key) {
		return sharedStrings.get(key);
	}

	public synchronized void setSharedString(String key, String value) {
		sharedStrings.put(key, value);
	}

	/** True when the page is hidden: by the administrator's list or filtered at run time. */
	public boolean isInFilteredPrefPages(String pageId) {
		if (pageId == null)
			return false;
		String list = getPref(PREF_FILTERED_PREF_PAGES);
		if (list != null) {
			for (String id : list.split(",")) { //$NON-NLS-1$
				if (pageId.equals(id.trim()))
					return true;
			}
		}
		return WorkbenchAdapter.getInstance().isPreferencePageFiltered(pageId);
	}

	public boolean useXulForMeetings() {
		return getPrefAsBoolean("useXulForMeetings"); //$NON-NLS-1$
	}

	public boolean useXulForAttendAndSchedualMeetings() {
		return getPrefAsBoolean("useXulForAttendAndSchedualMeetings"); //$NON-NLS-1$
	}

	public boolean allowEmailFunction() {
		return getPrefAsBoolean("allowEmailFunction"); //$NON-NLS-1$
	}

	/**
	 * The branding for the window of the target plug-in under the branding in use (preference
	 * stbranding), or null when there is none. The width and height (-1 for natural size) are
	 * used for a branding image.
	 */
	public STBrandingControl getBranding(int width, int height, String targetId) {
		String brandingId = getPref(PREF_BRANDING);
		if (brandingId == null || brandingId.length() == 0)
			return null;
		for (IConfigurationElement branding : Platform.getExtensionRegistry().getConfigurationElementsFor(BRANDING_EXTENSION_POINT)) {
			if (!brandingId.equals(branding.getAttribute("id"))) //$NON-NLS-1$
				continue;
			for (IConfigurationElement area : branding.getChildren("area")) { //$NON-NLS-1$
				if (targetId != null && targetId.equals(area.getAttribute("targetId"))) //$NON-NLS-1$
					return createBranding(area, width, height);
			}
		}
		return null;
	}

	private STBrandingControl createBranding(IConfigurationElement area, int width, int height) {
		int valign = "bottom".equalsIgnoreCase(area.getAttribute("valign")) ? SWT.BOTTOM : SWT.TOP; //$NON-NLS-1$ //$NON-NLS-2$
		int h = height;
		String hs = area.getAttribute("height"); //$NON-NLS-1$
		if (h < 0 && hs != null) {
			try {
				h = Integer.parseInt(hs);
			} catch (NumberFormatException e) {
				logger.warning("Bad branding height: " + hs); //$NON-NLS-1$
			}
		}
		try {
			if (area.getAttribute("class") != null) { //$NON-NLS-1$
				STBrandingArea a = (STBrandingArea) area.createExecutableExtension("class"); //$NON-NLS-1$
				return new STBrandingControl(a, null, h, valign);
			}
			String path = area.getAttribute("image"); //$NON-NLS-1$
			if (path != null) {
				ImageDescriptor desc = imageDescriptorFromPlugin(area.getContributor().getName(), path);
				if (desc == null)
					return null;
				Image img = desc.createImage();
				if (width > 0 && height > 0) {
					Image scaled = new Image(img.getDevice(), img.getImageData().scaledTo(width, height));
					img.dispose();
					img = scaled;
				}
				return new STBrandingControl(null, img, h, valign);
			}
		} catch (CoreException e) {
			logger.log(Level.WARNING, "Could not create branding area", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The actions contributed to the dialog that reads this extension point: each element names
	 * its DialogActionRunnable in "class" (and may give a "label").
	 */
	public DialogAction[] getDialogActions(String extensionPointId) {
		List<DialogAction> actions = new ArrayList<DialogAction>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId)) {
			try {
				DialogActionRunnable r = (DialogActionRunnable) e.createExecutableExtension("class"); //$NON-NLS-1$
				String label = e.getAttribute("label"); //$NON-NLS-1$
				actions.add(new DialogAction(label != null ? label : r.getLabel(), r));
			} catch (CoreException ex) {
				logger.log(Level.WARNING, "Could not create dialog action of " + e.getContributor().getName(), ex); //$NON-NLS-1$
			}
		}
		return actions.toArray(new DialogAction[actions.size()]);
	}

	/** The id of the theme the client shows: the "themeId" preference, else the workbench's. */
	public String getThemeId() {
		String id = getPreferenceStore().getString("themeId"); //$NON-NLS-1$
		if (id != null && id.length() > 0)
			return id;
		if (WorkbenchAdapter.getInstance().getCurrentTheme() == null)
			return null;
		return WorkbenchAdapter.getInstance().getCurrentTheme().getId();
	}

	/** The platform's theme service, or null when the platform offers none. */
	public IThemeService getThemeService() {
		BundleContext ctx = getBundle() != null ? getBundle().getBundleContext() : null;
		if (ctx == null)
			return null;
		ServiceReference<IThemeService> ref = ctx.getServiceReference(IThemeService.class);
		return ref == null ? null : ctx.getService(ref);
	}

	/** The trust manager that checks server certificates against the Java trust store. */
	public X509TrustManager getX509CertTrustValidateService() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "No trust manager", e); //$NON-NLS-1$
		}
		return null;
	}
}
