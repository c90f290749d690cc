/*
 * Exercises several s-widgets in live shells. It covers a cool bar wrapping two toolbar items and
 * showing a chevron, and a tab folder choosing a new selection when the selected tab is disposed.
 * It also covers a view form sizing itself around its content and a sash form whose children are
 * all hidden. Each test disposes its shell in finally.
 */
package com.ibm.rcp.swt.swidgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.swt.swidgets.internal.SSashForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class SCoolBarTest {

	/**
	 * Builds a toolbar of push items and wraps it in a cool item of the given style. It sets the
	 * item's preferred size from the toolbar's own size, so the cool bar knows how wide each item
	 * wants to be.
	 */
	private static SCoolItem addToolBar(SCoolBar coolBar, int style, String... texts) {
		SToolBar toolBar = new SToolBar(coolBar, SWT.NONE);
		for (String text : texts) {
			new SToolItem(toolBar, SWT.PUSH).setText(text);
		}
		SCoolItem item = new SCoolItem(coolBar, style);
		item.setControl(toolBar);
		Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		item.setPreferredSize(item.computeSize(size.x, size.y));
		return item;
	}

	/**
	 * Drains pending events so the layouts that follow opening or resizing have run.
	 */
	private static void spin(Display display) {
		while (display.readAndDispatch()) {
		}
	}

	@Test
	void toolBarsInACoolBarWrapAndShowTheirChevron() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			SCoolBar coolBar = new SCoolBar(shell, SWT.NONE);
			SCoolItem first = addToolBar(coolBar, SWT.NONE, "Call", "Chat");
			SCoolItem second = addToolBar(coolBar, SWT.DROP_DOWN, "Mute", "Hold", "Transfer", "Record");
			// 2000 pixels is wide enough to hold both items in one row.
			shell.setSize(2000, 200);
			shell.open();
			spin(display);

			// both items fit in one row, side by side; the toolbar sits right of its gripper
			assertEquals(2, coolBar.getItems().length);
			Rectangle a = first.getBounds(), b = second.getBounds();
			assertEquals(a.y, b.y);
			assertEquals(a.x + a.width, b.x);
			assertTrue(first.getControl().getBounds().x > a.x);

			// too narrow for both: the second item moves to a row of its own
			int width = first.getPreferredSize().x + second.getPreferredSize().x / 2;
			coolBar.setSize(width, 200);
			spin(display);
			b = second.getBounds();
			assertEquals(0, b.x);
			assertTrue(b.y >= a.height);
			// Alone in its row, the second item stretches over the whole cool bar width.
			assertEquals(width, b.width);
			// the second item now is narrower than it wants: its chevron shows its tooltip
			assertNotNull(second.chevron);
			assertTrue(second.chevron.getVisible());
			assertEquals(coolBar.getItemChevronToolTipText(), second.chevron.getItem(0).getToolTipText());

			// Disposing an item removes it from the cool bar's items.
			second.dispose();
			assertEquals(1, coolBar.getItemCount());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void disposingTheSelectedTabSelectsTheTabBeforeIt() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			STabFolder folder = new STabFolder(shell, SWT.NONE);
			STabItem[] tabs = new STabItem[3];
			for (int i = 0; i < tabs.length; i++) {
				tabs[i] = new STabItem(folder, SWT.NONE);
				tabs[i].setText("Shelf " + i);
				tabs[i].setControl(new Label(folder, SWT.NONE));
			}
			shell.setSize(400, 300);
			shell.open();
			// The last tab is selected after opening, so disposing it leaves no later tab to take
			// over.
			folder.setSelection(2);
			spin(display);

			Label closed = (Label) tabs[2].getControl();
			tabs[2].dispose();
			assertEquals(1, folder.getSelectionIndex());
			assertTrue(tabs[1].getControl().getVisible());
			assertFalse(closed.getVisible());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aViewFormMakesRoomForItsContent() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// The image is not owned by the shell, so it is disposed on its own in finally.
		Image picture = new Image(display, 50, 150);
		try {
			SViewForm form = new SViewForm(shell, SWT.NONE);
			form.setTitle("Contacts");
			Label content = new Label(form, SWT.NONE);
			content.setImage(picture);
			form.setContent(content);

			// Only the preferred size is checked, so the shell is never opened. The content's
			// 150-pixel-high image must fit within that height, title included.
			int height = form.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			assertTrue(height >= 150, "preferred height " + height);
		} finally {
			shell.dispose();
			picture.dispose();
		}
	}

	@Test
	void aSashFormWhoseChildrenAreAllHiddenLaysOut() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			SSashForm form = new SSashForm(shell, SWT.HORIZONTAL);
			Composite first = new Composite(form, SWT.NONE);
			Composite center = new Composite(form, SWT.NONE);
			// The first child gets SSashForm.MODE_FIRST. Hiding it and the other child afterwards
			// leaves the layout nothing to place.
			form.setMode(first, SSashForm.MODE_FIRST);
			shell.setSize(400, 300);
			shell.open();
			spin(display);

			first.setVisible(false);
			center.setVisible(false);
			form.layout(true);

			// With no child visible, getControls(true) returns none, and the layout call above has
			// already run without an exception.
			assertEquals(0, form.getControls(true).length);
		} finally {
			shell.dispose();
		}
	}
}
