// Stand-in for the platform's embedded web container activator: starting a web-application
// bundle deploys its web application (its WEB-INF/web.xml, under the context root its plug-in
// contributes to com.ibm.pvc.webcontainer.application) in the web container; stopping it
// takes the application down.
package org.osgi.service.webapplication;

import com.ibm.pvc.webcontainer.internal.WebContainer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class WebApplicationActivator implements BundleActivator {

	private BundleContext context;

	public void start(BundleContext context) throws Exception {
		this.context = context;
		String root = WebContainer.contextRoot(context.getBundle());
		if (root != null)
			WebContainer.deploy(context.getBundle(), root);
	}

	public void stop(BundleContext context) throws Exception {
		WebContainer.undeploy(context.getBundle());
		this.context = null;
	}
}
