package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A browser window is to open, close, show or hide. The browser implementations copy the fields of
 * their own window event into this one; an open-window listener hands the browser of the new
 * window back in <code>browserComp</code>.
 */
public class WindowEvent extends TypedEvent {

	public Browser browser;
	public Composite browserComp;
	public Point location;
	public Point size;
	public boolean addressBar;
	public boolean menuBar;
	public boolean statusBar;
	public boolean toolBar;
	public boolean required;

	private static final long serialVersionUID = 1L;

	public WindowEvent(Widget widget) {
		super(widget);
	}
}
