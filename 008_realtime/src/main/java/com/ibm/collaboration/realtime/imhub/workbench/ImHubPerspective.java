package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * describe what to add to the project as a perspective
 */
public class ImHubPerspective implements IPerspectiveFactory {
	/**
	 * The id is the fully qualified class name.
	 */
	public static final String ID_PERSPECTIVE = ImHubPerspective.class.getName();

	public ImHubPerspective() {
		super();
	}

	public void createInitialLayout(final IPageLayout layout) {
		// The editor area is hidden, so this layout holds only views.
		layout.setEditorAreaVisible(false);
	}
}
