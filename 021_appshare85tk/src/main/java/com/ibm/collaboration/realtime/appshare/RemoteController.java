package com.ibm.collaboration.realtime.appshare;

/**
 * Sends a viewer's mouse and keys to the host of the share.
 */
public interface RemoteController {

	public void addListener(RemoteControllerListener listener);

	public void removeListener(RemoteControllerListener listener);

	public void controlHost(boolean takeControl);

	public void moveMouse(int x, int y);

	public void pressMouseButton(int button, int x, int y);

	public void releaseMouseButton(int button, int x, int y);

	public void pressKey(char character, int keyCode);

	public void releaseKey(char character, int keyCode);
}
