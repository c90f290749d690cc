/*
 * Callback pair for ProgressEvent, called as progress changes and once it completes.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface ProgressListener extends SWTEventListener {

	void changed(ProgressEvent event);
	
	void completed(ProgressEvent event);
}
