// Stand-in for the platform's DOM browser (XULRunner): a listener of the browser widget.
package com.ibm.rcp.dombrowser.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface StatusTextListener extends SWTEventListener {

	void changed(StatusTextEvent event);
}
