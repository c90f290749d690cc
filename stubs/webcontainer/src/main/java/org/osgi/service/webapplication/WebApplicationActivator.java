// Stand-in for the platform's embedded web container activator, which can't be had: the web
// container is not present, so starting a web-application bundle deploys nothing. It only keeps
// the bundle's context while the bundle runs.
package org.osgi.service.webapplication;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class WebApplicationActivator implements BundleActivator {

	private BundleContext context;

	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	public void stop(BundleContext context) throws Exception {
		this.context = null;
	}
}
