package com.ibm.esupport.tools.launcher.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Base layout for tool perspectives. It has no editor area and one placeholder that accepts any
 * view and fills the whole page.
 */
public class ActiveToolsPerspective implements IPerspectiveFactory {
	public static final String perspectiveId = "com.ibm.esupport.tools.launcher.ui.ActiveToolsPerspective";
	private static final String anyView = "*";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneViewPlaceholder(anyView, IPageLayout.TOP, 1.0f, layout.getEditorArea(), false);
	}
}
