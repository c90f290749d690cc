// Stand-in for the platform layer's window switcher service: written from its callers.
package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/** A request to show a view (with its input) in a window of the switcher. */
public class SwitcherParam {

	private final String viewId;
	private final String secondaryId;
	private final Object input;
	private final String title;
	private final IWorkbenchWindow window;
	private String perspectiveId;

	public SwitcherParam(String viewId, String secondaryId, Object input, String title, IWorkbenchWindow window) {
		this.viewId = viewId;
		this.secondaryId = secondaryId;
		this.input = input;
		this.title = title;
		this.window = window;
	}

	public String getViewId() {
		return viewId;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public Object getInput() {
		return input;
	}

	public String getTitle() {
		return title;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public String getPerspectiveId() {
		return perspectiveId;
	}

	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

	/** The personality of a new window; null for the default one. */
	public String getPersonalityId() {
		return null;
	}

	public boolean getShowTitleBar() {
		return title != null;
	}

	public SwitcherGroupInfo getGroupInfo() {
		return null;
	}

	/** Whether the view's perspective is brought up in the window. */
	public boolean isShowPerspective() {
		return true;
	}
}
