package com.ibm.rtc.meetings.fullscreen;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Takes a Control and moves it into a new Shell to allow it to 
 * be switched into full screen mode.  When full screen mode is stopped,
 * the control is reparented to its original parent.  The full screen
 * shell created by this class must be disposed after calling stopFullScreenMode.
 */
public class SWTFullScreenShell {

	/** Key for the session data on the full screen shell */
	private final static String SESSION = "Session";
	
	private Shell fullScreenShell = null;
	private Control control = null;
	
	private Composite oldParent = null;
	private Object oldLayoutData = null;
	
	/**
	 * Create a new FullScreenShell to display content from the 
	 * specified control.
	 * 
	 * @param control Content to display in full screen mode
	 */
	public SWTFullScreenShell(Control control) {
		Shell parentShell = null;
		
		this.control = control;
	
				
		parentShell = control.getShell();
		// On Linux and Mac the shell is created without SWT.ON_TOP; elsewhere it also stays above
		// other windows.
		if (OSUtils.isLinux() || OSUtils.isMac())
			fullScreenShell = new Shell(parentShell, SWT.NO_TRIM);
		else
			fullScreenShell = new Shell(parentShell, SWT.NO_TRIM | SWT.ON_TOP);
		// Display coordinates, so they can be compared with monitor bounds to pick the monitor.
		Point location = control.toDisplay(0, 0);		
			
		//find the monitor that the current container is located in		
		Monitor[] monitors = Display.getCurrent().getMonitors();
		Rectangle monitorBounds = null;
		// If several monitors contain the point, the last one wins. The client area is used, which
		// excludes areas such as a taskbar.
		for (int i=0; i < monitors.length; i++) {
			if (monitors[i].getBounds().contains(location)) {
				Rectangle clientArea = monitors[i].getClientArea();
				monitorBounds = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
			}			
		}
		// With no matching monitor the location is left unchanged. Off Win32 the size comes from
		// the matched client area, or the primary monitor's client area when none matches.
		if (monitorBounds != null)
			fullScreenShell.setLocation(monitorBounds.x, monitorBounds.y);
		if (OSUtils.isWin32())
			fullScreenShell.setMaximized(true);
		else {
			Rectangle sizeBounds = monitorBounds != null ? monitorBounds : Display.getCurrent().getPrimaryMonitor().getClientArea();
			fullScreenShell.setSize(sizeBounds.width, sizeBounds.height);
		}
		// Set layout information
		FormLayout layout = new FormLayout();
		// Zero margins and spacing let the control reach every edge of the shell.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
				
		fullScreenShell.setLayout(layout);
	}
	
	public void setSession(Session session) {
		// Stored under the "Session" key so code that only holds the shell can get the session
		// back with getData.
		fullScreenShell.setData(SESSION,session);
	}

	
	/**
	 * Start full screen mode with the content of the control
	 * that was specified on the constructor.
	 */
	public void startFullScreenMode() {
		String title = null;
		// The parent and layout data are saved so stopFullScreenMode can restore them exactly.
		oldParent = control.getParent();
		oldLayoutData = control.getLayoutData();		
			
		title = oldParent.getShell().getText();		
		if (title != null)
			fullScreenShell.setText(title);			

		// set the control's new parent and layout data
		control.setParent(fullScreenShell);
		// Attachments at 0% and 100% with zero offsets stretch the control over the whole shell.
		FormData data = new FormData();
		data.top = new FormAttachment(0,0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.bottom = new FormAttachment(100,0);
		control.setLayoutData(data);
		// layout(true) discards cached sizes so the new layout data takes effect.
		fullScreenShell.layout(true);
		
		fullScreenShell.open();	
		// Focus goes to the moved control so keyboard events such as Escape reach the full screen
		// shell.
		control.forceFocus();
	}
	
	/**
	 * Disposes all of the resources held by this class
	 * during full screen mode.
	 */
	public void dispose() {		
		// Safe to call more than once; an already disposed shell is skipped.
		if (fullScreenShell != null && ! fullScreenShell.isDisposed())
			fullScreenShell.dispose();
	}
	
	/**
	 * Returns a reference to the Shell used in the 
	 * full screen mode.
	 * 
	 * @return reference to the Shell used in the 
	 * 		   full screen mode
	 */
	public Shell getShell() {
		return fullScreenShell;
	}
	
	/**
	 * Stop full screen mode and reparent the control
	 * that was specified on the constructor to its
	 * original parent.
	 */
	public void stopFullScreenMode() {
		// If either the old parent or the control is disposed, nothing is restored.
		if (oldParent != null && ! oldParent.isDisposed()) {
			if (control != null && ! control.isDisposed()) {
				control.setParent(oldParent);
				control.setLayoutData(oldLayoutData);
				oldParent.layout(true);
			}
		}
	}
}
