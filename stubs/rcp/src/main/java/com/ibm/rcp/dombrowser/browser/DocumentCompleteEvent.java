// Stand-in for the platform's DOM browser (XULRunner): an event of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;
import org.w3c.dom.Document;

public class DocumentCompleteEvent extends TypedEvent {

	Document document;

	public Document getDocument() {
		return document;
	}

	private static final long serialVersionUID = 1L;

	public DocumentCompleteEvent(Widget widget) {
		super(widget);
	}
}
