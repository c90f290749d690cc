/*
 * Shows a window listing one provider's communities in a table with server, user id, startup
 * log-on, default-community columns and a logged-in icon. The constructor attaches one
 * CommunityAdapter to each community, so login and logout events rebuild the table, and close
 * detaches it. Right-clicking empty space offers to add a community. Right-clicking a row offers
 * log on, log off, edit and delete; log on, log off and delete are carried out by the shared
 * CommunitySelectionAdapter through menu-item data. After the configuration dialog closes,
 * listeners are reattached and the table is rebuilt, since the provider's list may have changed.
 * Table rebuilds are always posted to the display thread.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CommunityTable extends SimpleWindow {

	private final ICommunityProvider communityProvider;
	/**
	 * Null until createContents runs; the refresh runnable checks for that before touching it.
	 */
	private Table communityTable;
	/**
	 * A single adapter instance, so removeListener gets the same object that addListener
	 * registered.
	 */
	private final CommunityAdapter communityAdapter= new CommunityAdapter();
	
	public CommunityTable(Shell parentShell, ICommunityProvider communityProvider) {
		super(parentShell);
		this.communityProvider = communityProvider;
		
		// Communities present at construction get the listener here; those added through the
		// dialog get it when the dialog closes. close removes it from
		// whatever list the provider returns at that time.
		addCommunityListener();
	}

	private void addCommunityListener() {
		@SuppressWarnings("unchecked")
		List<? extends CommunityInternal> communities = this.communityProvider.getCommunities();
		for (CommunityInternal community : communities) {
			community.addListener(this.communityAdapter);
		}
	}

	@Override
	public boolean close() {
		removeCommunityListener();
		return super.close();
	}
	
	private void removeCommunityListener() {
		@SuppressWarnings("unchecked")
		List<? extends CommunityInternal> communities = this.communityProvider.getCommunities();
		for (CommunityInternal community : communities) {
			community.removeListener(this.communityAdapter);
		}
	}

	/**
	 * Opens 20 pixels below the hub shell, pulled left if it would run off the primary monitor.
	 * For example, with the hub at x=1000 on a 1280-wide monitor, 1000+500 exceeds 1280, so x
	 * becomes 780. A null bounds falls to the plain offset.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = ImHub.getDefault().getImHubView().getShell();
		Point initialLocation = shell.getLocation();

		Rectangle displayBounds = Display.getDefault().getPrimaryMonitor().getBounds();
		if (displayBounds != null && (initialLocation.x + getInitialSize().x) > displayBounds.width) {
			initialLocation = new Point(displayBounds.width - getInitialSize().x, initialLocation.y + 20);
		}
		else {
			initialLocation = new Point(initialLocation.x, initialLocation.y + 20);
		}
		return initialLocation;
	}
	
	protected Point getInitialSize() {
		// Fixed 500x200, a little wider than the 490 pixels the four columns take up.
		return new Point(500,200);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		shell.setImage(this.communityProvider.getIcon());
		shell.setText(this.communityProvider.getName());
	}

	protected Control createContents(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);
		
		this.communityTable = new Table(parent, SWT.SINGLE | SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_BOTH);
		this.communityTable.setLayoutData(gd);
		this.communityTable.setHeaderVisible(true);
		
		// Parallel to columnWidths and to the order of getTableItemTextValues; all three must keep
		// the same length and order.
		String[] columns = new String[] {"Server Name", "User ID", "Log On at Startup", "Default"};
		int[] columnWidths = {170,110,110,100};
		
		for (int i=0; i<columns.length; i++) {
			TableColumn col = new TableColumn(this.communityTable, SWT.NONE);
			col.setText(columns[i]);
			col.setWidth(columnWidths[i]);
		}
		
		this.communityTable.addMouseListener(new CommunityTableMouseListener());
		createMenu();
		
		// Fills rows only after the table exists, because the queued rebuild returns early while
		// communityTable is null.
		refreshCommunityList();
		
		return parent;
	}
	
	/**
	 * A null community opens the dialog with no config set, for adding a new community; otherwise
	 * the existing config is edited.
	 */
	private void openCommunityConfigurationDialog(CommunityInternal community) {
		CommunityConfigDialog configDialog = new CommunityConfigDialog();
		
		if (community != null) {
			configDialog.setCommunityConfig(community.getConfig());
		}
		
		configDialog.setCommunityProviderId(this.communityProvider.getId());
		configDialog.setShellImage(this.communityProvider.getIcon());
		configDialog.setBlockOnOpen(true);
		
		if (configDialog.open() == Window.OK ||
				configDialog.isCommunityLogoutRequired()) {
			// Logs out only when the dialog asks for it and an existing community is logged in; a
			// new community has nothing to log out.
			if (configDialog.isCommunityLogoutRequired()) {
				if (community != null && community.isLoggedIn()) {
					community.logout();
				}				
			}
		}
		
		// Removing and then re-adding makes the listened set match the provider's current list,
		// picking up communities the dialog just created.
		removeCommunityListener();
		addCommunityListener();
		refreshCommunityList();
	}
	
	private class CommunityTableMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			if (SwtUtils.rightClick(e)) {
				// getItem returns null when the click is not on a row, which selects the
				// add-community menu instead of the per-row menu.
				TableItem selectedItem = communityTable.getItem(new Point(e.x, e.y));
				if(selectedItem == null) {
					Menu popupMenu = new Menu(getShell(), SWT.POP_UP);
					disposeOnHide(popupMenu);
					MenuItem addCommunityMenuItem = new MenuItem(popupMenu, SWT.NONE);
					addCommunityMenuItem.setText("Add New CommunityInternal");
					addCommunityMenuItem.setAccelerator('a');
					addCommunityMenuItem.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							openCommunityConfigurationDialog(null);
						}						
					});
					popupMenu.setVisible(true);
				} else {
					// Each row's data is the community set by refreshCommunityList; a row without
					// one gets no menu.
					final CommunityInternal community = (CommunityInternal) selectedItem.getData();
					if (community == null) {						
						return;
					}
					
					// Created the menu
					final CommunitySelectionAdapter sa = CommunitySelectionAdapter.getInstance();
					Menu pumtc = new Menu(getShell(), SWT.POP_UP);
					disposeOnHide(pumtc);
					MenuItem pumtcomials = new MenuItem(pumtc, SWT.NONE);
					pumtcomials.setText("Log On");
					pumtcomials.setAccelerator('l');
					pumtcomials.setData(CommunitySelectionAdapter.COMMUNITY, community);
					pumtcomials.setData(CommunitySelectionAdapter.ACTION,
							CommunitySelectionAdapter.ACTION_LOGIN);
					// Log On is enabled only when the community is neither logged in nor in the
					// middle of logging in.
					pumtcomials.setEnabled(!community.isLoggedIn() && !community.isLoggingIn());
					pumtcomials.addSelectionListener(sa);				
					
					MenuItem pumtcomialso = new MenuItem(pumtc, SWT.NONE);
					pumtcomialso.setText("Log Off");
					pumtcomialso.setAccelerator('o');
					pumtcomialso.setEnabled(community.isLoggedIn());
					pumtcomialso.setData(CommunitySelectionAdapter.COMMUNITY, community);
					pumtcomialso.setData(CommunitySelectionAdapter.ACTION,
							CommunitySelectionAdapter.ACTION_LOGOUT);
					pumtcomialso.addSelectionListener(sa);
					
					new MenuItem(pumtc, SWT.SEPARATOR);
					
					MenuItem pumtcomialsc = new MenuItem(pumtc, SWT.NONE);
					pumtcomialsc.setText("Edit CommunityInternal");
					pumtcomialsc.setAccelerator('e');
					// Edit uses its own listener instead of the shared adapter, so it goes through
					// this window's dialog method and its listener and table refresh.
					pumtcomialsc.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							openCommunityConfigurationDialog(community);
						}
					});
					
					MenuItem pumtcomials6 = new MenuItem(pumtc, SWT.NONE);
					pumtcomials6.setText("Delete CommunityInternal");
					pumtcomials6.setAccelerator('d');
					pumtcomials6.setData(CommunitySelectionAdapter.COMMUNITY, community);
					pumtcomials6.setData(CommunitySelectionAdapter.ACTION,
							CommunitySelectionAdapter.ACTION_DELETE_COMMUNITY);
					// The default community cannot be deleted from here, so its Delete item is
					// disabled.
					pumtcomials6.setEnabled(
							!CommunityUtil.isDefaultCommunity(community.getId()));
					pumtcomials6.addSelectionListener(sa);
					// The second listener rebuilds the table; refreshCommunityList queues the
					// rebuild, so it runs after the shared adapter's confirm-and-delete for this
					// event has finished.
					pumtcomials6.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							refreshCommunityList();
						}
					});
					
					pumtc.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Defers disposal so the hidden menu's selected item can still deliver its selection event
	 * first.
	 */
	private void disposeOnHide(final Menu menu) {
		menu.addMenuListener(new MenuAdapter() {
			public void menuHidden(MenuEvent e) {
				menu.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!menu.isDisposed()) {
							menu.dispose();
						}
					}
				});
			}
		});
	}
	
	private void createMenu() {
		// Installs a menu bar with a single Actions cascade whose only entry adds a new community.
		Menu mainMenu = new Menu(getShell(), SWT.BAR);
		Menu popupMenu = null;
		MenuItem popupItem = null;
		
		//Add the Actions menu
		getShell().setMenuBar(mainMenu);
		popupItem = new MenuItem(mainMenu, SWT.CASCADE);
		popupItem.setText("&Actions");
		
		popupMenu = new Menu(popupItem);
		
		popupItem.setMenu(popupMenu);
		
		MenuItem addNewCommunityItem = new MenuItem(popupMenu, SWT.CASCADE);
		addNewCommunityItem.setText("Add &New CommunityInternal...");
		addNewCommunityItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openCommunityConfigurationDialog(null);
			}
		});
	}
	
	/**
	 * The synchronized lock covers only posting the runnable; the rebuild itself runs on the UI
	 * thread, clears every row and recreates one per community, and a null list leaves the table
	 * empty.
	 */
	private synchronized void refreshCommunityList() {
		Display.getDefault().asyncExec(new Runnable () {
			public void run() {
				if (communityTable == null || communityTable.isDisposed()) {
					return;
				}
				
				communityTable.removeAll();
				
				@SuppressWarnings("unchecked")
				List<? extends CommunityInternal> communities = communityProvider.getCommunities();
				if (communities == null) {
					return;
				}
								
				for (CommunityInternal community : communities) {
					TableItem communityTableItem = new TableItem(communityTable, SWT.NONE);
					communityTableItem.setData(community);
					communityTableItem.setText(getTableItemTextValues(community));
					communityTableItem.setImage(getTableItemImage(community));
				}				
			}
		});
	}
	
	/**
	 * Values follow the column order; the startup column shows "true" or "false", and the default
	 * column shows "true" or stays blank.
	 */
	private String[] getTableItemTextValues(CommunityInternal community) {
		String serverName = community.getHost();
		String loginName = community.getUsername();
		boolean autoLogin = community.loginAtStartup();
		String autoLoginStr = String.valueOf(autoLogin);
		String defaultStr = CommunityUtil.isDefaultCommunity(community.getId()) ? "true" : "";		
				
		return new String[] { serverName, loginName, autoLoginStr, defaultStr };
	}
	
	/**
	 * Chooses the logged-in or logged-out icon by path through ImageCache, keyed to the ImHub
	 * plugin.
	 */
	private Image getTableItemImage(CommunityInternal community) {
		Image image = null;
		
		if (community.isLoggedIn()) {
			image = ImageCache.getImage(ImHub.getDefault(), "images/loggedin.gif");
		} else {
			image = ImageCache.getImage(ImHub.getDefault(), "images/loggedout.gif");
		}

		return image;
	}
	
	protected void saveShellPositionInformation(Shell shell) {
		// Skips saving when there is no shell or it has no children, so an empty shell does not
		// overwrite the stored geometry.
		if (shell == null || shell.getChildren().length <= 0) {
			return;
		}
		
		ImHub plugin = ImHub.getDefault();
		// Saves x, y, width and height under communityTable.* keys in the plugin preference store.
		plugin.getPreferenceStore().setValue("communityTable.xpos", shell.getLocation().x);
		plugin.getPreferenceStore().setValue("communityTable.ypos", shell.getLocation().y);
		plugin.getPreferenceStore().setValue("communityTable.width", shell.getSize().x);
		plugin.getPreferenceStore().setValue("communityTable.height", shell.getSize().y);
	}

	/**
	 * Refreshes the table only for logged-in and logged-out events; every other event is left to
	 * CommunityListenerAdapter.
	 */
	private class CommunityAdapter extends CommunityListenerAdapter {
		
		public CommunityAdapter() {
			// Empty constructor
		}

		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			switch (event.getType()) {
			case CommunityLoginEvent.TYPE_LOGGED_IN:
			case CommunityLoginEvent.TYPE_LOGGED_OUT:
				asyncRefreshCommunityList();
				break;
			}
		}

		/**
		 * The posted runnable calls refreshCommunityList, which queues the rebuild again, so the
		 * table is always touched on the UI thread whichever thread sent the event.
		 */
		private void asyncRefreshCommunityList() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					refreshCommunityList();
				}
			});
		}		
	}
}
