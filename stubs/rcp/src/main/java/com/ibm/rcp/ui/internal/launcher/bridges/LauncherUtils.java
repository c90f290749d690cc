// Stand-in for the platform layer's launcher bridge helpers (not served by any registry): the
// members the client calls.
package com.ibm.rcp.ui.internal.launcher.bridges;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import com.ibm.rcp.jface.launcher.SwitcherService;

/**
 * Registers a window's switcher as an OSGi service, so actions can find the window through a
 * service tracker.
 */
public class LauncherUtils {

	private LauncherUtils() {
	}

	public static ServiceRegistration<SwitcherService> registerSwitcherService(BundleContext context,
			SwitcherService switcher) {
		if (context == null || switcher == null)
			return null;
		return context.registerService(SwitcherService.class, switcher, null);
	}
}
