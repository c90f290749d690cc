/*
 * A narrow canvas on the alert shell that acts as a drag handle. It paints an edge bar and a
 * column of grip dots in a band centred vertically, and it highlights them while the cursor is
 * over that band. Dragging from the band moves the whole shell. moveRect is recomputed on every
 * repaint, and the mouse handlers test against it, so a press can start a move only after at least
 * one paint. Starting a drag tells the owning DefaultAlertWindow that the alert was modified, and
 * releasing asks it to convert to a standard shell.
 */
package com.ibm.rcp.realtime.alerts.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class AlertWindowHandleBar extends Canvas {
	
	/**
	 * True only between a press inside moveRect and the next mouse-up; handleMouseMove uses it to
	 * choose between dragging and repainting the hover state.
	 */
	boolean movingWindow = false;
	Point startMousePoint = null;
	Point startShellSize = null;
	Point startShellLocation = null;
	Composite shellParent;
	Rectangle moveRect = new Rectangle(0,0,0,0);
	/**
	 * Created in setHighlightRectangleColor and freed by the dispose listener below.
	 */
	Color highlightRectangleColor;
	int dotDiameter = 2;
	int moveBoxHeight = 50;
	int resizeBoxEdge = 16;
	DefaultAlertWindow parent;
	
	public AlertWindowHandleBar(DefaultAlertWindow parent, int style) {
		super(parent.getAlertShell(),style);
		
		shellParent = parent.getAlertShell();
		this.parent = parent;
			
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
			
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				Point cursorPoint = new Point(e.x,e.y);
				if(moveRect.contains(cursorPoint)) {
					repaint(true);
				}
				else {
					repaint(false);
				}
			}
			
			public void mouseExit(MouseEvent e) {
				super.mouseExit(e);
				repaint(false);
			}
			
		});
		
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				handleMouseDown(e);			
			}
			
			public void mouseUp(MouseEvent e) {
				handleMouseUp(e);
			}
		});
		
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent ev) {
				handleMouseMove(ev);
			}
		});
		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(highlightRectangleColor != null) {
					highlightRectangleColor.dispose();
				}				
			}			
		});
}
	
	public void setHighlightRectangleColor(RGB rgb) {
		if(rgb != null) {
			// The color is built on this canvas's display.
			highlightRectangleColor = new Color(getDisplay(),rgb);
		}
		else {
			highlightRectangleColor = null;
		}
	}
	
	private void repaint(boolean in) {
		// With a height of 200, the band spans y 75 to 125 (200/2 - 50/2 = 75) across the full
		// client width.
		moveRect = new Rectangle(0,
				(getBounds().height/2)-(moveBoxHeight/2),
				getClientArea().width,
				moveBoxHeight);

		// A GC opened on the canvas can draw outside a paint event, which lets the mouse handlers
		// redraw at once; it is disposed at the end.
		GC gc = new GC(this);
		
		if(highlightRectangleColor != null) {
			gc.setBackground(highlightRectangleColor);
			// Two blocks sit above and below the band, starting at 40% of the width and 50% wide.
			// For example, with width 16 and band y 75: x = 4*14/10 = 5, width 7, height 55, and
			// the second block starts at y 135.
			gc.fillRectangle(4*(getClientArea().width-2)/10, getClientArea().y+10, (5)*(getClientArea().width-2)/10, moveRect.y-20);
			gc.fillRectangle(4*(getClientArea().width-2)/10, moveRect.height+moveRect.y+10, (5)*(getClientArea().width-2)/10, moveRect.y-20);			
		}
		
		//move edge bar as necessary
		if(parent.alertOnLeft()) {
			//bar along the right edge
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
			// A highlight line at width-2 and a dark line at width-1 form a two-pixel bevel; the
			// left-edge branch mirrors the order.
			gc.drawLine(getBounds().width-2, 0, getBounds().width-2,getBounds().height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			gc.drawLine(getBounds().width-1, 0, getBounds().width-1,getBounds().height);
		}
		else {
			//bar along the left edge
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			gc.drawLine(0, 0, 0,getBounds().height);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
			gc.drawLine(1, 0, 1,getBounds().height);
		}
		
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		// Grip rows are spaced every 8 pixels through the band. With height 200, i runs 75, 83,
		// ... 123, giving seven rows. The dot at x 8 is shifted 4 down so the dots stagger, and it
		// is skipped on the last row to stay inside the band.
		for(int i=(getBounds().height/2)-(moveBoxHeight/2);i<(getBounds().height/2)+(moveBoxHeight/2);i+=8) {
			if(!in) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
			}
			else {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));				
			}
			gc.fillRectangle(5,i,dotDiameter,dotDiameter);
			if((i+8) <((getBounds().height/2)+(moveBoxHeight/2))) {
				gc.fillRectangle(8,i+4,dotDiameter,dotDiameter);
			}
			gc.fillRectangle(11,i,dotDiameter,dotDiameter);
			
			if(!in) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
			}
			else {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));				
			}
			// A one-pixel dot in the other shade over each two-pixel dot gives it a bevel, and the
			// two shades swap while the cursor is in the band.
			gc.fillRectangle(5,i,dotDiameter-1,dotDiameter-1);
			if((i+8) <((getBounds().height/2)+(moveBoxHeight/2))) {
				gc.fillRectangle(8,i+4,dotDiameter-1,dotDiameter-1);
			}
			gc.fillRectangle(11,i,dotDiameter-1,dotDiameter-1);
		}
		
		gc.dispose();
	}
	
	private void onPaint(PaintEvent event) {
		// A paint event carries no mouse position, so the cursor is mapped into shell coordinates
		// and tested against this canvas's bounds, which use the same coordinates.
		Point point = shellParent.toControl(getDisplay().getCursorLocation());
		Rectangle rect = this.getBounds();
		if(rect.contains(point)) {
			repaint(true);
		}
		else {
			repaint(false);
		}
	}
	
	/**
	 * The width is fixed at 16 and the current height is kept, ignoring the hints.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(16,getBounds().height);
	}
	
	private void handleMouseDown(MouseEvent e) {
		Point cursorPoint = new Point(e.x,e.y);
		// Only presses inside the band start a move, but startMousePoint is recorded for every
		// press.
		if(moveRect.contains(cursorPoint)) {
			this.movingWindow = true;
			startShellLocation = shellParent.getLocation();
			parent.handleAlertWindowModified();
		}
		
		// These are screen coordinates, matching getCursorLocation in handleMouseMove, so the drag
		// offset does not depend on where the canvas sits.
		startMousePoint = getDisplay().getCursorLocation();
	}
	
	private void handleMouseUp(MouseEvent e) {
		if(movingWindow) {
			// Only a press that started a move triggers the conversion; a plain click just clears
			// the state.
			parent.convertToStandardShell();
		}
		movingWindow = false;
		startMousePoint = null;
	}
	
	private void handleMouseMove(MouseEvent ev) {
		//TODO: fix for dual monitors, and in general when moving between two monitors of the same height but different locations /positions
		if(movingWindow) {
			//moving the window
			Point e = getDisplay().getCursorLocation();
			Point newShellLocation = new Point(0,0);
			// For example, with the shell at (1000, 600), a press at screen (1010, 700) and the
			// cursor now at (950, 650), the new location is (940, 550), so the shell keeps the
			// cursor's original offset.
			newShellLocation.x = (startShellLocation.x + e.x)-startMousePoint.x;
			newShellLocation.y = (startShellLocation.y + e.y)-startMousePoint.y;
			shellParent.setLocation(newShellLocation);
		}
		else {
			Point cursorPoint = new Point(ev.x,ev.y);
			if(moveRect.contains(cursorPoint)){
				repaint(true);
			}
			else {
				repaint(false);
				// Outside the band, the default cursor is restored.
				setCursor(null);
			}
		}
	}

}
