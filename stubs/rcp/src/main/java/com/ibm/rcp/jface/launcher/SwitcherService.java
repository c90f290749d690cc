// Stand-in for the platform layer's window switcher service (not served by any registry): the
// members the client calls.
package com.ibm.rcp.jface.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The switcher registered as an OSGi service by the window that hosts the perspectives.
 */
public interface SwitcherService {

	/** The window the switcher belongs to. */
	IWorkbenchWindow getDefaultWindow();
}
