/*
 * Drives a CollapseableArea and a CollapseableSashForm in real shells and checks their geometry as
 * their GrabbyBar receives synthetic Selection events. Each test builds and opens a shell and
 * drains the event queue so layout settles. It then asserts sizes and visibility. The shell is
 * disposed in finally, so a failed assertion does not leave it open.
 */
package com.ibm.rcp.swt.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class CollapseableAreaTest {

	/**
	 * Dispatches pending events until the queue is empty, so layouts started by opening or
	 * resizing have run before any size is read.
	 */
	private static void spin(Display display) {
		while (display.readAndDispatch()) {
		}
	}

	/**
	 * The same delta goes into both x and y, so one helper serves a horizontal bar and a vertical
	 * one. The tests send SWT.DRAG to drag and SWT.NONE to click.
	 */
	private static void bar(GrabbyBar bar, int detail, int delta) {
		Event e = new Event();
		e.detail = detail;
		e.x = delta;
		e.y = delta;
		bar.notifyListeners(SWT.Selection, e);
	}

	@Test
	void areaResizesCollapsesAndExpands() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		try {
			// A filler that grabs the spare space, so the area keeps its 40-pixel height hint and
			// sits at the bottom of the shell.
			new Composite(shell, SWT.NONE).setLayoutData(new GridData(GridData.FILL_BOTH));
			CollapseableArea area = new CollapseableArea(shell, SWT.BOTTOM);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 40;
			area.setLayoutData(data);
			Composite content = new Composite(area, SWT.NONE);
			shell.setSize(300, 300);
			shell.open();
			spin(display);

			// the bar lies along the top edge, the content below it
			assertEquals(40, area.getSize().y);
			assertEquals(0, area.getGrabbyBar().getBounds().y);
			assertEquals(GrabbyBar.SIZE, content.getBounds().y);

			// dragging the bar 20 pixels up grows the area
			bar(area.getGrabbyBar(), SWT.DRAG, -20);
			// The negative delta moves the bar up, so 40 + 20 gives 60.
			assertEquals(60, area.getSize().y);

			// a click collapses it to the bar, another brings it back
			bar(area.getGrabbyBar(), SWT.NONE, 0);
			assertTrue(area.getCollapsed());
			assertFalse(content.getVisible());
			assertEquals(GrabbyBar.SIZE, area.getSize().y);
			// Expanding restores the 60 the area had before collapsing, not the 40 hint.
			area.setCollapsed(false);
			assertEquals(60, area.getSize().y);
			assertTrue(content.getVisible());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void sashFormCollapsesItsPaneAndShrinksTheWindow() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			CollapseableSashForm sash = new CollapseableSashForm(shell, SWT.RIGHT);
			// With these two options, collapsing keeps the bar visible and shrinks the shell by
			// the width of the collapsed pane.
			sash.setWindowResizeOnCollapse(true);
			sash.setSashVisibleOnCollapse(true);
			Composite left = new Composite(sash, SWT.NONE);
			Composite right = new Composite(sash, SWT.NONE);
			sash.setWeights(new int[] { 2, 5 });
			shell.setSize(500, 300);
			shell.open();
			spin(display);

			// The sash's width minus the bar is split by the weights 2:5, so the left pane gets
			// two sevenths and the right pane starts just after the bar.
			int space = sash.getClientArea().width - GrabbyBar.SIZE;
			assertEquals(space * 2 / 7, left.getSize().x);
			assertEquals(left.getSize().x + GrabbyBar.SIZE, right.getLocation().x);

			// dragging the bar right moves space from the right pane to the left one
			int before = left.getSize().x;
			bar(sash.getGrabbyBar(), SWT.DRAG, 30);
			assertEquals(before + 30, left.getSize().x);

			// Sizes are recorded before the click so the collapse can be checked against them: the
			// shell loses exactly the right pane's width.
			int shellWidth = shell.getSize().x;
			int rightWidth = right.getSize().x;
			bar(sash.getGrabbyBar(), SWT.NONE, 0);
			assertFalse(right.getVisible());
			assertEquals(shellWidth - rightWidth, shell.getSize().x);
			assertTrue(sash.getGrabbyBar().getVisible());

			// A second click shows the pane again and restores the shell's former width.
			bar(sash.getGrabbyBar(), SWT.NONE, 0);
			assertTrue(right.getVisible());
			assertEquals(shellWidth, shell.getSize().x);
		} finally {
			shell.dispose();
		}
	}
}
