package com.ibm.collaboration.realtime.appshare;

/**
 * A window that can be shared: its handle, title and icon bytes; it is highlighted, shared,
 * opened to remote control and stopped.
 */
public interface ShareWindow {

	public int getHandle();

	public String getName();

	public Object getIcon();

	public void addListener(ShareWindowListener listener);

	public void removeListener(ShareWindowListener listener);

	public void highlight(String title, Object frameColor, int style, boolean on);

	public void startSharing(boolean use8bit);

	public void startSharing(boolean use8bit, int handle);

	public void allowRemoteControl(boolean allow);

	public void stopSharing();
}
