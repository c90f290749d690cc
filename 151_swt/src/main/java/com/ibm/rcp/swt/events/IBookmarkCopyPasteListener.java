package com.ibm.rcp.swt.events;

import org.eclipse.swt.events.KeyEvent;

/**
 * Copies and pastes the data of a menu's items on the copy and paste keys.
 */
public interface IBookmarkCopyPasteListener {

	public void copyData(KeyEvent event);

	public void pasteData(KeyEvent event);
}
