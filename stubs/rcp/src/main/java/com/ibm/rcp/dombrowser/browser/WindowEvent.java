// Stand-in for the platform's DOM browser (XULRunner): an event of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Widget;

public class WindowEvent extends TypedEvent {

	public DOMBrowser browser;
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
