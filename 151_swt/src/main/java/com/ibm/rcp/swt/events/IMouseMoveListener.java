package com.ibm.rcp.swt.events;

import org.eclipse.swt.widgets.Event;

/**
 * Told when the mouse enters or leaves a table item.
 */
public interface IMouseMoveListener {

	public void mouseEnter(Event event);

	public void mouseExit(Event event);
}
