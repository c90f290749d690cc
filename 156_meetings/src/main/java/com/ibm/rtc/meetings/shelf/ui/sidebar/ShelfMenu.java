package com.ibm.rtc.meetings.shelf.ui.sidebar;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the sidebar view menu, the sort submenu and the server chooser, and reports choices to a
 * ShelfMenuListener.
 */
public class ShelfMenu {
	// Menu items
	public Menu theMenu = null;
	private MenuItem miMyRooms = null;
	private MenuItem miCalendar = null;
	private MenuItem miRecentRooms = null; 
	private MenuItem miSelRooms = null;
	private MenuItem miSortOrders = null;
	private Menu menuSortOrders = null;
	private MenuItem miSOName = null;
	private MenuItem miSOActive = null;
	private MenuItem miSOLast = null;

	/**
	 * Feed codes used here: 4 my rooms, 2 calendar, 7 recent rooms, 5 selected rooms.
	 */
	private int lastFeed = 0; // currently selected feed
	/**
	 * Always starts at 0, ordering by name, whatever sort was last used.
	 */
	private int lastSort = 0;
	
	private ShelfMenuListener menuListener = null;
	
	private MenuItem miServerSep = null;
	private MenuItem miCurrentServer = null;
	private Menu menuAllServers = null;
	private HashMap<String, MenuItem> menuItemsByServerName = null;
		
	/*@note constructor
	 *@postcond gets the initial shelf view, creates and adds menu listener 
	*/
	public ShelfMenu(Decorations parent,int style)
	{
		this.theMenu = new Menu(parent,style);
			
        // If the stored value is not one of the four feed codes, no view item is checked when the
        // menu opens.
        this.lastFeed = MeetingsPlugin.getDefault().getPreferenceStore().getInt("meetings.initshelfview");
        
        // menu items and menu listener initialization
		createMenuItems();
		theMenu.addMenuListener(new MenuAdapter() {
			
			/*@note sets the menu items selection status depending on the last selection on the menu
			 *@precond menu selection made
			 *@postcond respective menu items selection states are updated 
			*/
			public void menuShown(MenuEvent e)
			{
				boolean enableSort = true;
				MenuItem selected = null;
				
				// The recent rooms and calendar feeds turn off the sort submenu.
				if (lastFeed == 5)
					selected = miSelRooms;
				if (lastFeed == 4)
					selected = miMyRooms;
				if (lastFeed == 7){
					enableSort = false;
					selected = miRecentRooms;
				}
				if (lastFeed == 2){
					enableSort = false;
					selected = miCalendar;
				}
				// Setting a radio item from code does not clear its siblings in SWT, so every item
				// is cleared first.
				MenuItem[] items = theMenu.getItems();
				for (int i = 0; i < items.length; i++) 
				{
					items[i].setSelection(false);
				}
				if (selected != null)
					selected.setSelection(true);
				
				// Display and enablement
				if (PolicyController.getDefault().isCloud()){
					if (miSelRooms != null)
						miSelRooms.setEnabled(false);	
				}
				
				if (miSortOrders != null){
					miSortOrders.setEnabled(enableSort);
					
					if (lastSort == 0)
						selected = miSOName;
					if (lastSort == 1)
						selected = miSOActive;
					if (lastSort == 2)
						selected = miSOLast;
					items = menuSortOrders.getItems();
					for (int i = 0; i < items.length; i++) 
					{
						items[i].setSelection(false);
					}
					if (selected != null)
						selected.setSelection(true);
				}
			}
		});
		
	}
	
	/*@note sets the listener of the menu
	 *@postcond shelfmenu listener added
	*/
	public void setShelfMenuListener(ShelfMenuListener l)
	{
		menuListener = l;
	}
	
	/*@note Enables/Disables the view and sort menu items
	 *@precond assign enabled value
	 *@postcond sets enabled value for the view and sort menu items 
	*/
	public void enableAncillaryMenuItems(boolean enabled){
		if (miMyRooms != null)
			miMyRooms.setEnabled(enabled);
		if (miCalendar != null)
			miCalendar.setEnabled(enabled);
		if (miRecentRooms != null)
			miRecentRooms.setEnabled(enabled);
		if (miSelRooms != null)
			miSelRooms.setEnabled(enabled);
		if (miSortOrders != null) {
			miSortOrders.setEnabled(enabled);
		}
	}
	
