/*
 * Two-step new-window callback: onBeforeNewWindow receives the target URL and returns a boolean,
 * then onAfterNewWindow receives a widget.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.widgets.Widget;

public interface NewWindowListener extends SWTEventListener {

	boolean onBeforeNewWindow(String url);

	void onAfterNewWindow(Widget widget);
}
