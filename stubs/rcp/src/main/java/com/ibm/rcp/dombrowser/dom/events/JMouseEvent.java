// Stand-in for the platform's DOM browser (XULRunner): a mouse event of a rendered page.
package com.ibm.rcp.dombrowser.dom.events;

import org.w3c.dom.events.MouseEvent;

public interface JMouseEvent extends MouseEvent {
}
