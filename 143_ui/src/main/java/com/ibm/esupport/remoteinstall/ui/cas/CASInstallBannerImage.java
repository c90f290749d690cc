/*
 * Supplies the wizard banner image for the CAS install pages from the plugin bundle and leaves the
 * page contents to subclasses.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.remoteinstall.ui.Activator;
import com.ibm.esupport.remoteinstall.ui.wizard.BannerPage;

import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.osgi.framework.Bundle;

public abstract class CASInstallBannerImage extends BannerPage {
	
	private static Logger logger = Logger.getLogger("com.ibm.esupport.remoteinstall.uninstall.UninstallBannerImage");

	private Image bannerImage;

	public CASInstallBannerImage(String pageName, String title, String imageName) {
		super(pageName, title, imageName);
	}

	@Override
	protected abstract Control createContents(Composite parent);

	@Override
	public Image getBannerImage() {
		logger.entering("BannerPage", "getBannerImage");
		URL u = getBannerImageURL();
		Image img = null;
		if (u == null) {
			String[] strings = getPrefixName();
			String namePrefix = strings[0];
			String fileName = strings[1];
			u = makeImageURL(namePrefix, fileName);
			ImageDescriptor des = ImageDescriptor.createFromURL(u);
			img = des.createImage();
			this.bannerImage = img;
		}
		
		logger.exiting("BannerPage", "getBannerImage", img);
		return img;
	}
	
	/**
	 * Create a URL inside the current plugin.
	 * 
	 * @param prefix
	 *            The path to search.
	 * @param name
	 *            The name of the file
	 * @return A URL to a file inside the current plugin, or null if it is not found.
	 */
	private static URL makeImageURL(String prefix, String name) {
		logger.entering("BannerPage", "makeImageURL", new Object[] { prefix, name });
		// The $nl$ segment lets FileLocator try locale-specific folders first; the default gives
		// "$nl$/icons/wizban/def_wizban.jpg", and null is returned when nothing matches.
		String path = "$nl$/" + prefix + name;
		
		final Activator defaultActivator = Activator.getDefault();
		final Bundle bundle = defaultActivator.getBundle();
		URL r = FileLocator.find(bundle, new Path(path), null);
		
		logger.exiting("BannerPage", "makeImageURL", r);
		return r;
	}

	/**
	 * Folder prefix ending in a slash, then file name; they are joined without a separator.
	 */
	protected String[] getPrefixName() {
		return new String[] { "icons/wizban/", "def_wizban.jpg" };
	}
}
