/*
 * Shows a pop-up menu of actions below a tool item when it is selected. The constructor creates an
 * empty menu on the item's shell, add appends an entry that runs its Action, and widgetSelected
 * places and opens the menu.
 */
package com.ibm.esupport.media.util;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class DropdownSelectionListener extends SelectionAdapter {
	private Menu menu;

	public DropdownSelectionListener(ToolItem item) {
		menu = new Menu(item.getParent().getShell());
	}

	public void add(Action action) {
		final Action selAction = action;
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText(action.getText());
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				selAction.run();
			}
		});
	}

	public void widgetSelected(SelectionEvent event) {
		ToolItem item = (ToolItem) event.widget;
		Rectangle rect = item.getBounds();
		// Menu locations use display coordinates, so the item's corner is converted from toolbar
		// coordinates, then shifted down by its height.
		Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
		menu.setLocation(pt.x, pt.y + rect.height);
		menu.setVisible(true);
	}
}
