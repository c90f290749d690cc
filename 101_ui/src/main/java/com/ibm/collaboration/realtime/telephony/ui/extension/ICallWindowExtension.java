/*
 * Lets code give an extension the call window it works in, and read it back.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.ui.CallWindow;

public interface ICallWindowExtension {
	
	public CallWindow getCallWindow();
	
	public void setCallWindow(CallWindow handler);

}
