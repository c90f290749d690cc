/*
 * Builds a flat tool bar inside its own FormLayout composite, and its Refresh, New Room, Invite
 * and View items pass clicks on to the MeetingsShelf. If the showServerToolbar preference is set
 * at construction, an extra drop-down item shows the current server's host name. That name is
 * fitted to the free width on every resize and on every meeting server listener event, and the
 * item's popup menu switches servers. The full host name is kept as widget data under "fullName",
 * so shortening the shown text never loses it. Which items are enabled depends on the user's room
 * count, the policy's room limit and the number of configured servers.
 */
package com.ibm.rtc.meetings.shelf.ui.sidebar;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.servers.IMeetingServerListener;
import com.ibm.rtc.meetings.servers.MeetingServersMgr;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.ui.MeetingsShelf;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ShelfToolbar {
	
	private Composite	outerComposite	= null;
	private SToolBar	toolbar;
	private SToolItem	tiRefresh;
	private SToolItem	tiCreateRoom;
	private SToolItem	tiInviteContacts;
	private SToolItem	tiView;
	/**
	 * Created only when shouldShowServerField is true and null otherwise, so every path that
	 * touches it is guarded by that flag or only runs when the flag was set.
	 */
	private SToolItem	inlineServerName;
	private MeetingsShelf meetingsShelf	= null;
	/**
	 * Read once in the constructor, so a later preference change neither adds nor removes the
	 * server item.
	 */
	private boolean shouldShowServerField = false;
	private static Logger logger = Logger.getLogger(ShelfToolbar.class.getName());

	public ShelfToolbar(MeetingsShelf meetingsShelf, Composite parentComposite) {
		shouldShowServerField = MeetingsPlugin.getDefault().getPrefAsBoolean("showServerToolbar");
		this.meetingsShelf = meetingsShelf;
		
		outerComposite = new Composite(parentComposite, SWT.NONE);
		FormLayout flayout = new FormLayout();
		outerComposite.setLayout(flayout);
	
		// toolbar with Refresh, New Room, Invite and View items
		int tbstyle = SWT.FLAT;
		toolbar = new SToolBar(outerComposite, tbstyle);
		// The toolbar is attached to all four edges of the outer composite and fills it.
		setToolbarLayouts();

		tiRefresh = new SToolItem(toolbar, SWT.PUSH);
		tiRefresh.setImage(MeetingsPlugin.getDefault().getImage("ST9_shelf_refresh.png"));
		tiRefresh.setDisabledImage(MeetingsPlugin.getDefault().getImage("Refresh_16x16_d.png"));
		tiRefresh.setToolTipText(Messages.tipRefresh);
		tiRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		tiCreateRoom = new SToolItem(toolbar, SWT.PUSH);
		tiCreateRoom.setImage(MeetingsPlugin.getDefault().getImage("ST9_mtg_shelf_new_room.png"));
		tiCreateRoom.setToolTipText(Messages.tipCreateRoom);
		tiCreateRoom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createRoom();
			}
		});
		tiInviteContacts = new SToolItem(toolbar, SWT.PUSH);
		tiInviteContacts.setImage(MeetingsPlugin.getDefault().getImage("ST9_mtg_shelf_invite.png"));
		tiInviteContacts.setToolTipText(Messages.tipInviteToSelected);
		tiInviteContacts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				inviteContacts();
			}
		});
		new SToolItem(toolbar, SWT.SEPARATOR);

		tiView = new SToolItem(toolbar, SWT.DROP_DOWN);
		tiView.setText(Messages.changeViewsBtn);
		tiView.setToolTipText(Messages.tipSwitchViews);
		tiView.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeView();
			}
		});
		
		// The server item is added last, after the View item, so it takes whatever width the other
		// items leave.
		if (shouldShowServerField)
		{
			this.createInlineServerNameItem();
			// Refit the host name whenever the container's size changes.
			outerComposite.addControlListener( new ControlAdapter() {
				public void controlResized (ControlEvent e)
				{
					resizeInlineServerName();
				}
			});
		
			final MeetingCommunityHandler communityHandler = new MeetingCommunityHandler();
			// The dispose listener unregisters this handler, so the singleton manager stops
			// calling resize code on disposed widgets.
			MeetingServersMgr.getInstance().addListener(communityHandler);
			outerComposite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					MeetingServersMgr.getInstance().removeListener(communityHandler);
				}
			});
		}
	}
	
	private void createInlineServerNameItem()
	{
		inlineServerName = new SToolItem(toolbar, SWT.DROP_DOWN);
		inlineServerName.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleServerNameSelected();
			}
		});
		populateServerNames();
	}
	
	/**
	 * With one or no configured server the item is disabled, shrunk to zero width and the method
	 * returns before any GC is created. Otherwise the full name is restored and measured. If the
	 * item's computed width exceeds the free space, characters are dropped from the end until the
	 * text fits, and the item width is pinned to the free space.
	 */
	private void resizeInlineServerName()
	{
		if (PreferencesUtil.getMeetingServerConfigCount() <= 1)
		{
			inlineServerName.setEnabled(false);
			inlineServerName.setWidth(0);
			toolbar.layout();
			return;
		}

		Rectangle serverCommunityRect = outerComposite.getBounds();
		int w1 = toolbar.getBounds().width;
		if (serverCommunityRect.width == 0 && w1 == 0) {
			// nothing laid out yet, so there is no valid size to shorten the name to
			return;
		}
		inlineServerName.setEnabled(true);
		int freeSpace = 0;
		for (SToolItem item : toolbar.getItems())
		{
			if (item != this.inlineServerName)
			{
				freeSpace += item.getWidth();
			}
		}
		// Free space is the larger of the composite and toolbar widths minus the widths of all
		// other items. Example: composite 300, toolbar 280, other items totalling 220 give 300 -
		// 220 - 30 = 50 pixels.
		freeSpace = Math.max(serverCommunityRect.width, w1) - freeSpace;
		// leave a margin so the other items are not clipped
		freeSpace -= 30;
		
		// the displayed text may have been shortened, so start from the full server name
		String fullName = (String)inlineServerName.getData("fullName");
		inlineServerName.setText(fullName);
		// The GC measures text in the composite's font and is disposed at the end of this method.
		GC	gc = new GC(outerComposite);
		int fontSize = gc.textExtent(fullName).x;
		inlineServerName.setWidth(fontSize);
		// computeSize is taken after the width is set to the untrimmed text width, and the result
		// is compared with the free space.
		int computeSize = inlineServerName.computeSize(-1, -1, false).x;
		if (computeSize > freeSpace)
		{
			// need to shorten the Server Name
			fontSize = gc.textExtent(inlineServerName.getText()).x;
			String currentName = inlineServerName.getText();
			// Stops at one character, so a very narrow space leaves a single letter rather than
			// empty text.
			while (fontSize > freeSpace && currentName.length() > 1)
			{
				// shorten name and try again
				currentName = currentName.substring(0, currentName.length() - 1);
				fontSize = gc.textExtent(currentName).x;
			}
			inlineServerName.setText(currentName);
			// The width is set to the free space, not to the trimmed text's width.
			inlineServerName.setWidth(freeSpace);
		}
		gc.dispose();
		toolbar.layout(true);
	}
	
	private void setToolbarLayouts()
	{
	     FormData formData = new FormData();
	     formData.left = new FormAttachment(0, 0);
	     formData.right = new FormAttachment(100, 0);
	     formData.top = new FormAttachment(0, 0);
	     formData.bottom = new FormAttachment(100, 0);
	     toolbar.setLayoutData(formData);
	}
	
	public void setLayoutData(Object layoutData) {
		outerComposite.setLayoutData(layoutData);
		outerComposite.layout();
	}
    
    public Composite getToolbarContainer() {
    	return outerComposite;
    }
    
    public boolean isRefreshItemEnabled() {
    	return tiRefresh.isEnabled();
    }
	
	/**
	 * Invite is not touched here; enableInviteContacts controls it.
	 */
	public void enableToolbar(boolean enabled) {
		tiCreateRoom.setEnabled(enabled);
		tiRefresh.setEnabled(enabled);
		// Even when enabling, Create Room stays disabled once the user has at least the policy's
		// maximum number of rooms.
		if (enabled && MeetingShelfController.getDefault().getNumberOfRoomsForUser()>= PolicyController.getDefault().getMaxNumberOfRooms())
			tiCreateRoom.setEnabled(false);
		// With two or more configured servers View stays enabled even when the rest of the toolbar
		// is disabled; otherwise it follows the flag.
		if (PreferencesUtil.getMeetingServerConfigCount() >= 2)
		{
			tiView.setEnabled(true);
		}
		else
		{
			tiView.setEnabled(enabled);
		}
	}
	
	public void enableInviteContacts(boolean enabled) {
		tiInviteContacts.setEnabled(enabled);
	}
	
	public void setCurrentServerConfig(MeetingServerConfig serverConfig)
	{
		// Does nothing when the server item was never created.
		if (shouldShowServerField)
		{
			inlineServerName.setText(serverConfig.getHostName());
			inlineServerName.setData("fullName", serverConfig.getHostName());
			resizeInlineServerName();
		}
	}
	
	
	/////////////////////////////////////////
	//    Toolbar Item Selection Handlers
	/////////////////////////////////////////
    private void refresh() {
    	meetingsShelf.handleRefreshView();
    }
    
    private void createRoom() {
    	meetingsShelf.handleNewRoom();
    }

    private void inviteContacts() {
		meetingsShelf.handleInvitePersons();
    }
    
    private void changeView() {
    	
        // Anchors the view menu at the bottom-left corner of the View item, converted from toolbar
        // to screen coordinates.
        Rectangle rect = tiView.getBounds();
        Point where = new Point(rect.x, rect.y + rect.height);
        where = toolbar.toDisplay(where);
        
        meetingsShelf.showChangeViewMenu(where);
    }
	
	
	////////////////////////////////////////
	//   Server Name Widget Handlers
	////////////////////////////////////////
	
	private void populateServerNames() {
		// Prefers the last active config. If there is none, the server id stored under the
		// LastActiveServer preference is looked up instead. If neither gives a config, the item's
		// text and fullName stay unset.
		MeetingServerConfig serverConfig = null;
		if (PreferencesUtil.getLastActiveServerConfig() == null)
		{
			serverConfig = PreferencesUtil.getServerById(MeetingsPlugin.getDefault().getPreferenceStore().getString("LastActiveServer"));	
		}
		else
		{
			serverConfig = PreferencesUtil.getLastActiveServerConfig();
		}
		if (serverConfig != null)
		{
			if (shouldShowServerField)
			{
				inlineServerName.setText(serverConfig.getHostName());
				inlineServerName.setData("fullName", serverConfig.getHostName());
				resizeInlineServerName();
			}
		}
	}
		
	private void handleServerNameSelected() {
		// A new popup menu is built on each click. Disposal after hiding is deferred with
		// asyncExec, so a selection event delivered after the hide still finds live items; the
		// isDisposed check prevents a second dispose.
		final Menu popupMenu = new Menu(toolbar.getParent().getShell(), SWT.POP_UP);
		popupMenu.addMenuListener(new MenuAdapter() {
			public void menuHidden(MenuEvent e) {
				popupMenu.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!popupMenu.isDisposed())
							popupMenu.dispose();
					}
				});
			}
		});
		// Keys are server ids and values are MeetingServerConfig, as the casts below require; menu
		// order follows the map's iteration order.
		Map serverCommunities = PreferencesUtil.getServerCommunities();
		
		for (String serverId : (Set<String>) serverCommunities.keySet()) {
			MeetingServerConfig serverConfig = (MeetingServerConfig) serverCommunities.get(serverId);
			MenuItem item = new MenuItem(popupMenu, SWT.RADIO);
			item.setText(serverConfig.getHostName());
			item.setData(serverConfig);
			item.addSelectionListener(new ItemSelectedHandler());
			// This is a reference comparison, so only the exact object held as the last active
			// config gets the radio mark.
			if (PreferencesUtil.getLastActiveServerConfig() == serverConfig)
				item.setSelection(true);
			// Servers whose community is not logged in are listed but cannot be chosen.
			item.setEnabled(ShelfUtils.isServerCommunityLoggedIn(serverConfig.getMeetingServerId()));
		}

		// position the popup menu correctly
		Rectangle rect = inlineServerName.getBounds();
		// Places the menu five pixels below the item's bottom edge, converted to screen
		// coordinates.
		Point where = new Point(rect.x, rect.y + rect.height + 5);
		where = toolbar.toDisplay(where);
		popupMenu.setLocation(where);
		// show the menu
		popupMenu.setVisible(true);
	}
	
	/**
	 * SWT radio items also fire a selection event when they lose selection. So only the item that
	 * becomes selected loads its server and updates the shown name.
	 */
	private class ItemSelectedHandler extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			if (e.widget instanceof MenuItem)
			{
				MenuItem menuItem = (MenuItem)e.widget;
				if (menuItem.getSelection())
				{
					MeetingServerConfig serverConfig = (MeetingServerConfig)menuItem.getData();
					if (logger.isLoggable(Level.FINE)) 
						logger.fine(new StringBuilder("Server Config Chosen (").append(serverConfig.getFullyQualifiedServerUrl()).append(")").toString());
					// The shelf loads from the chosen server first; then the label and the stored
					// full name are updated and refitted.
					meetingsShelf.loadFromServer(serverConfig);
					inlineServerName.setText(serverConfig.getHostName());
					inlineServerName.setData("fullName", serverConfig.getHostName());
					resizeInlineServerName();
				}
			}
		}
	}
	

	/**
	 * Listener callbacks may arrive on any thread, but widgets may only be touched on the display
	 * thread. Calls from other threads are queued with asyncExec and skipped if the composite has
	 * been disposed by then.
	 */
	private void asyncVerifyServerName() {
		if (Thread.currentThread() == Display.getDefault().getThread())
		{
			resizeInlineServerName();
		}
		else
		{
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (!outerComposite.isDisposed())
						resizeInlineServerName();
				}

			});
		}		
	}

	/**
	 * Every server add, availability, change and removal triggers the same refit, since each may
	 * change the configured server count that decides whether the item is collapsed.
	 */
	private class MeetingCommunityHandler implements IMeetingServerListener {

		public void meetingServerAdded(MeetingServerConfig serverConfig) {
			asyncVerifyServerName();
		}

		public void meetingServerAvailable(MeetingServerConfig serverConfig) {
			asyncVerifyServerName();
		}

		public void meetingServerChanged(MeetingServerConfig serverConfig) {
			asyncVerifyServerName();
		}

		public void meetingServerRemoved(String serverIdToRemove) {
			asyncVerifyServerName();
		}
	}
}
