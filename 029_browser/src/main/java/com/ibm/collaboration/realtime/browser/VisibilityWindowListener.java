/*
 * Callback pair receiving a WindowEvent when a window is hidden or shown.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface VisibilityWindowListener extends SWTEventListener {

	void hide(WindowEvent event);

	void show(WindowEvent event);
}
