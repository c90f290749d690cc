/*
 * SWT event listener whose close method receives a WindowEvent.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface CloseWindowListener extends SWTEventListener {

	public void close(WindowEvent event);

}
