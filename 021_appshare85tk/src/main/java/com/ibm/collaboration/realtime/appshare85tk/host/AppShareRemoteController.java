package com.ibm.collaboration.realtime.appshare85tk.host;

import org.eclipse.core.runtime.ListenerList;

import com.ibm.collaboration.realtime.appshare.RemoteController;
import com.ibm.collaboration.realtime.appshare.RemoteControllerListener;

/**
 * Remote control of a share's host by this viewer. Driving the host's mouse and keys is device
 * work this client does not do: the controller keeps whether it controls the host and its
 * listeners.
 */
public class AppShareRemoteController implements RemoteController {

	private final Object controller;
	private final ListenerList listeners = new ListenerList();
	private boolean controlling = false;

	public AppShareRemoteController(Object controller) {
		this.controller = controller;
	}

	public void addListener(RemoteControllerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RemoteControllerListener listener) {
		listeners.remove(listener);
	}

	public void controlHost(boolean takeControl) {
		controlling = takeControl;
	}

	public void moveMouse(int x, int y) {
	}

	public void pressMouseButton(int button, int x, int y) {
	}

	public void releaseMouseButton(int button, int x, int y) {
	}

	public void pressKey(char character, int keyCode) {
	}

	public void releaseKey(char character, int keyCode) {
	}
}
