/*
 * Lets a user drag a control's shell across the screen by pressing and moving the mouse on that
 * control, optionally moving the shell's child shells along with it. The three listeners share
 * state through the control's "mouseDown" and "startPoint" data slots: a press stores the point in
 * display coordinates and sets the flag, each move shifts the shell by the distance from that
 * point, and a release clears the flag.
 */
package com.ibm.rtc.meetings.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShellUtils {

	public static void setupShellMoveListener(final Control control, final boolean moveChildren){
		
		control.addMouseTrackListener(new MouseTrackAdapter(){

			@Override
			public void mouseEnter(MouseEvent e) {
				control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_SIZEALL));
			}

			@Override
			public void mouseExit(MouseEvent e) {
				control.setCursor(null);
				
			}
			
		});
		
		
		control.addMouseMoveListener(new MouseMoveListener(){

			public void mouseMove(MouseEvent e) {
				
				final Boolean mouseDown = (Boolean)control.getData("mouseDown");
				final Point start = (Point)control.getData("startPoint");
				
				if((mouseDown != null) && mouseDown.booleanValue()){
					final Shell shell = control.getShell();
					final Point currentlocation = shell.getLocation();
					
					// The point is converted to display coordinates so it can be compared with
					// startPoint. For example, a start of (100,50) and a move to (110,45) shift
					// the shell by +10 and -5.
					final Point move = control.toDisplay(new Point(e.x, e.y));
					
					control.getShell().setLocation(currentlocation.x+(move.x-start.x), currentlocation.y+(move.y-start.y));
					
					if(moveChildren){
						Shell [] shells = control.getShell().getShells();
						for(int p=0; p < shells.length; p++){
							final Point location = shells[p].getLocation();
							shells[p].setLocation(location.x+(move.x-start.x), location.y+(move.y-start.y));
						}
					}
					
					// Saving the new point makes the next move relative to this one rather than to
					// the first press, so offsets are not applied twice.
					control.setData("startPoint", move);
					
					
				}
				
			}
		});
		
		control.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseDown(MouseEvent e) {
				final Point sp = control.toDisplay(new Point(e.x, e.y));
				control.setData("startPoint", sp);
				control.setData("mouseDown", new Boolean(true));
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				control.setData("mouseDown", new Boolean(false));
				
			}

			
			
		});
		
	}

	/**
	 *  Starting with the shell of the provided control, this method walks up to the topmost parent shell.
	 */
	public static Shell getTopmostParentShell(Control control) {
		Shell topmostShell;
		// Stops at the first shell whose parent is null or not a Shell.
		for ( topmostShell = control.getShell(); topmostShell.getParent () instanceof Shell; topmostShell = (Shell) topmostShell.getParent ()) {}
		return topmostShell;
	}
}
