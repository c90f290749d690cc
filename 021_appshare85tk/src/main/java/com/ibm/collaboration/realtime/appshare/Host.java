package com.ibm.collaboration.realtime.appshare;

import java.util.List;

/**
 * Hosts a share: makes the shared window of an application, the desktop or a frame.
 */
public interface Host {

	public void init(Object[] objects);

	public void addListener(HostListener listener);

	public ShareWindow createSharedApplicationWindow(int windowHandle);

	public ShareWindow createSharedDesktopWindow();

	public ShareWindow createSharedFrameWindow(String frameName, int[] relativePoint);

	public void highlightMonitor(int monitorHandle, boolean status);

	public List getWindowList();

	public List getMonitorsList();

	public void destroy();
}
