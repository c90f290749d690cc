/*
 * A ShareWindow backed by an 8.5 host and a window proxy. The handle, name and icon are read from
 * the proxy. Starting, stopping and remote control are sent to the host, and the sharing type
 * decides which share startSharing creates. With a null host those calls do nothing. The owner
 * relays removal and driving events to the window's listeners.
 */
package com.ibm.collaboration.realtime.appshare.vp;

import org.eclipse.core.runtime.ListenerList;

import com.ibm.collaboration.realtime.appshare.ShareWindow;
import com.ibm.collaboration.realtime.appshare.ShareWindowListener;
import com.ibm.collaboration.realtime.appshare85tk.Host85;
import com.lotus.sametime.appshare.host.STShareWindowProxy;

/**
 * A window of the desktop, a monitor or a frame, shared through an 8.5 host. Without a host it
 * only describes the window (handle, title, icon).
 */
public class ShareableWindow implements ShareWindow {

	/**
	 * These sharing types choose the host call in startSharing. Any value other than DESKTOP or
	 * FRAME starts an application share.
	 */
	public static final int APPLICATION = 1;
	public static final int DESKTOP = 2;
	public static final int FRAME = 3;

	private final Host85 host;
	private final STShareWindowProxy proxy;
	private final ListenerList listeners = new ListenerList();
	/**
	 * Stays APPLICATION until setSharingType is called, as HostAdapter does right after
	 * construction.
	 */
	private int sharingType = APPLICATION;

	public ShareableWindow(Host85 host, STShareWindowProxy proxy) {
		this.host = host;
		this.proxy = proxy;
	}

	public void setSharingType(int sharingType) {
		this.sharingType = sharingType;
	}

	public int getHandle() {
		return proxy.getHandle();
	}

	public String getName() {
		return proxy.getTitle();
	}

	public Object getIcon() {
		return proxy.getIcon();
	}

	public void addListener(ShareWindowListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ShareWindowListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Highlighting does nothing here.
	 */
	public void highlight(String title, Object frameColor, int style, boolean on) {
	}

	public void startSharing(boolean use8bit) {
		// Shares the proxy's own handle.
		startSharing(use8bit, getHandle());
	}

	public void startSharing(boolean use8bit, int handle) {
		if (host == null) {
			return;
		}
		switch (sharingType) {
		case DESKTOP:
			// For example, HostAdapter's desktop window reaches this line with handle -1.
			host.createSharedDesktopWindow(handle);
			break;
		case FRAME:
			// A frame is shared by the proxy's title. The handle argument is not used on this
			// path.
			host.createSharedFrameWindow(getName(), null);
			break;
		default:
			host.createSharedApplicationWindow(handle);
			break;
		}
	}

	public void allowRemoteControl(boolean allow) {
		if (host != null) {
			host.toggleRemoteControlAllowed(allow);
		}
	}

	public void stopSharing() {
		if (host != null) {
			host.stopSharing();
		}
	}

	/**
	 * Tell the listeners the window went away.
	 */
	public void windowRemoved() {
		// Loops over a snapshot of the listeners, so a listener that removes itself during the
		// call does not disturb the loop.
		Object[] all = listeners.getListeners();
		for (int i = 0; i < all.length; i++) {
			((ShareWindowListener) all[i]).windowRemoved(this);
		}
	}

	/**
	 * Tell the listeners whether a viewer controls the window.
	 */
	public void remotelyControlled(boolean controlOn) {
		// The same snapshot dispatch as windowRemoved, passing whether a viewer now controls the
		// window.
		Object[] all = listeners.getListeners();
		for (int i = 0; i < all.length; i++) {
			((ShareWindowListener) all[i]).remotelyControlled(controlOn);
		}
	}
}
