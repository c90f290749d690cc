package com.ibm.collaboration.realtime.telephony.ui.extension;

/**
 * <code>ITrayCallActionExtension</code>
 * <p>
 * A call action offered in the system tray menu of a call (see CallSystemTray).
 */
public interface ITrayCallActionExtension {

	public boolean isVisible();

	public boolean isEnabled();

	public String getText();

	public String getToolTipText();

	public void run();
}
