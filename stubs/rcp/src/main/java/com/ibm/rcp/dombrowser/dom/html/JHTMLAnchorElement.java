// Stand-in for the platform's DOM browser (XULRunner): a link of a rendered page.
package com.ibm.rcp.dombrowser.dom.html;

import org.w3c.dom.html.HTMLAnchorElement;

public interface JHTMLAnchorElement extends JHTMLElement, HTMLAnchorElement {
}
