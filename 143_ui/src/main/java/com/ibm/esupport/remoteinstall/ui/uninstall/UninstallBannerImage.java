package com.ibm.esupport.remoteinstall.ui.uninstall;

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

/**
 * 
 *         UninstallBannerImage is the base class of the uninstall wizard
 *         pages and provides the banner image used by all of them.
 * 
 */
public abstract class UninstallBannerImage extends BannerPage {

	/** logger instance. */
	private static Logger logger = Logger
			.getLogger("com.ibm.esupport.remoteinstall.uninstall.UninstallBannerImage");

	/**
	 * left side banner image.
	 */
	private Image bannerImage;

	
	public UninstallBannerImage(String pageName) {
		
		// Every uninstall page passes the same image file name to BannerPage.
		super(pageName, "XXX", "uninstall_wiz.gif");	
		
	}

	/**
	 * Create all the ui components for the page.
	 * This mehtod should be overriden in the extended class
	 * @param parent
	 *
	 */
	protected abstract Control createContents(Composite parent);

	/**
	 * returns the banner label.
	 * 
	 * @return the banner label
	 */
	public Image getBannerImage() {
		final String methodName = "getBannerImage";
		logger.entering("BannerPage", methodName);
		URL bannerImageURL = getBannerImageURL();
		Image result = null;

		// An image is built only when getBannerImageURL returns null; otherwise null is returned.
		// Each such call creates a new SWT Image, which holds a system resource until it is
		// disposed, and overwrites bannerImage.
		if (bannerImageURL == null) {
			bannerImage = ImageDescriptor.createFromURL(
					makeImageURL("icons/wizban/", "def_wizban.jpg"))
					.createImage();
			result = bannerImage;

		}
		logger.exiting("BannerPage", methodName, result);
		return result;
	}

	/**
	 * Method makeImageURL.
	 * 
	 * @param iconsReldir
	 *            the icons reldir
	 * @param iconName
	 *            the icon name
	 * 
	 * @return the URL the url of the image
	 */
	private static URL makeImageURL(String iconsReldir, String iconName) {
		final String methodName = "makeImageURL";
		logger.entering("BannerPage", methodName, new Object[] {
				iconsReldir, iconName });

		// The $nl$ segment lets FileLocator look in locale-specific folders first, for example
		// "$nl$/icons/wizban/def_wizban.jpg".
		String fullyQualifiedIconInstallReldir = "$nl$/" + iconsReldir
				+ iconName;

		// Null when the file is not found in the bundle.
		URL url = FileLocator.find(Activator.getDefault().getBundle(),
				new Path(fullyQualifiedIconInstallReldir), null);

		logger.exiting("BannerPage", methodName, url);
		return url;
	}
}
