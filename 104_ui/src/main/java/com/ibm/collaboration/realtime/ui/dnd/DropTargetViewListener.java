package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * A view that takes data dropped on the client's drop targets
 * ({@link ExtendibleDropTargetListener}).
 */
public interface DropTargetViewListener {

	/** True when the view takes data of the event's current type. */
	public boolean isSupportedType(DropTargetEvent event);

	/** Takes the dropped data; true when it did. */
	public boolean drop(DropTargetEvent event);
}
