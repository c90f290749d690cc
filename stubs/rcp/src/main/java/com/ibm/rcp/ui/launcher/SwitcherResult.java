// Stand-in for the platform layer's window switcher service: written from its callers.
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

/** What a show request opened: the window, the perspective and the view. */
public class SwitcherResult {

	private IWorkbenchWindow window;
	private IPerspectiveDescriptor perspective;
	private IViewReference viewReference;

	public void setWindow(IWorkbenchWindow window) {
		this.window = window;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public void setPerspective(IPerspectiveDescriptor perspective) {
		this.perspective = perspective;
	}

	public IPerspectiveDescriptor getPerspective() {
		return perspective;
	}

	public void setViewReference(IViewReference viewReference) {
		this.viewReference = viewReference;
	}

	public IViewReference getViewReference() {
		return viewReference;
	}
}
