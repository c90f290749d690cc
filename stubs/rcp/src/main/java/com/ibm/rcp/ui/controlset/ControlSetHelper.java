// Stand-in for the platform layer's control-set helper (not served by any registry): the members
// the client calls.
package com.ibm.rcp.ui.controlset;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * Fills a window's cool bar with the control sets contributed to it. The workbench already places
 * the contributions; this brings the cool bar up to date.
 */
public class ControlSetHelper {

	private static final ControlSetHelper INSTANCE = new ControlSetHelper();

	private ControlSetHelper() {
	}

	public static ControlSetHelper getInstance() {
		return INSTANCE;
	}

	public void fillCoolBar(IWorkbenchWindowConfigurer configurer) {
		if (configurer == null)
			return;
		ICoolBarManager coolBar = configurer.getActionBarConfigurer().getCoolBarManager();
		if (coolBar != null)
			coolBar.update(true);
	}
}
