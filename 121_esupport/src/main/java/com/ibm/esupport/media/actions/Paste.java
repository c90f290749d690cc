package com.ibm.esupport.media.actions;

import com.ibm.esupport.media.playlist.dnd.PlaylistDropAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Event;

/**
 *
 * This class contains functionality to paste media items from the media source
 * into the playlist
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Paste extends Action {

	/**
	 * Only events from this viewer's table trigger a paste.
	 */
	private TableViewer viewer;

	/**
	 * No label is given, so the action starts without text.
	 */
	public Paste(TableViewer viewer) {
		this.viewer = viewer;

	}

	/*****************************************************************************
	 * NAME: runWithEvent
	 * 
	 * DESCRIPTION: Called when this action is run. If the event came from the playlist table and a copied selection
	 * exists, drops that selection into the playlist.
	 * 
	 * INPUT PARMS: Event event - the event that triggered this action. OUTPUT PARMS: None
	 *****************************************************************************/

	public void runWithEvent(Event event) {
		super.runWithEvent(event);
		// Does nothing unless the event came from this table and Copy holds a selection.
		if (event.widget == viewer.getTable() && Copy.getSelection() != null) {
			// A new adapter is bound to this viewer on each paste.
			PlaylistDropAdapter adapter = new PlaylistDropAdapter(viewer);
			// Goes through the drop path, so a paste inserts items the same way a drag and drop
			// does. Copy's selection is left in place, so the same items can be pasted again.
			adapter.performDrop(Copy.getSelection());
		}
	}

}
