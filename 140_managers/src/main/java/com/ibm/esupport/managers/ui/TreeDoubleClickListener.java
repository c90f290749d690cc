/*
 * Toggles the expansion of the first selected element on a double-click, so a collapsed branch
 * opens and an open one closes; the event's viewer must be a TreeViewer.
 */
package com.ibm.esupport.managers.ui;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class TreeDoubleClickListener implements IDoubleClickListener {

	public TreeDoubleClickListener() {

	}

	public void doubleClick(DoubleClickEvent event) {

		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		Object selectedNode = sel.getFirstElement();
		TreeViewer tv = (TreeViewer) event.getViewer();
		if (tv.getExpandedState(selectedNode)) {
			tv.setExpandedState(selectedNode, false);
		} else {
			tv.setExpandedState(selectedNode, true);	
		}
		
	}
}
