/*
 * Single callback that receives a WindowEvent when a window opens, managed through the open-window
 * methods of IBrowserService.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface OpenWindowListener extends SWTEventListener {
	void open(WindowEvent event);
}
