// Stand-in for the platform's DOM browser (XULRunner): a key event of a rendered page.
package com.ibm.rcp.dombrowser.dom.events;

import org.w3c.dom.events.UIEvent;

public interface JKeyEvent extends UIEvent {

	int getCharCode();

	int getKeyCode();

	boolean getAltKey();

	boolean getShiftKey();

	boolean getCtrlKey();

	boolean getMetaKey();
}
