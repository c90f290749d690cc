/*
 * Builds a menu owned by one StyledText in which each push item forwards to the field's own cut,
 * copy, paste or selectAll call. The menu is created as a child of the field, so SWT disposes it
 * along with the field even if dispose is never called.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Context menu with cut, copy, paste and select all for a text field. The caller sets it on the
 * field with setMenu(getMenu()); the items are enabled each time the menu opens, from the field's
 * selection and editability.
 */
public class EditMenu {

	private final StyledText text;
	private final Menu menu;

	public EditMenu(StyledText text) {
		this.text = text;
		menu = new Menu(text);
		// Cut, copy and paste are final so that the menuShown listener below can reach them and
		// set their enablement.
		final MenuItem cut = new MenuItem(menu, SWT.PUSH);
		cut.setText(Messages.editMenu_cut);
		cut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditMenu.this.text.cut();
			}
		});
		final MenuItem copy = new MenuItem(menu, SWT.PUSH);
		copy.setText(Messages.editMenu_copy);
		copy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditMenu.this.text.copy();
			}
		});
		final MenuItem paste = new MenuItem(menu, SWT.PUSH);
		paste.setText(Messages.editMenu_paste);
		paste.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditMenu.this.text.paste();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);
		// Select all is not touched by the menuShown listener, so it stays enabled even in an
		// empty or read-only field.
		MenuItem selectAll = new MenuItem(menu, SWT.PUSH);
		selectAll.setText(Messages.editMenu_selectAll);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditMenu.this.text.selectAll();
			}
		});
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// Cut needs a selection in an editable field. Copy needs only a selection, and
				// paste only editability. In a read-only field with a selection, only copy and
				// select all are enabled.
				boolean selected = EditMenu.this.text.getSelectionCount() > 0;
				boolean editable = EditMenu.this.text.getEditable();
				cut.setEnabled(selected && editable);
				copy.setEnabled(selected);
				paste.setEnabled(editable);
			}
		});
	}

	public Menu getMenu() {
		return menu;
	}

	public boolean isDisposed() {
		return menu.isDisposed();
	}

	public void dispose() {
		// The check makes a second call, or a call after the field has already disposed the menu,
		// do nothing.
		if (!menu.isDisposed()) {
			menu.dispose();
		}
	}
}
