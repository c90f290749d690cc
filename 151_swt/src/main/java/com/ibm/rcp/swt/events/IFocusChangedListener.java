package com.ibm.rcp.swt.events;

/**
 * Told when the focused item of a table changes.
 */
public interface IFocusChangedListener {

	public void focusChanged(FocusChangedEvent event);
}
