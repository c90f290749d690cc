package com.ibm.esupport.remoteinstall.mirror;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.model.SiteModelFactory;

/**
 * A local "exposed" site that features of a remote update site are mirrored into, with progress
 * reported to a monitor.
 */
@SuppressWarnings("restriction")
public class MirrorSite extends org.eclipse.update.internal.mirror.MirrorSite {

	public MirrorSite(SiteModelFactory factory) {
		super(factory);
	}

	/**
	 * Copies the features (with their plug-ins) from the source site, writes this site's
	 * site.xml and exposes the features under mirrorURL.
	 */
	public void mirrorAndExpose(ISite remoteSite, ISiteFeatureReference[] sourceFeatureRefs,
			IFeatureReference[] featureRefsToExpose, String mirrorURL, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(remoteSite.getURL().toExternalForm(), 1);
		try {
			mirrorAndExpose(remoteSite, sourceFeatureRefs, featureRefsToExpose, mirrorURL);
			monitor.worked(1);
		} finally {
			monitor.done();
		}
	}
}
