/*
 * Lays out an Eclipse perspective with one left-hand folder that holds the tool selection view and
 * reserves slots for two more views, then hides the editor area.
 */
package com.ibm.esupport.activity.analyzeproblem;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective implements IPerspectiveFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui
	 * .IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {

		// The ratio 0.95 gives the folder 95% of the editor area's space.
		IFolderLayout topLeftFolder = layout.createFolder("analyze",
				IPageLayout.LEFT, 0.95f, layout.getEditorArea());

		topLeftFolder.addView("com.ibm.esupport.tools.launcher.ui.ToolSelectionView");
		// Placeholders make these views open inside this folder when shown later.
		topLeftFolder.addPlaceholder("com.ibm.esupport.placeholder.View");
		topLeftFolder.addPlaceholder("com.ibm.esupport.search.ui.views.SearchView");
		
		IViewLayout toolViewLayout = layout.getViewLayout("com.ibm.esupport.tools.launcher.ui.ToolSelectionView");  
		    // Users can move the tool view but cannot close it.
		    toolViewLayout.setCloseable(false);   
		    toolViewLayout.setMoveable(true);

		    
		layout.setEditorAreaVisible(false);	    
	}

}
