// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.ibm.sametime.appshare.model;

/** A desktop window as the capture layer lists it: handle, title and icon bytes. */
public class WindowData {

	private final int windowHandle;
	private final String windowTitle;
	private final byte[] windowIconBytes;

	public WindowData(int windowHandle, String windowTitle, byte[] windowIconBytes) {
		this.windowHandle = windowHandle;
		this.windowTitle = windowTitle;
		this.windowIconBytes = windowIconBytes;
	}

	public int getWindowHandle() {
		return windowHandle;
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public byte[] getWindowIconBytes() {
		return windowIconBytes;
	}
}
