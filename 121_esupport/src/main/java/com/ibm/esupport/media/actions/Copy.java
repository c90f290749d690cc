package com.ibm.esupport.media.actions;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 *
 * This class contains the functionality for the copy of media elements 
 * and their drag and drop into the playlist
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Copy extends BaseSelectionListenerAction {

	/**
	 * Only events from this viewer's tree record a selection.
	 */
	private TreeViewer viewer;
	/**
	 * Static so Paste can read it without holding this action. It is shared by every Copy
	 * instance, and the last run wins.
	 */
	private static ISelection selection;

	public Copy(String label, TreeViewer viewer) {
		super(label);
		this.viewer = viewer;

	}

	/*****************************************************************************
	 * NAME: runWithEvent
	 * 
	 * DESCRIPTION: Called when this action is run. Remembers the current tree selection if the event came from the
	 * tree and the selection is not empty, otherwise clears it.
	 * 
	 * INPUT PARMS: Event event - the event that triggered this action. OUTPUT PARMS: None
	 *****************************************************************************/

	public void runWithEvent(Event event) {
		super.runWithEvent(event);
		// An event from another widget, or an empty selection, clears any earlier copy, so a later
		// Paste does nothing.
		if (event.widget != viewer.getTree() || viewer.getSelection().isEmpty()) {
			selection = null;
		} else {
			this.selection = viewer.getSelection();
		}

	}

	/**
	 * Null until a Copy runs with a non-empty tree selection.
	 */
	public static ISelection getSelection() {
		return selection;
	}

}
