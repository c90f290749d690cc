// Stand-in for the platform layer's perspective switcher (not served by any registry): the
// members the client calls.
package com.ibm.rcp.platform.personality.widgets;

import org.eclipse.ui.IWorkbenchWindow;

import com.ibm.rcp.jface.launcher.SwitcherService;

/**
 * The switcher of one window: it knows its window and the switcher's style bits.
 */
public class TabbedPerspectiveSwitcher implements SwitcherService {

	private final IWorkbenchWindow window;

	private final int style;

	public TabbedPerspectiveSwitcher(IWorkbenchWindow window, int style) {
		this.window = window;
		this.style = style;
	}

	public IWorkbenchWindow getDefaultWindow() {
		return window;
	}

	public int getStyle() {
		return style;
	}
}
