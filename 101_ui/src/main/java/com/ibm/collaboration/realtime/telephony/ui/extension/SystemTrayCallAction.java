package com.ibm.collaboration.realtime.telephony.ui.extension;

/**
 * <code>SystemTrayCallAction</code>
 * <p>
 * Base class for the call actions of the system tray menu; the tray sets the call and the
 * control the action works on before it is shown.
 */
public class SystemTrayCallAction extends CallAction {

	public SystemTrayCallAction() {
		super();
	}
}
