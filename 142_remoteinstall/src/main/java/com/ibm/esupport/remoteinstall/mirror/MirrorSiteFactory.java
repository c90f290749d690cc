package com.ibm.esupport.remoteinstall.mirror;

import org.eclipse.update.core.model.SiteModel;

/**
 * Reads or creates the mirror site in a local directory.
 */
@SuppressWarnings("restriction")
public class MirrorSiteFactory extends org.eclipse.update.internal.mirror.MirrorSiteFactory {

	public SiteModel createSiteMapModel() {
		return new MirrorSite(this);
	}
}
