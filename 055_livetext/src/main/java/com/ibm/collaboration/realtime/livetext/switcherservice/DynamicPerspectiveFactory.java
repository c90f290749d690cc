package com.ibm.collaboration.realtime.livetext.switcherservice;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** 
 * Creates the perspective from layouts registered in the LayoutBuilderRegistry
 */
public class DynamicPerspectiveFactory implements IPerspectiveFactory {
	/**
     * This extension ID is required to allow the framework to extend this perspective.
     */
	public final static String EXTENSION_ID = "com.ibm.rcp.platform.personality.dynamic.perspective.template"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// Uses the builder registered for this layout's descriptor. The registry drops that entry
		// after this call, so each registration serves one layout.
		LayoutBuilderRegistry.getInstance().buildLayout(layout);
	}
}
