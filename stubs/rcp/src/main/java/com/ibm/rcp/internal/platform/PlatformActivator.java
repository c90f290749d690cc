// Stand-in for the platform layer's start: offers the platform services its callers look up.
package com.ibm.rcp.internal.platform;

import com.ibm.rcp.ui.internal.launcher.PerspectiveIconSwitcher;
import com.ibm.rcp.ui.launcher.SwitcherService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class PlatformActivator implements BundleActivator {

	public void start(BundleContext context) {
		// One switcher serves under both the platform's and the window layer's service names.
		context.registerService(new String[] { SwitcherService.class.getName(),
				com.ibm.rcp.jface.launcher.SwitcherService.class.getName() }, new PerspectiveIconSwitcher(), null);
	}

	public void stop(BundleContext context) {
	}
}
