// Stand-in for the platform's usage-data gathering: starts the gathering service with the bundle.
package org.eclipse.epp.usagedata.internal.gathering;

import org.eclipse.epp.usagedata.internal.gathering.services.UsageDataService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class UsageDataCaptureActivator implements BundleActivator {

	private UsageDataService service;

	public void start(BundleContext context) {
		service = new UsageDataService();
		service.startMonitoring();
	}

	public void stop(BundleContext context) {
		service.stopMonitoring();
	}
}
