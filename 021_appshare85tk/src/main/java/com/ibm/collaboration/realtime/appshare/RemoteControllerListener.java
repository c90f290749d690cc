package com.ibm.collaboration.realtime.appshare;

/**
 * Told when the host allows or withdraws remote control.
 */
public interface RemoteControllerListener {

	public void controlPermissionChanged(boolean isRemoteControlAllowed);
}
