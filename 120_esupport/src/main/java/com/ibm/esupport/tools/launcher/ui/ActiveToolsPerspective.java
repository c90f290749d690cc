package com.ibm.esupport.tools.launcher.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Base layout for tool perspectives. It has no editor area and one placeholder that accepts any
 * view and fills the whole page (the 4.18 workbench models no stand-alone placeholder for "*").
 */
public class ActiveToolsPerspective implements IPerspectiveFactory {
	public static final String perspectiveId = "com.ibm.esupport.tools.launcher.ui.ActiveToolsPerspective";
	private static final String anyView = "*";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addPlaceholder(anyView, IPageLayout.TOP, 1.0f, layout.getEditorArea());
	}
}
