/*
 * Plugin activator for the launcher UI. It publishes its bundle context in a static field, which
 * AsyncPerspectiveRunner needs to reach the switcher service. It then registers one result
 * listener with LauncherFactory for each tool kind: integrated, stand-alone and web.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.internal.LauncherFactory;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LauncherUIActivator extends AbstractUIPlugin {
	/**
	 * Stays null until start() runs; readers must check it.
	 */
	public static BundleContext context = null;

	@Override
	public void start(BundleContext context) throws Exception {
		// Stored before super.start so the context is available as early as possible.
		LauncherUIActivator.context = context;
		super.start(context);

		LauncherFactory.setIntegratedToolLaunchListener(new IntegratedResultListener(PlatformUI.getWorkbench()));
		LauncherFactory.setStandAloneToolLaunchListener(new StandAloneResultListener(PlatformUI.getWorkbench()));
		LauncherFactory.setWebToolLaunchListener(new WebToolResultListener(PlatformUI.getWorkbench()));
	}
}
