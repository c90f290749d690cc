// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

public interface LiveNameContextMenu {

	IMenuManager registerContextMenu(Control control, ISelectionProvider selectionProvider);

	IMenuManager registerContextMenu(String menuId, Control control, ISelectionProvider selectionProvider);

	IMenuManager registerContextMenu(Control control, ISelectionProvider selectionProvider, IWorkbenchPartSite site);

	IMenuManager registerContextMenu(String menuId, Control control, ISelectionProvider selectionProvider, IWorkbenchPartSite site);

	void dispose();
}
