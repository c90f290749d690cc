// Stand-in for the platform's DOM browser (XULRunner): the HTML document of a rendered page.
package com.ibm.rcp.dombrowser.dom.html;

import org.w3c.dom.html.HTMLDocument;

public interface JHTMLDocument extends HTMLDocument {

	boolean execCommand(String command, boolean showUI, String value);
}