	/*@note Creates menu items and added SelectionListener to it
	 *@postcond creates and initialises menu items for shelf menu and adds selection listener to it 
	*/
	private void createMenuItems(){
		// A room limit of 0 leaves out My Rooms, Selected Rooms and the sort submenu.
		if (PolicyController.getDefault().getMaxNumberOfRooms() != 0){
			miMyRooms = new MenuItem(theMenu, SWT.RADIO);
			miMyRooms.setText(Messages.menuViewMyRooms);
			miMyRooms.addSelectionListener(new SelectionAdapter() {
	
				public void widgetSelected(SelectionEvent e) {
					if (e.getSource() instanceof MenuItem) {
						MenuItem src = (MenuItem) e.getSource();
						// SWT sends a selection event to the radio item being unchecked as well as
						// to the one being checked. Only the newly checked item may switch the
						// feed.
						if (src.getSelection()){
							lastFeed = 4;
							// Room feeds pass true for checkMeetingDate, while the calendar and
							// recent feeds pass false.
							menuListener.displayFeed(lastFeed, true);
						}
					}
				}
			});
		}
		else
			miMyRooms = null; 
		
		if (PolicyController.getDefault().getAllowScheduledMeetingsView()){
			miCalendar = new MenuItem(theMenu, SWT.RADIO);
			miCalendar.setText(Messages.menuViewMyMeetings);
			miCalendar.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					if (e.getSource() instanceof MenuItem) {
						MenuItem src = (MenuItem) e.getSource();
						if (src.getSelection()){
							lastFeed = 2;
							menuListener.displayFeed(lastFeed, false);
						}	
					}
				}
			});
		}
		else
			miCalendar = null; 
		
		miRecentRooms = new MenuItem(theMenu, SWT.RADIO);
		miRecentRooms.setText(Messages.menuViewRecentRooms);
		miRecentRooms.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() instanceof MenuItem) {
					MenuItem src = (MenuItem) e.getSource();
					if (src.getSelection()){
						lastFeed = 7;
						menuListener.displayFeed(lastFeed, false);
					}	
				}
			}
		});
		
		// Under the cloud policy neither Selected Rooms nor the sort submenu is created, so those
		// fields stay null. Every later use checks for null.
		if (PolicyController.getDefault().getMaxNumberOfRooms() != 0){
			if (!PolicyController.getDefault().isCloud()){
				miSelRooms = new MenuItem(theMenu, SWT.RADIO);
				miSelRooms.setText(Messages.menuViewSelRooms);
				miSelRooms.addSelectionListener(new SelectionAdapter() {
					
					public void widgetSelected(SelectionEvent e) {
						if (e.getSource() instanceof MenuItem) {
							MenuItem src = (MenuItem) e.getSource();
							if (src.getSelection()){
								lastFeed = 5;
								menuListener.displayFeed(lastFeed, true);
							}	
						}
					}
				});
			}
		}
		else
			miSelRooms = null; 
		
		if (PolicyController.getDefault().getMaxNumberOfRooms() != 0){
			if (!PolicyController.getDefault().isCloud()){
				// new Menu item for Sort Submenu
				new MenuItem(theMenu, SWT.SEPARATOR);
				miSortOrders = new MenuItem(theMenu, SWT.CASCADE);
				miSortOrders.setText(Messages.menuSortOrders);
				menuSortOrders = new Menu(theMenu.getShell(), SWT.DROP_DOWN);
				miSortOrders.setMenu(menuSortOrders);
				
				// MenuItem for SortName
				miSOName = new MenuItem(menuSortOrders, SWT.RADIO);
				miSOName.setText(Messages.menuSortByName);
				miSOName.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (e.getSource() instanceof MenuItem) {
							MenuItem src = (MenuItem) e.getSource();
							if (src.getSelection()){
								// The values 0, 1 and 2 must stay in step with the checks in
								// menuShown and with MeetingRoomSort.
								lastSort = 0;
								menuListener.displaySort(lastSort);
							}	
						}
					}
				});
				
				miSOActive = new MenuItem(menuSortOrders, SWT.RADIO);
				miSOActive.setText(Messages.MenuSortActiveParticipants);
				miSOActive.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (e.getSource() instanceof MenuItem) {
							MenuItem src = (MenuItem) e.getSource();
							if (src.getSelection()){
								lastSort = 1;
								menuListener.displaySort(lastSort);
							}	
						}
					}
				});
				
				miSOLast = new MenuItem(menuSortOrders, SWT.RADIO);
				miSOLast.setText(Messages.menuSortLastAccessed);
				miSOLast.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (e.getSource() instanceof MenuItem) {
							MenuItem src = (MenuItem) e.getSource();
							if (src.getSelection()){
								lastSort = 2;
								menuListener.displaySort(lastSort);
							}	
						}
					}
				});
			}
		}
		else {
			miSortOrders = null;
			menuSortOrders = null;
			miSOName = null;
			miSOActive = null;
			miSOLast = null;
		}
		createAvailableServersMenu();
	}

	
	/*@note Create ListMenuItem for servers configuration and add selection listener to it
	 *@postcond server list menu items updated into server configuration menu items and add selection listener to it
	*/
	public void createAvailableServersMenu() {
		// This method can run again after setup, so the old server items are disposed first.
		// Otherwise the separator and submenu would be added twice.
		if (miServerSep != null) {
			miServerSep.dispose();
			miServerSep = null;
		}
		if (menuAllServers != null) {
			menuAllServers.dispose();
			menuAllServers = null;
		}
		if (miCurrentServer != null) {
			miCurrentServer.dispose();
			miCurrentServer = null;
		}
		menuItemsByServerName = null;

		Map<String, MeetingServerConfig> serverCommunities = PreferencesUtil.getServerCommunities();
		// The server chooser appears only when more than one server community is configured.
		if (serverCommunities.size() > 1) {
			// creates ListMenuItem for servers configuration
			miServerSep = new MenuItem(theMenu, SWT.SEPARATOR);
			miCurrentServer = new MenuItem(theMenu, SWT.CASCADE);
			MeetingServerConfig currentServer = null;
			MeetingServerConfig lastActiveServerConfig = PreferencesUtil.getLastActiveServerConfig();
			// Falls back to the server id saved under the LastActiveServer preference.
			if (lastActiveServerConfig == null) {
				String lastServerName = MeetingsPlugin.getDefault().getPreferenceStore()
						.getString("LastActiveServer");
				currentServer = PreferencesUtil.getServerById(lastServerName);
			} else
				currentServer = lastActiveServerConfig;

			if (currentServer == null)
				return;

			miCurrentServer.setText(NLS.bind(Messages.menuViewMeetingsOnServer, currentServer.getHostName()));
			menuAllServers = new Menu(theMenu.getShell(), SWT.DROP_DOWN);
			miCurrentServer.setMenu(menuAllServers);

			MenuItem[] items;
			items = new MenuItem[serverCommunities.size()];
			int i = 0;
			menuItemsByServerName = new HashMap<String, MenuItem>();
			Set<String> communities = serverCommunities.keySet();
			for (String community : communities) {
				MeetingServerConfig config = serverCommunities.get(community);
				items[i] = new MenuItem(menuAllServers, SWT.RADIO);
				items[i].setText(config.getHostName());
				items[i].setData(config);
				items[i].addSelectionListener(new SelectServer(config));
				// selectMenuItem looks items up by the active config's meeting server id. These
				// map keys must therefore match that id.
				menuItemsByServerName.put(community, items[i]);
				i++;

			}

			menuAllServers.addMenuListener(new MenuAdapter() {
				public void menuShown(MenuEvent e) {
					MeetingServerConfig activeConfig = PreferencesUtil.getLastActiveServerConfig();
					String currentserverid = activeConfig != null ? activeConfig.getMeetingServerId() : null;
					MenuItem[] items = menuAllServers.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].setSelection(false);
						MeetingServerConfig config = (MeetingServerConfig) items[i].getData();
						// A server can only be picked while its community is logged in.
						items[i].setEnabled(ShelfUtils.isServerCommunityLoggedIn(config.getMeetingServerId()));
					}
					selectMenuItem(currentserverid);
				}
			});

		}
	}
	
	/*@note Disposing of ShelfMenu
	 *@postcond theMenu get disposed
	*/
	public void dispose() {
		if (theMenu != null) {
			theMenu.dispose();
			theMenu = null;
		}
	}
	
	/*@note getMenu object
	 *@postcond returns theMenu value
	*/
	public Menu getMenu() {
		return theMenu;
	}
	
	/*@note Set MenuItem Name
	 *@postcond sets miCurrentServer value to name
	*/
	public void setCurrentServerMenuItemText(String name) {
		if (miCurrentServer != null)
			miCurrentServer.setText(name);
	}
	
	/*@note Select Menu Item 
	 *@postcond sets state as selected to that menu items which have data(servername) as args
	*/
	public void selectMenuItem(String serverName) {
		// Does nothing for a null or empty name, or when no server submenu was built.
		if (serverName != null && !serverName.equals("") && menuItemsByServerName != null) {
			MenuItem item = menuItemsByServerName.get(serverName);
			if (item != null)
				item.setSelection(true);
		}
	}
		
	class SelectServer extends SelectionAdapter {
		
		protected MeetingServerConfig config = null;

		/**
		 * Constructor for SelectServer
		 */
		
		public SelectServer(MeetingServerConfig config){
			this.config = config;
		}
		
		/*@note Loads meetings from the selected server
		 *@postcond loads from the server unless it is the one shown in miCurrentServer
		*/
		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() instanceof MenuItem) {
				MenuItem src = (MenuItem) e.getSource();
				if (src.getSelection()){
					 String menuPrefix = NLS.bind(Messages.menuViewMeetingsOnServer, config.getHostName());
					 // The current server is found by comparing labels. Any text set through
					 // setCurrentServerMenuItemText must use this same format, or choosing the
					 // current server reloads it.
					 if (menuPrefix.equals(miCurrentServer.getText()))
						 return;// clicked on the currently-selected menu item, nothing to do
					menuListener.loadFromServer(config, false);
				}	
			}
		}
	}
	
}
