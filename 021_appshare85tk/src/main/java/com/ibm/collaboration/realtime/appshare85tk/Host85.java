package com.ibm.collaboration.realtime.appshare85tk;

import java.util.List;

/**
 * Hosts a share through a meeting room on the meeting server: the whole desktop, a monitor, an
 * application window or a frame.
 */
public interface Host85 {

	public void init(Object[] objects);

	public void addListener(Host85Listener listener);

	public void removeListener(Host85Listener listener);

	public void createSharedApplicationWindow(int windowHandle);

	public void createSharedDesktopWindow();

	public void createSharedDesktopWindow(int windowHandle);

	public void createSharedFrameWindow(String frameName, int[] relativePoint);

	public void switchTo(int newSharingType, int newHandle, String windowName);

	public void stopSharing();

	public void destroy();

	public int getCapabilities();

	public List getWindowList();

	public List getMonitorsList();

	public void highlightMonitor(int monitorHandle, boolean status);

	public void unHighlightMonitor(int monitorHandle);

	public void toggleRemoteControlAllowed(boolean allowed);

	public String getMeetings85Server();
}
