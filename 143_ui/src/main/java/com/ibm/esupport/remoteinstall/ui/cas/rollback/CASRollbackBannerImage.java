package com.ibm.esupport.remoteinstall.ui.cas.rollback;

import com.ibm.esupport.remoteinstall.ui.cas.CASInstallBannerImage;

/**
 * Base of the rollback wizard pages, with the remote install banner.
 */
public abstract class CASRollbackBannerImage extends CASInstallBannerImage {

	public CASRollbackBannerImage(String pageName, String title, String iconName) {
		super(pageName, title, iconName);
	}
}
