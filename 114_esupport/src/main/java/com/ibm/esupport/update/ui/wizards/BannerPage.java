package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.ui.UpdateUIActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page that shows, when its banner is visible, a banner image to the left of the contents
 * its subclass creates.
 */
public abstract class BannerPage extends WizardPage {

	private boolean bannerVisible;
	private Image bannerImage;

	public BannerPage(String pageName) {
		super(pageName);
	}

	public void setBannerVisible(boolean visible) {
		this.bannerVisible = visible;
	}

	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(bannerVisible ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);
		if (bannerVisible) {
			Label banner = new Label(client, SWT.NULL);
			banner.setImage(getBannerImage());
			banner.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		}
		Control contents = createContents(client);
		if (contents != null && contents.getLayoutData() == null)
			contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(client);
	}

	/**
	 * The page's own controls, made in the given parent.
	 */
	protected abstract Control createContents(Composite parent);

	/**
	 * The banner from the plug-in's wizard banner icon; none when the plug-in ships no icon.
	 */
	public Image getBannerImage() {
		if (bannerImage == null) {
			ImageDescriptor desc = null;
			try {
				desc = UpdateUIActivator.imageDescriptorFromPlugin(UpdateUIActivator.PLUGIN_ID,
						"icons/wizban/def_wizban.jpg"); //$NON-NLS-1$
			} catch (RuntimeException e) {
				// no running platform to load from
			}
			if (desc != null)
				bannerImage = desc.createImage(false);
		}
		return bannerImage;
	}

	public void dispose() {
		if (bannerImage != null)
			bannerImage.dispose();
		super.dispose();
	}
}
