// Stand-in for the platform's DOM browser (XULRunner): an HTML element of a rendered page.
package com.ibm.rcp.dombrowser.dom.html;

import org.w3c.dom.html.HTMLElement;

public interface JHTMLElement extends HTMLElement {

	int getScrollTop();

	int getScrollLeft();

	int getOffsetWidth();

	int getOffsetHeight();
}
