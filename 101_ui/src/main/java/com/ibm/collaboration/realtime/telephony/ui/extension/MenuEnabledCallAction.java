package com.ibm.collaboration.realtime.telephony.ui.extension;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * A call action that opens a drop-down menu when run: the subclass fills the menu each time it
 * opens, and the menu shows below the parent control (or the action's tool item).
 */
public abstract class MenuEnabledCallAction extends CallAction {

	private Control _parentControl;

	private Menu _menu;

	public void setParentControl(Control parentControl) {
		_parentControl = parentControl;
	}

	/**
	 * Fills the menu that is about to open.
	 */
	public abstract void addMenuItems(Menu menu);

	public void run() {
		Shell shell = _parentControl != null ? _parentControl.getShell() : getControlShell();
		if (shell == null) {
			return;
		}
		if (_menu != null && !_menu.isDisposed()) {
			_menu.dispose();
		}
		Menu menu = new Menu(shell);
		_menu = menu;
		addMenuItems(menu);
		Point location = null;
		if (_parentControl != null) {
			location = _parentControl.toDisplay(0, _parentControl.getBounds().height);
		} else {
			Rectangle bounds = getToolItemBounds();
			if (bounds != null) {
				location = new Point(bounds.x, bounds.y + bounds.height);
			}
		}
		if (location != null) {
			menu.setLocation(location);
		}
		menu.setVisible(true);
	}
}
