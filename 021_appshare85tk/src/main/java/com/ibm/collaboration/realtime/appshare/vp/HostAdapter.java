/*
 * Adapts an 8.5 host to the classic Host interface. The constructor registers the adapter as the
 * 8.5 host's listener. Each create call builds a ShareableWindow on that same 8.5 host and keeps
 * it as the current window. The 8.5 host's events then go to every classic HostListener, and the
 * events about driving and removal also go to the current window. Calls such as init, the window
 * and monitor lists, and monitor highlighting go straight to the 8.5 host.
 */
package com.ibm.collaboration.realtime.appshare.vp;

import java.util.List;

import org.eclipse.core.runtime.ListenerList;

import com.ibm.collaboration.realtime.appshare.Host;
import com.ibm.collaboration.realtime.appshare.HostListener;
import com.ibm.collaboration.realtime.appshare.ShareWindow;
import com.ibm.collaboration.realtime.appshare85tk.Host85;
import com.ibm.collaboration.realtime.appshare85tk.Host85Listener;
import com.lotus.sametime.appshare.host.STShareWindowProxy;

/**
 * A host of the classic appshare interface, run by an 8.5 host: each shared window starts and
 * stops the 8.5 share, and the 8.5 host's events go to the classic listeners and windows.
 */
public class HostAdapter implements Host, Host85Listener {

	private final Host85 host;
	private final ListenerList listeners = new ListenerList();
	/**
	 * Holds only the most recently created window, and is null until a create call is made. Each
	 * create call replaces it, so driving and removal events reach only the newest window.
	 */
	private ShareableWindow window = null;

	public HostAdapter(Host85 host) {
		this.host = host;
		host.addListener(this);
	}

	public void init(Object[] objects) {
		host.init(objects);
	}

	public void addListener(HostListener listener) {
		listeners.add(listener);
	}

	public ShareWindow createSharedApplicationWindow(int windowHandle) {
		return newWindow(windowHandle, null, ShareableWindow.APPLICATION);
	}

	public ShareWindow createSharedDesktopWindow() {
		// The desktop window gets handle -1 and no name. Its sharing type, not its handle, makes
		// startSharing choose the desktop share.
		return newWindow(-1, null, ShareableWindow.DESKTOP);
	}

	public ShareWindow createSharedFrameWindow(String frameName, int[] relativePoint) {
		// A frame is identified by its name, with handle 0. The relative point is not passed on.
		return newWindow(0, frameName, ShareableWindow.FRAME);
	}

	private ShareWindow newWindow(int handle, String name, int sharingType) {
		// The proxy carries only the handle and name, with the other arguments left zero or null.
		// ShareableWindow reads the handle and title back from this proxy.
		window = new ShareableWindow(host, new STShareWindowProxy(null, 0, null, 0, handle, name, null, null));
		window.setSharingType(sharingType);
		return window;
	}

	public void highlightMonitor(int monitorHandle, boolean status) {
		host.highlightMonitor(monitorHandle, status);
	}

	public List getWindowList() {
		return host.getWindowList();
	}

	public List getMonitorsList() {
		return host.getMonitorsList();
	}

	public void destroy() {
		// Takes the adapter off the 8.5 host's listeners before destroying it, undoing the
		// constructor's addListener.
		host.removeListener(this);
		host.destroy();
	}

	/**
	 * Copies the registered listeners into a typed array so each event loops over a snapshot. A
	 * listener added or removed during dispatch takes effect from the next event on. Every entry
	 * is a HostListener because addListener accepts nothing else.
	 */
	private HostListener[] hostListeners() {
		Object[] all = listeners.getListeners();
		HostListener[] result = new HostListener[all.length];
		System.arraycopy(all, 0, result, 0, all.length);
		return result;
	}

	public void appshareAvailable() {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].appshareAvailable();
		}
	}

	public void appshareNotAvailable(int reason) {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].appshareNotAvailable(reason);
		}
	}

	/**
	 * The classic HostListener has no hosting-started or hosting-stopped callback, so these two
	 * 8.5 events end here.
	 */
	public void hostingStarted() {
	}

	public void hostingStopped() {
	}

	public void left(int reason) {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].left(reason);
		}
	}

	/**
	 * The values are passed through unchanged as the listener's phase and percent. For example,
	 * current 3 and max 10 arrive as phase 3 and percent 10.
	 */
	public void progressUpdate(int current, int max) {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].progressUpdate(current, max);
		}
	}

	public void remoteControlKeyEvent(int type, char character, int keyCode) {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].remoteControlKeyEvent(type, character, keyCode);
		}
	}

	public void remoteViewerDriving(boolean isDriving) {
		HostListener[] all = hostListeners();
		for (int i = 0; i < all.length; i++) {
			all[i].remoteViewerDriving(isDriving);
		}
		// The classic listeners are told first, then the current window, if one has been created.
		if (window != null) {
			window.remotelyControlled(isDriving);
		}
	}

	public void windowRemoved() {
		if (window != null) {
			window.windowRemoved();
		}
	}
}
