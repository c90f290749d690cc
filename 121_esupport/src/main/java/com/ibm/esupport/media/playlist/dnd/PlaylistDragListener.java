package com.ibm.esupport.media.playlist.dnd;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags playlist entries within the playlist. The drop adapter inserts copies at the drop
 * position, so a finished move removes the dragged entries from their old place.
 */
public class PlaylistDragListener extends DragSourceAdapter {

	private StructuredViewer viewer;

	private IStructuredSelection dragged;

	public PlaylistDragListener(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public void dragStart(DragSourceEvent event) {
		dragged = (IStructuredSelection) viewer.getSelection();
		event.doit = !dragged.isEmpty();
		LocalSelectionTransfer.getTransfer().setSelection(dragged);
	}

	public void dragSetData(DragSourceEvent event) {
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
	}

	public void dragFinished(DragSourceEvent event) {
		if (event.doit && event.detail == DND.DROP_MOVE && dragged != null) {
			List input = (List) viewer.getInput();
			for (Iterator it = input.iterator(); it.hasNext();) {
				Object item = it.next();
				// By identity: the dropped copies are equal in content to the entries dragged.
				for (Iterator sel = dragged.iterator(); sel.hasNext();) {
					if (sel.next() == item) {
						it.remove();
						break;
					}
				}
			}
			viewer.refresh();
		}
		dragged = null;
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
}
