/*
 * Builds one shared context menu manager for live-name controls and lets workbench menu
 * contributions fill it. registerContextMenu creates the manager on its first call, gives the
 * control a context menu, and hooks the manager to workbench contributions either through a part
 * site (once per site id) or through a popup menu extender bound to the active part. With no
 * active part yet, the menu id and selection provider are kept so menuAboutToShow can build the
 * extender later. Each time the menu shows, the shared live-name content items are added and, in
 * the Notes client, selected persons without a resolved name get one from directory info, waiting
 * up to a timeout for propertyChange to signal its arrival.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenuContent;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.AbstractGroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PluginActionContributionItem;
import org.eclipse.ui.internal.PopupMenuExtender;

/**
 * Implementation of the LiveNameContextMenu for use in custom
 * context menus of views.
 */
public class LiveNameContextMenuImpl implements LiveNameContextMenu, IMenuListener, PropertyChangeListener {

    /**
     * Named after the package rather than the class, so its level is controlled together with the
     * rest of the package.
     */
    private static final Logger logger = Logger.getLogger(LiveNameContextMenuImpl.class.getPackage().getName());

    /**
     * Created by the first registerContextMenu call and reused by every later call, so all
     * registrations share one menu.
     */
    private MenuManager menuMgr;
    /**
     * Built at most once, either by registerContextMenu or lazily by menuAboutToShow, and only on
     * the path without a part site.
     */
    private PopupMenuExtender popupMenuExtender;
    /**
     * Ids of part sites that already received this manager, so a repeat call for the same site
     * does not register again.
     */
    private final HashSet<String> registeredSites = new HashSet<String>();
    /**
     * Set only when a site-less registration found no active part; menuAboutToShow passes it to
     * the postponed extender.
     */
    private String menuId;
    /**
     * Replaced on every site-less registration; getSelection prefers it over the active part's own
     * provider.
     */
    private ISelectionProvider selectionProvider;
    private static final String PREF_CHECK_RESOLVED_NAME_TIME_OUT = "checkResolvedNameTimeout";
    /**
     * Milliseconds checkResolvedName waits for directory info; stays 5000 unless the preference
     * holds a positive value.
     */
    private int timeout = 5000;
    /**
     * Monitor shared by checkResolvedName, which waits on it, and propertyChange, which notifies
     * it.
     */
    private final Object lock = new Object();
    
    public LiveNameContextMenuImpl() {
    	// A missing preference reads as 0, so the default is kept; zero and negative values are
    	// ignored as well.
    	int preferenceTimeout = PeopleApiPlugin.getDefault().getPluginPreferences().getInt(PREF_CHECK_RESOLVED_NAME_TIME_OUT);
		if (preferenceTimeout > 0) {
			timeout = preferenceTimeout;
		}
    }
    
    /**
     * Registers the LiveNames context menu.
     * 
     * <p>It is the responsibility of the client to call the dispose method
     * on the menu manager when the menu contributions are no longer needed.
     * 
     * @param control Control on which the context menu will be active.
     * @param selectionProvider ISelectionProvider that handles
     * livename selections.
     * @return the registered menu manager for the LiveNames context menu.
     */
    public IMenuManager registerContextMenu(Control control, ISelectionProvider selectionProvider) {
    	
    	// A null site sends registration down the active-part path, and a null menu id is passed
    	// through unchanged.
    	return registerContextMenu(null, control, selectionProvider, null);
    }
    
    public IMenuManager registerContextMenu(String menuId, Control control, ISelectionProvider selectionProvider) {
    	return registerContextMenu(menuId, control, selectionProvider, null);
    }
    
    public IMenuManager registerContextMenu(Control control, ISelectionProvider selectionProvider, IWorkbenchPartSite site) {
    	return registerContextMenu(null, control, selectionProvider, site);
    }
    
    /**
     * Registers the LiveNames context menu.
     * 
     * <p>It is the responsibility of the client to call the dispose method
     * on the menu manager when the menu contributions are no longer needed.
     * 
     * @param menuId The menu ID for the LiveNames context menu.
     * @param control Control on which the context menu will be active.
     * @param selectionProvider ISelectionProvider that handles
     * livename selections.
     * @return the registered menu manager for the LiveNames context menu.
     */
    
