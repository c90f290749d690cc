package com.ibm.collaboration.realtime.application;

/**
 * An action delegate that also appears in the system tray menu and decides there whether its
 * tray entry is enabled.
 */
public interface ISystemTrayActionDelegate {

	/**
	 * @return true if the tray entry of this action can be chosen now
	 */
	public boolean checkSystemTrayEnable();
}
