/*
 * Builds an Eclipse perspective's starting layout: the editor area is hidden, and a left-hand
 * folder holds a search view plus a placeholder slot.
 */
package com.ibm.esupport.activity.findinfo;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective implements IPerspectiveFactory{
	public void createInitialLayout(IPageLayout layout){
		layout.setEditorAreaVisible(false);
		String editorArea = layout.getEditorArea();
		// The 0.95 ratio gives this folder 95% of the space, placed left of the hidden editor
		// area.
		IFolderLayout folder = layout.createFolder("findinfo",IPageLayout.LEFT,0.95f,editorArea);
		folder.addView("com.ibm.esupport.search.ui.views.SearchView");
		folder.addPlaceholder("com.ibm.esupport.placeholder.View");
		IViewLayout vm = layout.getViewLayout("com.ibm.esupport.search.ui.views.SearchView");
		// Users can move the search view but cannot close it.
		vm.setCloseable(false);
		vm.setMoveable(true);
	}
}