    public IMenuManager registerContextMenu(String menuId, Control control,
			ISelectionProvider selectionProvider, IWorkbenchPartSite site) {
    	// Remembered so the extension-point listeners below are added only on the call that
    	// creates the manager, not once per registration.
    	boolean newManager = menuMgr == null;
    	if (newManager) {
    	menuMgr =
            new LiveNameMenuManager("Livenames Context menu");
    	
		// The menu is emptied before each show, so this object and the contributed listeners
		// rebuild its items every time.
		menuMgr.setRemoveAllWhenShown(true);

		// Added before any extension-point listeners, which are attached further down.
		menuMgr.addMenuListener(this);
    	} 
    	// create the context menu for the control if there is none yet
    	Menu menu = menuMgr.getMenu();
    	// Once a live menu exists, later calls skip this block, so a different control passed then
    	// gets no menu set here.
    	if (menu == null || menu.isDisposed() ){
    		Menu contextMenu = menuMgr.createContextMenu(control);
    		control.setMenu(contextMenu);
    	}
    	
    	if (site != null) {
    		// A repeat call for an already registered site does nothing here, and its selection
    		// provider is not used.
    		if (!registeredSites.contains(site.getId())) {
    			if (menuId != null) {
    				site.registerContextMenu(menuId, menuMgr, selectionProvider);
    			} else {
    				site.registerContextMenu(menuMgr, selectionProvider);
    			}
    			registeredSites.add(site.getId());
    		}
    	} else {
    
    		IWorkbenchPart activePart = getActivePart();
    		// Only the first call that finds an active part builds the extender; later calls keep
    		// it even if another part is active.
    		if (activePart != null && popupMenuExtender == null) {
                popupMenuExtender = new LiveNamePopupMenuExtender(menuId, menuMgr, selectionProvider, activePart, true);
    		} else if (activePart == null) {
    			// With no active part the extender is postponed to menuAboutToShow, which reads
    			// this id.
    			this.menuId = menuId;
    		}
    		this.selectionProvider = selectionProvider;
    	}
    	// Add livename menu listeners contributed through the extension point
    	IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// Every contributed livenameMenuListener is created and added to the manager once, when
		// the manager is created.
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.ibm.collaboration.realtime.people.livenameMenuListener");
		// Runs only on the creating call; if the extension point is absent, no contributed
		// listeners are added.
		if (newManager && extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
					for (int j = 0; j < configurationElements.length; j++) {	
				        IConfigurationElement element = configurationElements[j];
				        // Only elements named livenameMenuListener are used; other elements in the
				        // same extension are skipped.
				        if (element.getName().equals("livenameMenuListener")) {
							      try {
				                  	IMenuListener listener = (IMenuListener)element.createExecutableExtension("class");
				                  	menuMgr.addMenuListener(listener);
				                  	if (LiveNameContextMenuImpl.logger.isLoggable(Level.FINE)) {
				                  		LiveNameContextMenuImpl.logger.log(Level.FINE, listener.getClass().getName());
				                  	}
								} catch (CoreException e) {
									// A CoreException from creating the class is logged at FINE,
									// and that element adds no listener.
									LiveNameContextMenuImpl.logger.log(Level.FINE, e.getMessage());
								}
				        }
					}
				}
			}
		}    	
		return menuMgr;
    }
    
    /**
     * Walks workbench, active window and active page to the active part, returning null as soon as
     * any link is missing.
     */
    private IWorkbenchPart getActivePart() {
		IWorkbenchPart ret = null;
		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb != null) {
			IWorkbenchWindow workbenchWindow = wb.getActiveWorkbenchWindow();
			if (workbenchWindow != null) {
				IWorkbenchPage activePage = workbenchWindow.getActivePage();
				if (activePage != null) {
					ret = activePage.getActivePart();
					// In standalone mode, a page without an active part falls back to the plugin's
					// view part.
					if (ret == null && PlatformUtil.isStandalone()) {
						ret = (IWorkbenchPart) PeoplePlugin.getDefault().getViewPart();
					}
				}
			}
		}
		return ret;
	}
    
    /**
     * Cleanup when the menu is no longer required
     */
    public void dispose() {
    	// Each is disposed only if it was created; LiveNameMenuManager.dispose removes plugin
    	// action items before the normal disposal.
    	if (menuMgr != null) {
    		menuMgr.dispose();
    	}
    	if (popupMenuExtender != null) {
    		popupMenuExtender.dispose();
    	}
	}
    
	/**
	 * Implementation of IMenuListener
	 */
	public void menuAboutToShow(IMenuManager manager) {
		// Builds the extender postponed by registerContextMenu once a part is active; if none is
		// active yet, this is tried again on the next show.
		if (popupMenuExtender == null) {
	    	IWorkbenchPart activePart = getActivePart();
	    	if (activePart != null) {
	            popupMenuExtender = new LiveNamePopupMenuExtender(menuId, menuMgr, selectionProvider, activePart, true);
	    	}
		}
		// getContext's list is cast through a raw ArrayList to group markers, and each is re-added
		// because the menu was emptied before showing.
		for (AbstractGroupMarker widget : (ArrayList<AbstractGroupMarker>) (ArrayList) LiveNameContextMenuContent.getLiveNameContextMenuContent().getContext()) {
			manager.add(widget);
		}
			// Name resolution runs only in the Notes client, for each selected LiveNameSelection
			// whose live name is a PersonImpl; other items are skipped.
			if (PlatformUtil.isNotes()) {
				ISelection selection = getSelection();
				if (selection != null && selection instanceof IStructuredSelection) {
				for(Object obj : ((IStructuredSelection)selection).toArray() ) {
					if (obj instanceof LiveNameSelection) {
						LiveNameSelection liveNameSel = (LiveNameSelection)obj;
						if (liveNameSel.getLiveName() != null &&
								liveNameSel.getLiveName() instanceof PersonImpl) {
							checkResolvedName((PersonImpl)liveNameSel.getLiveName());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns at once if a resolved name exists. Otherwise it reads Name from loaded directory
	 * info, or, when the community is logged in, requests a load if the cache says one is needed
	 * and blocks up to timeout ms for propertyChange. If directory info still has not arrived, a
	 * placeholder holding the plain name is stored so the next call finds directory info.
	 */
	private void checkResolvedName(PersonImpl person) {
		String name = person.getResolvedName();
		if(name != null) {
			return;
		}
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Can't find resolved name. Try to check DirectoryInfo: " + person.getContactId());//$NON-NLS-1$
		}
		name = null;
		// Added before any load is requested so a directoryInfo change fired by loadPersonData
		// reaches propertyChange; every path below reaches the removal further down.
		person.addPropertyChangeListener(this);
		DirectoryInfo info = person.getDirectoryInfo();
		if(info != null) {
			name = (String)info.get("Name");
			if(logger.isLoggable(Level.FINE)){
				logger.fine("Get name form DirectoryInfo: "+name);//$NON-NLS-1$
			}
		} else {
			logger.fine("DirectoryInfo is null.");//$NON-NLS-1$
			boolean commLoggedIn = CommunityUtil.isCommunityLoggedIn(person.getCommunityId());
			// Not logged in: nothing is loaded, name stays null, and no resolved name is set.
			if(!commLoggedIn) {
				if(logger.isLoggable(Level.FINE)){
					logger.fine("Community " + person.getCommunityId() + " isn't logged in. Can't load DirectoryInfo.");//$NON-NLS-1$ //$NON-NLS-2$
				}
				
			} else {
				// A load is requested only when the cache reports it is needed, but the wait below
				// happens whenever directory info is still missing.
				boolean ret = PeopleCacheMgr.getInstance().lookupNeeded(person);
				if(ret) {
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Load person data for: " + person.getContactId());//$NON-NLS-1$
					}
					PeopleUtil.getPeopleService().loadPersonData(new Person[] { person });
				}
				if(person.getDirectoryInfo() == null) {
					synchronized (lock) {
						try {
							// Releases the lock until propertyChange notifies or timeout ms pass;
							// with the default 5000 this blocks at most about five seconds.
							lock.wait(timeout);
						} catch (InterruptedException e) {
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}				
				}
				// Checked again because a timeout and a notify both return from wait in the same
				// way.
				if(person.getDirectoryInfo() != null) {
					name = (String)person.getDirectoryInfo().get("Name");
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Wait and get name form DirectoryInfo: "+name);//$NON-NLS-1$
					}
				} else {
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Still failed to get DirectoryInfo after timeout " + timeout);//$NON-NLS-1$
					}
					// name stays null on this branch, so no resolved name is set now; a later call
					// finds this directory info and takes Name from it.
					DirectoryInfo dir = new DirectoryInfoImpl();
					dir.put("Name", person.getName());
					person.setDirectoryInfo(dir); //Prevent infinite Wait
				}
			}
		}
		person.removePropertyChangeListener(this);
		// Directory info without a Name entry leaves name null and the resolved name unset.
		if(name != null) {
			person.setResolvedName(name);
		}
	}
	
	/**
	 * The provider stored at registration wins; otherwise the active part's site provider is
	 * asked, and null is returned if any link is missing.
	 */
	private ISelection getSelection() {
		if (selectionProvider != null) {
			return selectionProvider.getSelection();
		}
		
		ISelection selection = null;
		IWorkbenchPart part = getActivePart();
		if (part != null) {
			IWorkbenchPartSite site = part.getSite();
			if (site != null) {
				ISelectionProvider provider = site.getSelectionProvider();
				if (provider != null) {
					selection = provider.getSelection();
				}
			}
		}
		return selection;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
    	// Only a non-null new directoryInfo wakes the waiter; notify wakes a single thread waiting
    	// on the lock.
    	if (property != null && property.compareTo("directoryInfo")==0 && evt.getNewValue() != null) {
    		logger.fine("Get new DirectoryInfo.");
    		synchronized (lock) {
    			lock.notify();
    		}
    	}
	}
	
	/**
	 * Its dispose removes plugin action items from the menu before the normal disposal runs, so
	 * MenuManager's disposal does not reach those items.
	 */
	public class LiveNameMenuManager extends MenuManager {

		public LiveNameMenuManager(String string) {
			super(string);
		}
		
		public void dispose() {
			IContributionItem[] items = this.getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof PluginActionContributionItem) {
					remove(items[i]);					
				}
			}
			super.dispose();
		}
	}

}
