/*
 * Shows one community provider as a toolbar button whose icon overlay and tooltip sum up whether
 * that provider's communities are online. addToToolbar creates a push ToolItem, hooks a click that
 * pops up a menu filled by cpMenu, registers this object as a community listener with the
 * CommunityServiceInternal service from ServiceHub, and draws the first status. Login and logout
 * events for this provider's communities, and any community create or delete event, recompute the
 * status. The new image is applied later on the UI thread. The listener is registered only after
 * toolItem exists, so status updates always have a tool item to draw on.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CommunityProviderWidget implements CommunityListener {
	
	/**
	 * Shared logger named after the package, used here only to report a failed listener
	 * registration.
	 */
	private static final Logger logger = Logger.getLogger(CommunityProviderWidget.class.getPackage().getName());

	private final ICommunityProvider communityProvider;
	
	private ToolItem toolItem;
	/**
	 * Composed icon currently on the tool item; this widget owns it and disposes it before each
	 * replacement.
	 */
	private Image overlayedImage = null;
	/**
	 * Written by updateToolItemStatus on the calling thread and read later inside the UI runnable
	 * of updateToolItemWidget.
	 */
	private String toolTipText;
	private boolean registeredCommunityListener;
	private final CommunityProviderMenu cpMenu;	
	private final CommunityProviderSelectionAdapter cpSelectionAdatper;
	
	/**
	 * Menu and selection adapter are built once per widget and reused for every popup and every
	 * createMenu call.
	 */
	public CommunityProviderWidget(final ICommunityProvider communityProvider) {
		this.communityProvider = communityProvider;
		this.cpSelectionAdatper = new CommunityProviderSelectionAdapter(communityProvider);
		this.cpMenu = new CommunityProviderMenu(communityProvider, cpSelectionAdatper);
	}	
	
	private ImHubView getImHubView() {
		return ImHub.getDefault().getImHubView();
	}
	
	void addToToolbar(ToolBar toolbar) {
		this.toolItem = new ToolItem(toolbar, SWT.PUSH);
		// Stores this widget as the item's data, so code holding only the ToolItem can get back to
		// its provider widget.
		this.toolItem.setData(this);
		
		this.toolItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				displayToolItemMenu();
			}
		});
		
		// Registration comes before the first update so later login and lifecycle events also
		// refresh this item.
		registerCommunityListener();
		updateToolItemStatus();
	}
	
	public String getName() {
		return this.communityProvider.getName();
	}
	
	/**
	 * Looks up the community service through ServiceHub; if that lookup fails, the widget is
	 * simply left without live updates and the provider id is logged as a warning.
	 */
	private void registerCommunityListener() {
		if (!this.registeredCommunityListener) {
			try {
				// Register for community updates
				CommunityServiceInternal csi = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
				csi.addCommunityListener(this);
			} catch (ServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(LogMessages.CommunityProviderWidget_0
							+ communityProvider.getId());
				}
			}
		}
	}
	
	public void displayToolItemMenu() {
		Shell shell = getImHubView().getShell();
		// A new popup is built on every click, parented to the hub view shell.
		final Menu menu = new Menu(shell, SWT.POP_UP);
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuHidden(MenuEvent e) {
				// Disposal is deferred through asyncExec because SWT hides the menu before the
				// chosen item's selection event is handled, and disposing at once would destroy
				// the item first.
				menu.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!menu.isDisposed()) {
							menu.dispose();
						}
					}
				});
			}
		});
		createMenu(menu, false);
		menu.setVisible(true);
	}
	
	/**
	 * Passing inTable=false from displayToolItemMenu marks the toolbar popup; other callers can
	 * fill their own menus through the same cpMenu.
	 */
	public void createMenu(Menu menu, boolean inTable) {
		this.cpMenu.createMenu(menu, inTable);
	}
	
	/**
	 * Starts from the provider icon and adds an overlay chosen from the combined status, e.g. two
	 * communities with one online gives MIXED, the partial overlay and "Some Communities Offline".
	 * A null or empty list gives "Click for Menu" with no overlay. A status value matching no case
	 * keeps the previous tooltip and shows the bare icon.
	 */
	private void updateToolItemStatus() {
		OverlayImageDescriptor currentImageDecriptor = new OverlayImageDescriptor();		
		currentImageDecriptor.idBase = this.communityProvider.getIcon().getImageData();
		
		String communityProviderName = communityProvider.getName();
		List communityList = communityProvider.getCommunities();
		if (communityList == null || communityList.size() == 0) {
			this.toolTipText = communityProviderName + ":\nClick for Menu";
		} else {
			switch (CommunityUtil.getMultiCommunityStatus(communityList)) {
			case CommunityServiceInternal.MULTI_COMMUNITY_STATUS_OFFLINE: // all communities offline
				this.toolTipText = communityProviderName + ":\nAll Communities Offline\n" + "Click for Menu";
				currentImageDecriptor.idOverlay = ImageMgr.getInstance().getImOfflineOverlay().getImageData();
				break;
				
			case CommunityServiceInternal.MULTI_COMMUNITY_STATUS_ONLINE: // all communities online
				this.toolTipText = communityProviderName + ":\nAll Communities Online\n" + "Click for Menu";
				currentImageDecriptor.idOverlay = ImageMgr.getInstance().getImOnlineOverlay().getImageData();
				break;
				
			case CommunityServiceInternal.MULTI_COMMUNITY_STATUS_MIXED: // some communities offline
				this.toolTipText = communityProviderName + ":\nSome Communities Offline\n" + "Click for Menu";				
				currentImageDecriptor.idOverlay = ImageMgr.getInstance().getImPartialOverlay().getImageData();				
				break;
			}
		}
		updateToolItemWidget(currentImageDecriptor);
	}
	
	/**
	 * Runs on the UI thread because events may arrive on other threads. The old image is disposed
	 * first so each update holds only one composed image. Nothing is set if creation returned null
	 * or the tool item is already disposed.
	 */
	private void updateToolItemWidget(final OverlayImageDescriptor currentImageDecriptor) {		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {				
				if (CommunityProviderWidget.this.overlayedImage != null) {
					CommunityProviderWidget.this.overlayedImage.dispose();
				}				
				CommunityProviderWidget.this.overlayedImage = currentImageDecriptor.createImage();
				if (CommunityProviderWidget.this.overlayedImage != null &&
						!CommunityProviderWidget.this.toolItem.isDisposed()) {
					CommunityProviderWidget.this.toolItem.setImage(CommunityProviderWidget.this.overlayedImage);
					CommunityProviderWidget.this.toolItem.setToolTipText(CommunityProviderWidget.this.toolTipText);
				}
			}
		});
	}
	
	/**
	 * Only logged-in and logged-out transitions change the icon; every other login event type is
	 * ignored.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		switch (event.getType()) {
		case CommunityLoginEvent.TYPE_LOGGED_IN:
		case CommunityLoginEvent.TYPE_LOGGED_OUT:
			updateToolItemStatus(event);
			break;
		}
	}

	/**
	 * Filters to events whose source is a CommunityInternal of this provider, compared by provider
	 * id, so other providers' logins leave this button alone.
	 */
	protected void updateToolItemStatus(CommunityLoginEvent event) {
		if (!(event.getSource() instanceof CommunityInternal)) {
			return;
		}
		CommunityInternal ci = (CommunityInternal) event.getSource();
		if (ci.getProviderId().equals(this.communityProvider.getId())) {
			updateToolItemStatus();
		}
	}

	/**
	 * Create and delete events are not filtered by provider, so every widget recomputes its status
	 * when any community is added or removed.
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		switch(event.getType()) {
		case CommunityLifecycleEvent.TYPE_CREATE:
		case CommunityLifecycleEvent.TYPE_DELETE:
			updateToolItemStatus();
			break;
		}		
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// do nothing
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// do nothing
	}

}
