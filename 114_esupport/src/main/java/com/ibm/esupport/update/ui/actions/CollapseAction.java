/*
 * Action that collapses every level of a tree viewer, starting from the viewer's input element.
 * confirm shows a yes/no dialog titled with whatever value was passed to setWindowTitle.
 */
package com.ibm.esupport.update.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Collapses all levels of a tree viewer
 * 
 * 
 */
public class CollapseAction extends Action {

	protected String windowTitle;
	protected Shell shell;
	protected TreeViewer treeViewer;

	/**
	 * 
	 * Constructor
	 * 
	 * @param shell
	 * @param text
	 * @param treeViewer
	 */
	public CollapseAction(Shell shell, String text, TreeViewer treeViewer) {
		super(text);
		this.shell = shell;
		this.treeViewer = treeViewer;
	}

	protected boolean confirm(String message) {
		return MessageDialog.openConfirm(shell, windowTitle, message);
	}

	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	/**
	 * Completely collapses the tree
	 * 
	 */
	public void run() {

		// Redraw is paused during the collapse so the tree repaints once at the end rather than
		// once for each collapsed node.
		treeViewer.getControl().setRedraw(false);
		treeViewer.collapseToLevel(treeViewer.getInput(), TreeViewer.ALL_LEVELS);
		treeViewer.getControl().setRedraw(true);
	}

}
