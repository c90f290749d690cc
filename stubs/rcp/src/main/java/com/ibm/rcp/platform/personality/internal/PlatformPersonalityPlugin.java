// Stand-in for the platform layer's personality plug-in (not served by any registry): the members
// the client calls.
package com.ibm.rcp.platform.personality.internal;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import com.ibm.rcp.jface.themes.IThemeService;

/**
 * Gives the windows the theme service registered in the framework.
 */
public class PlatformPersonalityPlugin {

	private static final PlatformPersonalityPlugin DEFAULT = new PlatformPersonalityPlugin();

	public static PlatformPersonalityPlugin getDefault() {
		return DEFAULT;
	}

	/** The registered theme service, or null outside the framework or while none is registered. */
	public IThemeService getThemeService() {
		Bundle bundle = FrameworkUtil.getBundle(PlatformPersonalityPlugin.class);
		BundleContext ctx = bundle == null ? null : bundle.getBundleContext();
		if (ctx == null)
			return null;
		ServiceReference<IThemeService> ref = ctx.getServiceReference(IThemeService.class);
		return ref == null ? null : ctx.getService(ref);
	}
}
