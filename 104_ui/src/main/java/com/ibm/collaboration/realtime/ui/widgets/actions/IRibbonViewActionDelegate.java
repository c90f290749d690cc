package com.ibm.collaboration.realtime.ui.widgets.actions;

/**
 * An action of a view in the ribbon that goes into a given group of the view's menu or tool bar.
 */
public interface IRibbonViewActionDelegate {

	/** The group (path) the action goes into; null to append it at the end. */
	public String getPath();

	public void setPath(String path);
}
