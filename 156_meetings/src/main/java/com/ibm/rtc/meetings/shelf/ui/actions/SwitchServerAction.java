/*
 * Drop-down action that names the active meeting server and lets the user switch to another
 * configured server. It is visible and enabled only while the MeetingsShelf exists and at least
 * two server configurations are stored. setName builds the label from the last active server.
 * ServerMenuCreator rebuilds a sub-menu with one radio item per server community, and choosing an
 * item asks the shelf to load from that server. The shared menu, menuItemsByServerName and
 * currentText fields connect these steps.
 */
package com.ibm.rtc.meetings.shelf.ui.actions;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * a switch server action
 *
 */
public class SwitchServerAction extends AbstractMeetingShelfAction implements IMenuListener {

	/**
	 * Holds the label from the last setName call, or null while the action is hidden. SelectServer
	 * compares against it to recognise the current server.
	 */
	private String currentText = null;
	boolean isVisible = false;

	private IMenuCreator menuCreator = null;
	private Menu menu = null;
	/**
	 * Maps each community key to its radio item. It stays null until updateMenu runs and is reset
	 * to null whenever getMenu rebuilds the menu.
	 */
	private HashMap<String, MenuItem> menuItemsByServerName = null;
	
	/**
	 * Create a switch server action
	 */
	public SwitchServerAction() {
		super("", Action.AS_DROP_DOWN_MENU); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#getText()
	 */
	public String getText() {
		// The label is refreshed from the last active server only while the action is visible;
		// otherwise null is returned as the text.
		if (isVisible()) {
			setName();
		} else {
			currentText = null;
		}
		
		return currentText;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.shelf.ui.actions.AbstractMeetingShelfAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		// The action is enabled exactly when it is visible, so the login flag kept by
		// shelfLoggedIn is not consulted.
		return isVisible();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.shelf.ui.actions.AbstractMeetingShelfAction#isVisible()
	 */
	@Override
	public boolean isVisible() {
		// The base check runs first on every call, so the action registers with the shelf even
		// with fewer than two servers. For example, a single stored config gives false here even
		// though the shelf exists.
		boolean superVisible = super.isVisible();
		if (PreferencesUtil.getMeetingServerConfigCount() >= 2) {
			isVisible = true;
		} else {
			isVisible = false;
		}
		
		if (isVisible && superVisible) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// Drops the cached sub-menu so that the next getMenu call builds a new one.
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}	
	
	@Override
	public IMenuCreator getMenuCreator() {		
		if (menuCreator == null) {
			menuCreator = new ServerMenuCreator();
		}
		return menuCreator;
	}

	private class ServerMenuCreator implements IMenuCreator {

		@Override
		public void dispose() {

		}

		@Override
		public Menu getMenu(Control parent) {
			return null;
		}

		@Override
		public Menu getMenu(Menu parent) {
			
			//rebuild the items and the name every time the parent menu is shown
			parent.addMenuListener(new MenuAdapter() {
				public void menuShown(MenuEvent arg0) {
					updateMenu();
					setName();
				}
			});
			
			if (menu != null) {
				menu.dispose();
				menu = null;
			}
			
			// Cleared before the rebuild, so selectMenuItem does nothing until updateMenu fills
			// the map again.
			menuItemsByServerName = null;
			
			Map<String, MeetingServerConfig> configs = PreferencesUtil.getServerCommunities();
			
			// With zero or one community, no sub-menu is made and null is returned.
			if (configs.size() > 1) {
				menu = new Menu(parent);
				populateMenu();
			}
			
			return menu;
		}
		
	}

	private void setName() {
		MeetingServerConfig lastActive = null;
		// The in-memory last active config is used first; only when it is null is the server
		// looked up by the id saved under the LastActiveServer preference.
		if (PreferencesUtil.getLastActiveServerConfig() == null) {
			lastActive = PreferencesUtil.getServerById(MeetingsPlugin.getDefault().getPreferenceStore().getString("LastActiveServer")); //$NON-NLS-1$
		} else {
			lastActive = PreferencesUtil.getLastActiveServerConfig();
		}
		
		if (lastActive == null) {
			// When neither source finds a server, currentText and the action text keep their
			// earlier values.
			return; //nothing to do
		}
		
		currentText = NLS.bind(Messages.menuViewMeetingsOnServer, lastActive.getHostName());
		setText(currentText);
	}
	
	private void populateMenu() {
		setName();
		updateMenu();
		
		//update selection and enabled state of the items every time the menu is shown
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				MeetingServerConfig c = PreferencesUtil.getLastActiveServerConfig();
				String lastActiveHostId = c == null ? null : c.getMeetingServerId();
				MenuItem[] items = menu.getItems();
				// Each item is cleared and then enabled only if its server community is logged in.
				// After that, the last active server's item is selected again by its id.
				for (int i = 0; i < items.length; i++) {
					items[i].setSelection(false);
					
					MeetingServerConfig config = (MeetingServerConfig)items[i].getData();
					items[i].setEnabled(ShelfUtils.isServerCommunityLoggedIn(config.getMeetingServerId()));
				}
				selectMenuItem(lastActiveHostId);
			}
		});
	}

	private void updateMenu() {
		if (!menu.isDisposed()) {
			
			//erase existing items
			MenuItem[] items = menu.getItems();
			for (MenuItem item : items) {
				item.dispose();
			}
			
			//now re-make the menu items
			Map<String, MeetingServerConfig> hostsConfig = PreferencesUtil.getServerCommunities();
			items = new MenuItem[hostsConfig.size()];
			menuItemsByServerName = new HashMap<String, MenuItem>();
			
			int i = 0;
			for (String key : hostsConfig.keySet()) {
				MeetingServerConfig config = hostsConfig.get(key);
				items[i] = new MenuItem(menu, SWT.RADIO);
				items[i].setText(config.getHostName());
				items[i].setData(config);
				items[i].addSelectionListener(new SelectServer(config));
				// Items are keyed by the community map key, and selectMenuItem later looks that
				// key up using a server id.
				menuItemsByServerName.put(key, items[i]);
				i++;
			}
		}
	}
	
	

	public void selectMenuItem(String serverName) {
		// Null or empty names, unknown names, or a call made before the item map exists leave
		// every item unchanged.
		if (serverName != null && !serverName.equals("") && menuItemsByServerName != null) { //$NON-NLS-1$
			MenuItem item = menuItemsByServerName.get(serverName);
			if (item != null) {
				item.setSelection(true);
			}
		}
	}


	private class SelectServer extends SelectionAdapter {
		protected MeetingServerConfig config = null;
		
		/**
		 * create a selection adapter for a given server
		 * 
		 * @param config server configuration
		 */
		public SelectServer(MeetingServerConfig config) {
			this.config = config;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			// SWT radio items also fire a selection event when they lose their selection, so only
			// the item that became selected continues.
			if (!(e.getSource() instanceof MenuItem) || !(((MenuItem)e.getSource()).getSelection())) {
				return;
			}

			// If the label this server would produce equals the current label, the server is
			// already active and no reload happens.
			if (NLS.bind(Messages.menuViewMeetingsOnServer, config.getHostName()).equals(currentText))
			{ //already on this server - do nothing
				return;
			}
			
			MeetingsShelf.getInstance().loadFromServer(config);
		}
	}
}
