// Stand-in for the platform layer's window switcher service: written from its callers.
package com.ibm.rcp.ui.launcher;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The switcher lists the perspectives open in a window; an entry can carry its own icon.
 */
public interface SwitcherService {

	void setIcon(IWorkbenchWindow window, IPerspectiveDescriptor perspective, Image image);

	/** The window new content goes to. */
	IWorkbenchWindow getDefaultWindow();
}
