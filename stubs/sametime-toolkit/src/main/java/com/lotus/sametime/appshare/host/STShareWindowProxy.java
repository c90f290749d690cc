// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.appshare.host;

/** A window of this desktop that can be shared: its handle, title and icon. */
public class STShareWindowProxy {

	private final int handle;
	private final String title;
	private final byte[] icon;

	public STShareWindowProxy(Object host, int hostId, Object window, int windowId, int handle, String title,
			byte[] icon, Object data) {
		this.handle = handle;
		this.title = title;
		this.icon = icon;
	}

	public int getHandle() {
		return handle;
	}

	public String getTitle() {
		return title;
	}

	public byte[] getIcon() {
		return icon;
	}
}
