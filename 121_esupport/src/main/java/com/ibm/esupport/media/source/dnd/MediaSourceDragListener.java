package com.ibm.esupport.media.source.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drags media source elements out of the tree; the playlist drop adapter reads them from the
 * local selection transfer. The tree itself is left as it is.
 */
public class MediaSourceDragListener extends DragSourceAdapter {

	private StructuredViewer viewer;

	public MediaSourceDragListener(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	public void dragStart(DragSourceEvent event) {
		event.doit = !viewer.getSelection().isEmpty();
		LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
	}

	public void dragSetData(DragSourceEvent event) {
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
	}

	public void dragFinished(DragSourceEvent event) {
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
}
