/*
 * Declares the viewer of a share hosted through a meeting room, on top of the general Viewer
 * contract: it is set up with its meeting and event listener, given a canvas, takes
 * remote-controller listeners and can toggle taking control of the host.
 * AppshareFactory.createViewer hands one out.
 */
package com.ibm.collaboration.realtime.appshare85tk;

import org.eclipse.swt.widgets.Canvas;

import com.ibm.collaboration.realtime.appshare.RemoteControllerListener;
import com.ibm.collaboration.realtime.appshare.Viewer;
import com.ibm.collaboration.realtime.appshare.ViewerEventListener;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.RemoteControlHandler;
import com.ibm.collaboration.realtime.meeting.Meeting;

/**
 * Views a share hosted through a meeting room on the meeting server, with remote control.
 */
public interface Viewer85 extends Viewer {

	public void init(Meeting meeting, ViewerEventListener listener);

	public void addRemoteControllerListener(RemoteControllerListener listener);

	public void setCanvas(Canvas canvas);

	/**
	 * The returned type declares no methods.
	 */
	public RemoteControlHandler getRemoteControlHandler();

	public void togglePerformRemoteControl(boolean takingControl);
}
