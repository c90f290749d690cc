/*
 * Shows a modal overlay that covers the parent shell's client area with a darkened snapshot of
 * that area. It centers a dark gray panel whose contents subclasses supply through createContents.
 * open builds the trimless child shell and places it over the parent's first child. It then runs
 * its own event loop until the shell is disposed, and returns returnValue. A listener on the
 * parent follows its moves and resizes, resizing the overlay and taking a new snapshot. The
 * dispose listener frees the snapshot image and detaches that listener.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NewLightboxDialog {
	
	private Shell parentShell = null;
	private Shell myShell = null;
	/**
	 * Snapshot of the parent's client area, replaced on each resize and disposed together with the
	 * overlay shell.
	 */
	private Image shellImage = null;

	/**
	 * Handed back by open once the overlay is disposed; it stays 0 unless a subclass assigns it.
	 */
	protected int returnValue = 0;
	
	/**
	 * The same instance is registered in createShell and removed in the dispose listener, so it
	 * must not be replaced in between.
	 */
	private ControlListener controlListener = null;
	
	protected NewLightboxDialog(Shell parentShell) {
		
		this.parentShell = parentShell;
		
		controlListener = new ControlListener();
	}
	
	public int open() {
		
		createShell();
		
		// Requires the parent to have at least one child; that child's origin is converted from
		// parent to display coordinates, which is what setLocation on a shell expects.
		Rectangle parentRect = parentShell.getChildren()[0].getBounds();	
		Point point = parentShell.toDisplay(parentRect.x, parentRect.y);
		// compensate for the render direction, as the window is drawn from the left in bidi
		if (SwtUtils.isRunningBidiUI()) point.x = point.x - parentRect.width;
		myShell.setLocation(point);

		// open the window
		myShell.open();
		
		// keep running the ui loop until this window is disposed
		Display display = myShell.getDisplay();
		while (!myShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return returnValue;
	}
	
	/**
	 * Shell.close disposes the overlay, which ends the loop in open and runs the dispose
	 * listener's cleanup.
	 */
	protected void close() {
		if (myShell != null) {
			myShell.close();
		}
	}

	private void createShell() {
		
		// NO_BACKGROUND leaves clearing to the paint listener, which fills every pixel itself, and
		// DOUBLE_BUFFERED keeps that full repaint from flickering.
		myShell = new Shell(parentShell, SWT.NO_TRIM | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);

		shellImage = new Image(parentShell.getDisplay(),
				parentShell.getClientArea().width,
				parentShell.getClientArea().height);
		
		// Captures the parent's pixels before the overlay is shown, so the first paint already has
		// a snapshot to draw.
		redrawShell();

		myShell.setLayout(new GridLayout(1, false));
		
	    myShell.addPaintListener(new PaintListener() {
	        public void paintControl(PaintEvent e) {
	        	handlePaintEvent(e);
	        }
	    });
	    
		myShell.addDisposeListener(new DisposeListener() {

			// Frees the snapshot and stops tracking the parent, so later parent moves or resizes
			// never reach the disposed overlay.
			public void widgetDisposed(DisposeEvent e) {
				if (shellImage != null && !shellImage.isDisposed()) {
					shellImage.dispose();
					shellImage = null;
				}
				parentShell.removeControlListener(controlListener);
			}
		});

		parentShell.addControlListener(controlListener);
	    
		Composite composite = new Composite(myShell, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 4;
		layout.marginWidth = 4;

		composite.setLayout(layout);
		composite.setBackground(myShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The panel grabs space but does not fill it, so it keeps its preferred size in the
		// middle, with the 4-pixel margins showing dark gray around the contents.
		GridData gdAutoHideFrame = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		gdAutoHideFrame.grabExcessHorizontalSpace = true;
		gdAutoHideFrame.grabExcessVerticalSpace = true;
		composite.setLayoutData(gdAutoHideFrame);

		// create contents
		Composite parent = new Composite(composite, SWT.NONE);
		parent.setLayout(new GridLayout());
		parent.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL	| GridData.FILL_BOTH));
		
		createContents(parent);
			
		// Matches the parent's client area; the location is set afterwards in open.
		myShell.setSize(parentShell.getClientArea().width, parentShell.getClientArea().height);
	}
	
	/**
	 * Fills black, then draws the snapshot at alpha 100 of 255, so each parent pixel shows at
	 * about 39 percent brightness: a white channel of 255 ends near 100. The second black fill at
	 * that alpha leaves black unchanged.
	 */
	private void handlePaintEvent(PaintEvent e) {
		GC gc = e.gc;
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(0, 0, myShell.getBounds().width, myShell.getBounds().height);
		gc.setAlpha(100);

		gc.fillRectangle(0, 0, myShell.getBounds().width, myShell.getBounds().height);
		gc.drawImage(shellImage, 0,0);
	}
	
	/**
	 * Copies the parent's current client area into a new image through a GC on the parent, which
	 * has to be disposed, then asks the overlay to repaint with it.
	 */
	private void redrawShell() {
		if (shellImage != null) {
			shellImage.dispose();
		}
		shellImage = new Image(parentShell.getDisplay(), parentShell.getClientArea().width, parentShell.getClientArea().height);
		GC shellGC = new GC(parentShell);
		shellGC.copyArea(shellImage, 0, 0);
		shellGC.dispose();
		myShell.redraw();
	}
	
	// Contents of the window, to be created by the subclasses
	public void createContents(Composite parent) {
		// Empty
	}

	/**
	 * Keeps the overlay aligned with the parent: a move repeats the placement done in open, and a
	 * resize matches the client area and retakes the snapshot.
	 */
	private class ControlListener extends ControlAdapter {
		public void controlMoved(ControlEvent e) {
			Rectangle parentRect = parentShell.getChildren()[0].getBounds();	
			Point point = parentShell.toDisplay(parentRect.x, parentRect.y);
			if (SwtUtils.isRunningBidiUI()) point.x = point.x - parentRect.width;
			myShell.setLocation(point);
		}

		public void controlResized(ControlEvent e) {
			myShell.setSize(parentShell.getClientArea().width, parentShell.getClientArea().height);
			redrawShell();
		}
	}
}
