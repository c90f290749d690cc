/*
 * Builds drop-down menus for one fixed status. getMenu(Control) makes a temporary shell drop-down
 * only to pass it to getMenu(Menu), disposes that temporary menu, and keeps the returned menu in
 * controlMenu so the next call or dispose() can release it. No items are built up front: a
 * MenuListener clears and refills the menu each time it is shown, so the listed collective status
 * messages and the enablement reflect the state at that moment. Each message item sets the global
 * status with its message, and the items are followed by a separator, an edit-status-message item
 * that posts a message event, and an item that opens the privacy preference page.
 */
package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates the menu listing the collective status messages of a status,
 * followed by items to edit the status message and the privacy lists.
 */
public class ChangeStatusMenuCreator implements IMenuCreator {

	/**
	 * Used both to look up the collective messages and as the status set by every item; fixed for
	 * the life of this creator.
	 */
	private final String status;

	/**
	 * Holds only the menu from the last getMenu(Control) call and is null after dispose(); menus
	 * created through getMenu(Menu) alone are not tracked.
	 */
	private Menu controlMenu;

	public ChangeStatusMenuCreator(String status) {
		this.status = status;
	}

	/**
	 * disposes the menu last created for a control
	 */
	public void dispose() {
		// Skips a menu that is already disposed, for instance one released along with its shell.
		if (controlMenu != null && !controlMenu.isDisposed()) {
			controlMenu.dispose();
		}
		controlMenu = null;
	}

	public Menu getMenu(Control parent) {
		// Releasing the previous menu first means this creator holds at most one menu from this
		// method at a time.
		dispose();
		Menu menu = new Menu(parent.getShell(), SWT.DROP_DOWN);
		controlMenu = getMenu(menu);
		menu.dispose();
		return controlMenu;
	}

	public Menu getMenu(Menu parent) {
		final Menu menu = new Menu(parent);
		// rebuild the items each time the menu is shown
		menu.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent e) {
				// dispose of all the old menu items
				MenuItem[] items = menu.getItems();
				// Every old item is disposed before refilling, so showing the menu twice does not
				// duplicate entries.
				for (int i = 0; (null != items) && (i < items.length); i++) {
					items[i].dispose();
				}

				// fill the menu with all the possible status
				fillMenu(menu);
			}

			public void menuHidden(MenuEvent e) {
			}
		});
		return menu;
	}

	protected void fillMenu(final Menu menu) {
		// The message items come first. A status with no collective messages adds none, so the
		// menu then starts with the separator.
		createStatusItems(menu, CommunityUtil.getCollectiveStatusMessages(status), status);

		new MenuItem(menu, SWT.SEPARATOR);
		// edit message of new status
		MenuItem statusMsgItem = new MenuItem(menu, SWT.CASCADE);
		statusMsgItem
				.setText(com.ibm.collaboration.realtime.application.strings.Messages.editStatusMessage);
		// The login state is read at fill time, which happens on every show, so the enablement
		// follows the current login state.
		statusMsgItem.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
		
		statusMsgItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The captured status, not any chosen message, becomes the target of the edit
				// request.
				openEditStatusDialog(menu.getShell(), status);
			}
		});
		
		MenuItem editPrivacyLists = new MenuItem(menu, SWT.NORMAL);
		editPrivacyLists.setText(com.ibm.collaboration.realtime.application.strings.Messages.privacyLists);
		editPrivacyLists.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.privacy.PrivacyPreferencePage");
			}
		});
	}
	
	private void openEditStatusDialog(final Shell shell, final String targetStatus) {
		// No dialog is opened here; the request goes out as a message event carrying the login
		// bundle's symbolic name as source and the status as targetStatus, for whichever handler
		// processes it.
		MessageEvent me = new MessageEvent(LoginConstants.GlobalEditStatusMsg);
		me.setSourceID(LoginActivator.getDefault().getBundle().getSymbolicName());
		me.setProperty("targetStatus", targetStatus);
		MessageProcessor.getInstance().postMessageEvent(me);
	}

	protected void createStatusItems(Menu menu, String[] statusMsgs,
			final String rtcStatus) {
		// One item per message, in array order: two messages give two items above the separator.
		for (int i = 0; i < statusMsgs.length; i++) {
			MenuItem statusItem = new MenuItem(menu, SWT.NONE);
			// A fresh final copy on each pass lets each listener keep its own message rather than
			// the last one in the loop.
			final String msg = statusMsgs[i];
			statusItem.setText(msg);
			statusItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					CommunityUtil.setGlobalStatus(rtcStatus, msg);
				}
			});
		}
	}
}
