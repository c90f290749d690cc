// Stand-in for the platform's DOM browser (XULRunner): an event of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

public class TitleEvent extends TypedEvent {

	public String title;

	private static final long serialVersionUID = 1L;

	public TitleEvent(Widget widget) {
		super(widget);
	}
}
