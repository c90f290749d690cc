/*
 * A drop-down action whose menu has two radio items that ask the owning FileViewer to sort its
 * table, passing "sort_by_filename" or "sort_by_postedtime". A fresh menu is built on each request
 * after the previous one is disposed. Each time the menu is shown, the radio ticks are reset from
 * the viewer's current sort identifier.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FileSortAction extends ChatWindowAction {

	FileViewer parent = null;
	IMenuCreator _menuCreator;
	
	/**
	 * Keeps only the menu it built last, so a call to dispose frees at most one menu.
	 */
	class MenuCreator implements IMenuCreator {

		private Menu _menu;

		@Override
		public void dispose() {
			if (_menu != null && !_menu.isDisposed()) {
				_menu.dispose();
			}
			_menu = null;
		}

		@Override
		public Menu getMenu(Control parent) {
			// Disposes any earlier menu first so this creator never holds more than one live menu.
			dispose();
			Menu menu = new Menu(parent);
			buildMenu(menu);
			_menu = menu;
			return menu;
		}

		@Override
		public Menu getMenu(Menu parent) {
			dispose();
			Menu menu = new Menu(parent);
			buildMenu(menu);
			_menu = menu;
			return menu;
		}

		private void buildMenu(Menu menu) {
			final MenuItem byFilename = new MenuItem(menu, SWT.RADIO);
			byFilename.setText(Messages.SortByFilenameMenuItem);
			byFilename.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Send the message to sort the TableView
					if (e.widget instanceof MenuItem) {
						parent.sortTableView("sort_by_filename");
					}
				}
			});

			final MenuItem byPostedTime = new MenuItem(menu, SWT.RADIO);
			byPostedTime.setText(Messages.SortByPostedTimeMenuItem);
			byPostedTime.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Send the message to sort the TableView
					if (e.widget instanceof MenuItem) {
						parent.sortTableView("sort_by_postedtime");
					}
				}
			});

			// This will ensure the radio buttons will be correctly set each time the menu is opened
			menu.addMenuListener(new MenuAdapter() {
				public void menuShown(MenuEvent e) {
					// Both ticks are cleared first, so an identifier other than the two known ones
					// leaves neither item checked.
					byFilename.setSelection(false);
					byPostedTime.setSelection(false);
					
					String sort = parent.getTableSortedIdentifier();
					if ("sort_by_filename".equals(sort)) {
						byFilename.setSelection(true);
						return;
					}
					if ("sort_by_postedtime".equals(sort)) {
						byPostedTime.setSelection(true);
						return;
					}
				}
			});
		}
	}

	public FileSortAction(FileViewer parent) {
		// AS_DROP_DOWN_MENU makes JFace ask getMenuCreator for the menu.
		super(IAction.AS_DROP_DOWN_MENU);
		this.parent = parent;
		this._menuCreator = new MenuCreator();
	}

	@Override
	public String getText() {
		return Messages.SortMenu;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public IMenuCreator getMenuCreator() {
		// Returns the single creator made in the constructor.
		return _menuCreator;
	}

}
