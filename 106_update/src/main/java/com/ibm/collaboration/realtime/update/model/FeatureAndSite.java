package com.ibm.collaboration.realtime.update.model;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeature;

/**
 * An installed feature together with the configured site that holds it.
 */
public class FeatureAndSite {

	public final IFeature feature;
	public final IConfiguredSite site;

	public FeatureAndSite(IFeature feature, IConfiguredSite site) {
		this.feature = feature;
		this.site = site;
	}
}
