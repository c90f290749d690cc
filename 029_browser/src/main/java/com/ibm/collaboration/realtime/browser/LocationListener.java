/*
 * Callback pair receiving a LocationEvent, one while the location is changing and one after it has
 * changed.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface LocationListener extends SWTEventListener {
	
	public void changing(LocationEvent event);
	
	public void changed(LocationEvent event);
}
