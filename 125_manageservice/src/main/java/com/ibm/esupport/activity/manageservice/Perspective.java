/*
 * Lays out an Eclipse perspective as one view folder beside a hidden editor area.
 */
package com.ibm.esupport.activity.manageservice;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory{

	public void createInitialLayout(IPageLayout layout) {

		layout.setEditorAreaVisible(false);

		// LEFT with 0.95 gives the folder nearly all of the editor area's space.
		IFolderLayout folder = layout.createFolder("analyze", //$NON-NLS-1$
				IPageLayout.LEFT, 0.95f, layout.getEditorArea());

		folder.addPlaceholder("com.ibm.esupport.placeholder.View"); 

	}

}
