// Stand-in for the platform's DOM browser (XULRunner): an image of a rendered page.
package com.ibm.rcp.dombrowser.dom.html;

import org.w3c.dom.html.HTMLImageElement;

public interface JHTMLImageElement extends JHTMLElement, HTMLImageElement {
}
