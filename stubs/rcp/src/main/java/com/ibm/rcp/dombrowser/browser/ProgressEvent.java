// Stand-in for the platform's DOM browser (XULRunner): an event of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class ProgressEvent extends TypedEvent {

	public int current;
	public int total;

	private static final long serialVersionUID = 1L;

	public ProgressEvent(Widget widget) {
		super(widget);
	}
}
