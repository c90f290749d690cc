package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.Activator;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A remote install wizard page with a banner: the update manager's banner page, given a title and
 * the name of its wizard icon.
 */
public abstract class BannerPage extends com.ibm.esupport.update.ui.wizards.BannerPage {

	private static final String WIZBAN = "$nl$/icons/wizban/"; //$NON-NLS-1$

	private final String imageName;

	/**
	 * @param imageName the page's wizard icon in this plug-in's icons/wizban folder
	 */
	public BannerPage(String pageName, String title, String imageName) {
		super(pageName);
		setTitle(title);
		this.imageName = imageName;
		URL icon = getBannerImageURL();
		if (icon != null)
			setImageDescriptor(ImageDescriptor.createFromURL(icon));
	}

	/**
	 * @return the page's wizard icon, or null when the plug-in does not ship it
	 */
	public URL getBannerImageURL() {
		Activator activator = Activator.getDefault();
		if (activator == null || imageName == null)
			return null;
		return FileLocator.find(activator.getBundle(), new Path(WIZBAN + imageName), null);
	}
}
