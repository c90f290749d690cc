/*
 * Creates and maintains a system tray icon and its right-click menu for the real-time client,
 * started as an early workbench startup hook. earlyStartup picks one of three startup paths. The
 * tray is created at once in standalone mode, through a background job when embedded with the UI
 * enabled, or only after an activity listener asks for the UI when the UI is disabled. Every path
 * also schedules preference-page filtering and a shutdown hook that disposes the tray. Tray
 * widgets are created on the display thread. The context menu is built on first use: a login-only
 * facade while the service hub is uninitialized, then a full menu made from action-set extensions
 * plus fixed status and login actions. The tray item, menu managers, shell and singleton instance
 * are static fields shared by these paths and by the static helpers.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.actions.ChangeStatusActiveAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusAwayAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusDndAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusInMtgAction;
import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.login.SametimeActivityListener;
import com.ibm.collaboration.realtime.login.action.LoginAction;
import com.ibm.collaboration.realtime.login.action.LoginActionFacade;
import com.ibm.collaboration.realtime.login.action.LogoutAction;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

/**
 * This startup class adds the Sametime menu items to the Workbench
 */
public class RTCMenuManager implements IStartup, IMenuListener
{
    // For the standalone Eclipse product, this is the id of the Tools menu; For
    // the Notes product, this is the id of the first (of two) tools menus. The
    // first tools menu is the one at the right end of the menubar
    private static final String TOOLS_MENU_ID = "tools"; //$NON-NLS-1$

    // The second tools menu in Notes (it's embedded in the overflow menu
    // off the menubar to the right)
    private static final String NOTES_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu"; //$NON-NLS-1$

    // The Notes Sametime menu is prepended inside this menu
    private static final String NOTES_SAMETIME_MENU_ID = "sametime";

    // Sametime groups, mirrors those in plugin.xml
    // Use these path names to rendezvous with other plugins
    // using the nested menu item path names in the actionset extension point
    static final String MENU_PATH_TOP     = "sametime/top"; //$NON-NLS-1$
    /**
     * These path ids become the tray menu's groups in declaration order, with the top one a plain
     * marker and the rest separators. loadTrayMenuMgr sends an action to the updates group when
     * its path names no existing group.
     */
    static final String MENU_PATH_UPDATES = "sametime/updates"; //$NON-NLS-1$
    static final String MENU_PATH_PLUGINS = "sametime/plugins"; //$NON-NLS-1$
    static final String MENU_PATH_EDIT    = "sametime/edit"; //$NON-NLS-1$
    static final String MENU_PATH_STATUS  = "sametime/status"; //$NON-NLS-1$
    static final String MENU_PATH_LOGIN   = "sametime/login"; //$NON-NLS-1$
    static final String MENU_PATH_END     = "sametime/end"; //$NON-NLS-1$
    
    private static final Logger logger = Logger.getLogger(RTCMenuManager.class.getPackage().getName());

    /**
     * Each constructor call overwrites this, so getInstance returns the most recently constructed
     * instance, or null if none exists yet.
     */
    private static RTCMenuManager menuMgr;
    /**
     * Assigned on the display thread by trayStartup only when the display has a system tray;
     * otherwise it stays null, which is why the static helpers check it before use.
     */
    private static TrayItem trayItem;
    /**
     * Full tray menu, built on the first right-click after the service hub is initialized and then
     * reused for later clicks.
     */
    private static MenuManager trayMenuMgr;
    /**
     * Reduced menu holding only the login facade, shown while the service hub is not yet
     * initialized.
     */
    private static MenuManager trayMenuMgrFacade;
    /**
     * Parent shell for the tray context menu, created on the first right-click with the default
     * window orientation and disposed by disposeTray.
     */
    private static Shell shell;

    /**
     * Sorted tray actions parsed from action-set extensions; getTrayMenuActions caches them here,
     * so parsing happens once per instance.
     */
    private List trayMenuActions;
    
    /**
     * Checked and set inside the synchronized enableTray, so the menu-detect and selection
     * listeners are attached to the tray item once.
     */
    private static boolean isTrayEnabled; // synchronized so we don't initialize twice

    private boolean addedLoginItemListeners; // don't add IMenuListener twice

    // tray icons for service (toolbar icons unaffected)
    private static boolean useTray = true; 
    /**
     * When true, getTrayMenuAction passes each extension's icon attribute to the tray action;
     * otherwise the icon id it passes is null.
     */
    private static boolean useTrayIcons; 
    /**
     * Login and logout actions for the login group; makeActions replaces all three each time
     * loadTrayMenuMgr runs.
     */
    private LoginAction loginAction;
    private LogoutAction logOutAction;
    /**
     * Logout variant built with argument 1, which fillInLoginGroup uses when there is at most one
     * community.
     */
    private LogoutAction singleCommLogOutAction;
    /**
     * Kept in a field so the anonymous listener can unregister itself by reference before starting
     * the tray.
     */
    private SametimeActivityListener activityListener;

    /**
     * Records the new instance as the shared one read by getInstance.
     */
    public RTCMenuManager()
    {
        menuMgr = this;
    }

    static RTCMenuManager getInstance()
    {
        return menuMgr;
    }

    /**
     * In standalone mode the tray starts directly. When embedded with the UI enabled, startup is
     * deferred to a background job. When embedded with the UI disabled, the product submenu inside
     * the second tools menu is hidden and startup waits for an activity listener to request the
     * UI. Preference-page filtering and the shutdown listener are set up on all three paths.
     */
    public void earlyStartup()
    {
        // don't add slow stuff now... this is called early in the Eclipse boot
        // process.
        if(logger.isLoggable(Level.FINE)){
            // The isLoggable guard avoids building the message string when fine logging is off.
            logger.log(Level.FINE, new StringBuilder("RTCMenu earlyStartup:\n\tis Standalone: ").append(PlatformUtil.isStandalone()).append("\n\tis Ui Disabled: ").append(LoginUtil.isUiDisabled()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (!PlatformUtil.isStandalone()) {
	if(!LoginUtil.isUiDisabled()){
        // UI enabled: tray creation runs off the startup thread, so earlyStartup returns quickly.
        scheduleTrayStartupJob();
	}
	else {
	     // UI disabled: the first workbench window's menu bar is searched for the second tools
	     // menu; the cast assumes that window is an ApplicationWindow.
	     final IWorkbenchWindow window = PlatformUI.getWorkbench()
        .getWorkbenchWindows()[0];
		if (window != null) {
			final IMenuManager topLevel = ((ApplicationWindow) window).getMenuBarManager();
			if (topLevel != null) {
				final IMenuManager toRemove = getParentMenuManager(topLevel);
				if (toRemove != null) {
					// The submenu is looked up by id each time the tools menu is about to show and
					// hidden if present; if it is absent, nothing happens.
					toRemove.addMenuListener(new IMenuListener() {
						public void menuAboutToShow(IMenuManager menuManager) {
							final IContributionItem manager = menuManager.find(NOTES_SAMETIME_MENU_ID);
                if (manager != null) {
                    manager.setVisible(false);
                }
            }
        });
				}
			}
			// When the UI is requested, the listener first unregisters itself, so this path starts
			// the tray at most once.
			activityListener =  new SametimeActivityListener() {
				public void showSametimeUI() {
					LoginUtil.removeSametimeActivityListener(activityListener);
					trayStartup();
				}
				
			};
	LoginUtil.addSametimeActivityListener(activityListener);
				
	}	
	}
        }
        else {
	 // Standalone: trayStartup is called on the current thread; it posts its widget work to the
	 // display thread itself.
	 trayStartup();
	}
        scheduleFilterPrefPagesJob();
        addPlatformShutDownListener();
    }

    /**
     * Returns the second tools menu only when not standalone and only if the item found under that
     * id is a menu manager; otherwise it returns null, and earlyStartup then has nothing to hide.
     */
    private IMenuManager getParentMenuManager(IMenuManager menuMgr) {
        if (!PlatformUtil.isStandalone()) {
            IContributionItem item = menuMgr.find(NOTES_TOOLS_MENU_ID);
            if (item instanceof IMenuManager) {
                return (IMenuManager) item;
            }
            
        }
        return null;
    }

    /**
     * Runs RTCAppUtils.filterPreferencePages on the UI thread after earlyStartup has returned; as
     * a system job it is hidden from the progress views.
     */
    private void scheduleFilterPrefPagesJob() {
        UIJob safeJob = new UIJob("scheduleFilterPrefPagesJob") //$NON-NLS-1$
            {

                public IStatus runInUIThread(IProgressMonitor arg0)
                {
                    RTCAppUtils.filterPreferencePages();
                    return Status.OK_STATUS;
                }
            };
        safeJob.setSystem(true);
        safeJob.schedule();
    }

    /**
     * A plain Job, not a UIJob: trayStartup reads preferences on the worker thread and switches to
     * the display thread through asyncExec.
     */
    private void scheduleTrayStartupJob() {
        Job safeJob = new Job("scheduleTrayStartupJob") //$NON-NLS-1$
            {

                public IStatus run(IProgressMonitor arg0)
                {
                    trayStartup();
                    return Status.OK_STATUS;
                }
            };
        safeJob.setSystem(true);
        safeJob.schedule();
    }

    /**
     * preShutdown disposes the tray and returns true, so this listener never vetoes shutdown;
     * postShutdown does nothing.
     */
    private void addPlatformShutDownListener() {
        Workbench.getInstance().addWorkbenchListener(new IWorkbenchListener(){

            public void postShutdown(IWorkbench arg0)
            {
                // cleanup tasks done after the platform is shut down, if we
                // cannot trap this event properly, 
                // we can add any cleanup code here to be safe
            }

            public boolean preShutdown(IWorkbench arg0, boolean arg1)
            {
                disposeTray();
                return true;
            }
            
        });
    }

    /**
     * Sets useTray to false when embedded with the UI disabled, otherwise from the useSystemTray
     * preference. If the tray is wanted, it then creates the tray item on the display thread with
     * the disconnected logo and the product tooltip, and enables the item's listeners. When the
     * display reports no system tray, trayItem stays null and no listeners are added.
     */
    private void trayStartup() {
 
        if(logger.isLoggable(Level.FINE)){
            logger.fine(LogMessages.RTCMenuManager_7); 
        }
        if (!PlatformUtil.isStandalone() && LoginUtil.isUiDisabled()) {
            useTray = false;
        }
        else {
            //read prefs here to see if we should use the System Tray
            useTray = RTCMainPlugin.getDefault().getPluginPreferences().getBoolean("useSystemTray"); //$NON-NLS-1$
        }

        if (useTray)
        {
            if(logger.isLoggable(Level.FINE)){
                logger.fine(LogMessages.RTCMenuManager_9);
            }
            // asyncExec is needed because SWT widgets must be created on the display thread, while
            // this method may run on the job's worker thread.
            getDisplay().asyncExec(new Runnable(){
                public void run()
                {
                    final Tray tray = getDisplay().getSystemTray();

                    if (tray != null)
                    {
                        // Create system tray icon if available.
                        trayItem = new TrayItem(tray, SWT.NONE);
                        trayItem.setText("text");
                        trayItem.setToolTipText(getProductText());
                        // This image is created from a descriptor rather than taken from
                        // ImageCache, so it is disposed through the tray item's Dispose listener.
                        final Image img = getInitialTrayImage();
                        trayItem.setImage(img);
                        trayItem.addListener(SWT.Dispose, new Listener()
                            {
                                public void handleEvent(Event e)
                                {
                                    img.dispose();
                                }
                            });
                        if(logger.isLoggable(Level.FINE)){
                            logger.fine(LogMessages.RTCMenuManager_11);
                        }
                        // Listeners are attached only after trayItem has been assigned, because
                        // enableTray dereferences it.
                        enableTray();
                    }
                }
            });
        }
        if(logger.isLoggable(Level.FINE)){
            logger.fine(LogMessages.RTCMenuManager_12);
        }
    }

    private static Display getDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * Builds the disconnected logo from the UI plugin's image path; each call creates a new Image,
     * so the caller is responsible for disposing it.
     */
    private Image getInitialTrayImage()
    {
        Image img = null;
        String iconPath = "images/status/ST_Logo_Disconnected_16x16.png" ; //$NON-NLS-1$
        ImageDescriptor iconFromPlugin = AbstractUIPlugin.imageDescriptorFromPlugin( "com.ibm.collaboration.realtime.ui", iconPath); //$NON-NLS-1$
        img = iconFromPlugin.createImage();
        
        return img;
    }

    /**
     * Status 9 goes straight to getTrayIcon. Otherwise the statuses of all communities decide.
     * Exactly one status is converted to a code, and the tooltip is refreshed from the default
     * community's message. No statuses gives code 0, the offline logo. Null or two or more
     * statuses give the general logo; for example, two logged-in communities show the general logo
     * whatever their statuses. The call does nothing when the tray is disabled, and the image is
     * applied only if the tray item exists.
     */
    public void updateTrayIcon(int statusCode)
    {
        if(!useTray)
        {
            return;
        }
        Image img = null;
        // 9 is the connecting status
        if(9 == statusCode){
            img = getTrayIcon(statusCode);
        }
        else {
            String[] statuses = CommunityUtil.getAllCommunityStatuses(true);
            if (statuses != null && statuses.length == 1)
            {
                img = getTrayIcon(PeopleUtil.convertFromRtcStatus(statuses[0]));
                setToolTipText(CommunityUtil
                    .getCurrentStatusMessage(CommunityUtil.getDefaultCommunity()));
            }
            else if(statuses != null && statuses.length == 0){
                img = getTrayIcon(0);
            }
            else {
                img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO);
            }
        }
        if (trayItem != null && img != null) {
			trayItem.setImage(img);
		}
    }
    
    /**
     * Maps codes to cached logos: 0 offline, 1 active, 2 and 4 away, 3 dnd, 5 in meeting, 9
     * connecting. Any other code, or a null cache lookup, falls back to the offline logo, so the
     * result is the offline logo whenever nothing else matched.
     */
    private Image getTrayIcon(final int statusCode)
    {
        Image img = null;
        switch (statusCode)
        {
        case 0:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_OFFLINE);
            break;
        case 1:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_ACTIVE);
            break;
        case 2:
        case 4:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_AWAY);
            break;
        case 3:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_DND);
            break;
        case 5:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_IN_MTG);
            break;
        case 9:
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_CONNECTING);
            break;
        default:
            break;
        }
        if(img == null){
            img = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_OFFLINE);
        }

        return img;
    }

    /**
     * Add the tray listeners only when we've successfully created a tray item
     */
    private synchronized void enableTray()
    {
        if (!isTrayEnabled)
        {
            // A right-click on the tray item (MenuDetect) opens the context menu; a selection
            // event is handled by TrayMenuActionAdapter's shared instance.
            trayItem.addListener(SWT.MenuDetect, new Listener()
                {

                    public void handleEvent(Event e)
                    {
                        showRightClickMenu();
                    }
                });

            trayItem.addListener(SWT.Selection, TrayMenuActionAdapter.getInstance());
            isTrayEnabled = true;
        }
    }

    /**
     * Runs before the menu listener is registered, so fillInLoginGroup always finds non-null
     * actions to insert.
     */
    private void makeActions()
    {
        loginAction = new LoginAction();
        logOutAction = new LogoutAction();
        singleCommLogOutAction = new LogoutAction(1);
    }

    /**
     * The groups are added first, because appendToGroup throws IllegalArgumentException for an
     * unknown group id. Next come the extension actions sorted by label, then the four status
     * actions appended to the status group in fixed order. Each status action is also registered
     * as a listener of the menu.
     */
    private void loadTrayMenuMgr()
    {
        makeActions();
        // Any previous full menu is disposed before a new one replaces it.
        if(trayMenuMgr != null){
            trayMenuMgr.dispose();
        }
        trayMenuMgr = new MenuManager();
        // Makes fillInLoginGroup run each time this menu is about to show.
        trayMenuMgr.addMenuListener(this);

        trayMenuMgr.add(new GroupMarker(MENU_PATH_TOP));
        trayMenuMgr.add(new Separator(MENU_PATH_UPDATES));
        trayMenuMgr.add(new Separator(MENU_PATH_PLUGINS));
        trayMenuMgr.add(new Separator(MENU_PATH_EDIT));
        trayMenuMgr.add(new Separator(MENU_PATH_STATUS));
        trayMenuMgr.add(new Separator(MENU_PATH_LOGIN));
        trayMenuMgr.add(new Separator(MENU_PATH_END));

        trayMenuActions = getTrayMenuActions();
        // Sorting by label puts the extension items in label order within each group; the cached
        // list itself is reordered.
        Collections.sort(trayMenuActions, TrayMenuComparator.getInstance());
        for (Iterator it = trayMenuActions.iterator(); it.hasNext();)
        {
            TrayMenuAction action = (TrayMenuAction)it.next();
            try
            {
                trayMenuMgr.appendToGroup(action.getPath(), action);
            }
            catch (IllegalArgumentException iae)
            {
                // group not found, fall back to the updates group
                trayMenuMgr.appendToGroup(MENU_PATH_UPDATES, action);
            }
        }

        ChangeStatusActiveAction go = new ChangeStatusActiveAction();
        trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, go);
        trayMenuMgr.addMenuListener(go);

        ChangeStatusAwayAction away = new ChangeStatusAwayAction();
        trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, away);
        trayMenuMgr.addMenuListener(away);

        ChangeStatusInMtgAction inMtg = new ChangeStatusInMtgAction();
        trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, inMtg);
        trayMenuMgr.addMenuListener(inMtg);

        ChangeStatusDndAction dnd = new ChangeStatusDndAction();
        trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, dnd);
        trayMenuMgr.addMenuListener(dnd);
    }

    /**
     * Holds only a login group containing the LoginActionFacade; it is shown until the service hub
     * is initialized.
     */
    private void loadTrayMenuMgrFacade()
    {
        trayMenuMgrFacade = new MenuManager();
        trayMenuMgrFacade.add(new Separator(MENU_PATH_LOGIN));
        LoginActionFacade loginFacade = new LoginActionFacade();
        trayMenuMgrFacade.prependToGroup(MENU_PATH_LOGIN, loginFacade);
    }

    /**
     * The login and logout items are inserted only once ServiceHub reports that it is initialized.
     */
    public void menuAboutToShow(IMenuManager manager)
    {
        if (ServiceHub.isInitialized())
        {
            fillInLoginGroup(manager);
        }
    }
    
    /**
     * Both actions are removed by id before being added back, so repeated menu shows do not stack
     * duplicates. prependToGroup places each item at the head of the group, so adding logout and
     * then login leaves login above logout.
     */
    private void fillInLoginGroup(IMenuManager manager){
        
        manager.remove(logOutAction.getId());
        manager.remove(loginAction.getId());
        // With more than one community the general logout action is used; with zero or one, the
        // singular variant is used.
        if (CommunityUtil.getAllCommunities().size() > 1)
        {
            manager.prependToGroup(MENU_PATH_LOGIN, logOutAction);
        }
        else
        { // use singular "Log out"
            manager.prependToGroup(MENU_PATH_LOGIN, singleCommLogOutAction);
        }
        manager.prependToGroup(MENU_PATH_LOGIN, loginAction);

        // The listeners are registered once; the flag is never reset here.
        if (!addedLoginItemListeners)
        {
            manager.addMenuListener(loginAction);
            manager.addMenuListener(logOutAction);
            manager.addMenuListener(singleCommLogOutAction);
            addedLoginItemListeners = true;
        }
        // When the login component reports alwaysLoggedIn, both logout variants are disabled;
        // nothing in this method enables them again.
        if(LoginActivator.getDefault().alwaysLoggedIn()){
            logOutAction.setEnabled(false);
            singleCommLogOutAction.setEnabled(false);
        }
    }

    /**
     * Parses the extensions on the first call and returns the cached list after that; the caller
     * gets the live list, which loadTrayMenuMgr sorts in place.
     */
    public List getTrayMenuActions()
    {
        if (trayMenuActions == null)
        {
            trayMenuActions = createTrayMenuActions();
        }
        return trayMenuActions;
    }

    /**
     * Parse plugin.xml for menu definitions from other plugins
     * 
     * @return a list of TrayMenuAction
     */
    private List createTrayMenuActions()
    {
       List trayMenuActions = null;
        ActionSetRegistry reg = WorkbenchPlugin.getDefault()
                .getActionSetRegistry();

        // The list is built from every registered action set, but only sets whose id begins with
        // the package prefix tested below are kept. Their menu children become submenu entries,
        // and their action children become tray actions.
        IActionSetDescriptor[] actionSets = reg.getActionSets();
        // we double the size of the list because we don't know
        // how many text separators are going to be possible
        trayMenuActions = new ArrayList(actionSets.length * 2);

        for (int i = 0; i < actionSets.length; i++)
        {
            IActionSetDescriptor set = actionSets[i];
            if(logger.isLoggable(Level.FINE)){
                logger.fine(NLS.bind(LogMessages.RTCMenuManager_14, set.getId()));  
            }
            IConfigurationElement elem = set.getConfigurationElement();
            IConfigurationElement[] tmas = elem.getChildren();
            String path = null;
            // An action set with a null id, or an id that does not start with the prefix,
            // contributes nothing.
            if (set.getId() == null ||
                    set.getId().indexOf("com.ibm.collaboration.realtime") != 0)
            { //$NON-NLS-1$
                continue;
            }

            for (int j = 0; j < tmas.length; j++)
            {
                IConfigurationElement tma = tmas[j];
                /*
                 * <menu id="ibm.sametime"
                 * path="sametime"
                 * label="%SametimeMenu.label"
                 * </menu>
                 */
                if ("menu".equals(tma.getName()))
                { //$NON-NLS-1$
                    // A menu child is kept only if its path attribute begins with the top-level
                    // menu prefix.
                    path = tma.getAttribute("path"); //$NON-NLS-1$
                    String id = tma.getAttribute("id"); //$NON-NLS-1$
                    TrayMenuAction parentMenuAction = null;
                    if (path == null ||
                            !path.startsWith("sametime")) continue;  //$NON-NLS-1$

                    // The submenu's id is the prefix, a slash and the menu id, and getParentAction
                    // matches action paths against it. For example, menu id "foo" gives
                    // "<prefix>/foo", so an action with menubarPath "<prefix>/foo/g1" nests under
                    // it.
                    parentMenuAction = new TrayMenuAction(
                            "sametime/" + tma.getAttribute("id"), //$NON-NLS-1$ //$NON-NLS-2$
                            tma.getAttribute("label"), path); //$NON-NLS-1$

                    trayMenuActions.add(parentMenuAction);
                    if(logger.isLoggable(Level.FINE)){
                        logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_6, id, path));  
                    }
                    IConfigurationElement[] subItems = tma.getChildren();
                    for(int k = 0; k < subItems.length; k++)
                    {
                        if(logger.isLoggable(Level.FINE)){
                            logger.fine(new StringBuilder(String.valueOf(LogMessages.RTCMenuManager_26)).append(subItems[k].getAttribute("name")).toString());  
                        }
                        // groupMarker and separator children become named groups inside the
                        // submenu's own manager, qualified as prefix/id/name, so nested actions
                        // can be placed in them.
                        if ("groupMarker".equals(subItems[k].getName()))
                        { //$NON-NLS-1$
                            if(parentMenuAction != null){
                                parentMenuAction.manager.add(new GroupMarker("sametime/" //$NON-NLS-1$
                                        + id + "/" + subItems[k].getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$ 
                            }
                        }
                        else if ("separator".equals(subItems[k].getName()))
                        { //$NON-NLS-1$
                            if(parentMenuAction != null){
                                parentMenuAction.manager.add(new Separator("sametime/" //$NON-NLS-1$
                                        + id + "/" + subItems[k].getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$ 
                            }
                        }
                    }
                }
                else if ("action".equals(tma.getName()))
                { //$NON-NLS-1$
                    // An action child is kept only when its menubarPath starts with the prefix
                    // followed by a slash.
                    path = tma.getAttribute("menubarPath"); //$NON-NLS-1$
                    if(path == null || !path.startsWith("sametime/")){ //$NON-NLS-1$
                        continue;
                    }
                    
                    // Returns null when the class cannot be instantiated or is not an
                    // IActionDelegate; such entries are dropped.
                    TrayMenuAction menuAction = getTrayMenuAction(tma, path);
                    
                    if(menuAction != null){
                        
                        // Nesting depends on order: a submenu must already be in the list when its
                        // action is read. Otherwise the action is added at top level and placed
                        // later by its path.
                        TrayMenuAction parent = getParentAction(trayMenuActions, path);
                        
                        if (parent != null)
                        {
                            if(logger.isLoggable(Level.FINE)){
                                logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_5, menuAction.getText(), parent.getId()));  
                            }
                            parent.addAction(menuAction);
                        }
                        else
                        {
                            if(logger.isLoggable(Level.FINE)){
                                logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_4, menuAction.getText(), path));  
                            }
                            trayMenuActions.add(menuAction);
                        }
                    }
                }
            }
        }
        return trayMenuActions;
    }

    /**
     * Returns the first list entry with a non-null id that is a prefix of inPath (indexOf equals
     * 0); null path, null list or no match gives null.
     */
    private TrayMenuAction getParentAction(List list, String inPath)
    {
        
        if(inPath == null){
            return null;
        }
        
        if(list == null){
            return null;
        }
        for(int i = 0; i < list.size(); i++){
            TrayMenuAction tig = (TrayMenuAction)list.get(i);
            if(tig.getId() == null){
                continue;
            }
            if(inPath.indexOf(tig.getId()) == 0){
                return tig;
            }
        }
        
        return null;
        
    }

    /**
     * Instantiates the extension's class attribute. A pulldown delegate becomes a menu-style tray
     * action whose menu creator forwards getMenu and dispose to the delegate. Any other
     * IActionDelegate becomes a plain tray action; if it also implements IActionDelegate2, it is
     * initialised with that action. The contributing namespace is passed along with the label, id
     * and path. Any exception is logged at INFO and null is returned.
     */
    private TrayMenuAction getTrayMenuAction(
            IConfigurationElement tma, String inPath)
    {
        TrayMenuAction menuAction = null;
        try
        {
            tma.getAttribute("class");//$NON-NLS-1$
            Object command = tma.createExecutableExtension("class"); //$NON-NLS-1$
            if (command instanceof IActionDelegate)
            {
                String inMgrId = null;
                String winMgrId = tma.getNamespace();

                String inMgrTxt = tma.getAttribute("label");//$NON-NLS-1$
                if (useTrayIcons)
                {
                    inMgrId = tma.getAttribute("icon");//$NON-NLS-1$
                }

                String inId = tma.getAttribute("id");//$NON-NLS-1$

                IActionDelegate ad = (IActionDelegate)command;
                if (ad instanceof IWorkbenchWindowPulldownDelegate2)
                {
                    menuAction = new TrayMenuAction(ad, true, inId, winMgrId,
                            inMgrId, inMgrTxt, inPath);
                    final IWorkbenchWindowPulldownDelegate2 ww = (IWorkbenchWindowPulldownDelegate2)ad;
                    menuAction.setMenuCreator(new IMenuCreator()
                    {
                        public Menu getMenu(Control parent)
                        {
                            return ww.getMenu(parent);
                        }

                        public void dispose()
                        {
                            ww.dispose();
                        }

                        public Menu getMenu(Menu parent)
                        {
                            return ww.getMenu(parent);
                        }
                    });
                }
                else
                {
                    menuAction = new TrayMenuAction(ad, inId, winMgrId,
                            inMgrId, inMgrTxt, inPath);
                    if (ad instanceof IActionDelegate2)
                    {
                        IActionDelegate2 ad2 = (IActionDelegate2)ad;
                        ad2.init(menuAction);
                    }
                }
            }

        }
        catch (Exception e)
        {
            if(logger.isLoggable(Level.INFO)){
                logger.log(Level.INFO, LogMessages.RTCMenuManager_2, e);  
            }   
        }

        return menuAction;
    }

    /**
     * A stateless comparator shared as one instance; it orders actions by label with
     * String.compareTo, which is case-sensitive.
     */
    private static class TrayMenuComparator implements Comparator
    {
        private static TrayMenuComparator trayComparator = new TrayMenuComparator();

        static TrayMenuComparator getInstance()
        {
            return trayComparator;
        }

        TrayMenuComparator(){}
        
        public int compare(Object o1, Object o2)
        {
            TrayMenuAction action1 = (TrayMenuAction)o1;
            TrayMenuAction action2 = (TrayMenuAction)o2;
            return action1.getText().compareTo(action2.getText());
        }

    }

    /**
     * The shell is created once and reused. The context menu comes from whichever manager
     * getMenuManager currently selects. In standalone mode, the first item becomes the default
     * item when the menu shows; if the menu has no items, getItem(0) throws and the catch swallows
     * it.
     */
    private void showRightClickMenu()
    {
        if (shell == null)
        {
            if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
                shell = new Shell(getDisplay(), SWT.RIGHT_TO_LEFT);
            else
                shell = new Shell(getDisplay());
        }
        MenuManager mgr = getMenuManager();

        final Menu menu = mgr.createContextMenu(shell);
        menu.setVisible(true);
        menu.addMenuListener(new MenuListener()
            {

                public void menuHidden(MenuEvent arg0)
                {
                    // The menu may be reused on the next right-click, so this listener is removed
                    menu.removeMenuListener(this);
                }

                public void menuShown(MenuEvent arg0)
                {
                    try
                    {
                        if(PlatformUtil.isStandalone()){
                            menu.setDefaultItem(menu.getItem(0));
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
    }

    /**
     * Before the service hub is initialized, the facade is built once and returned. On the first
     * call after initialization, the full menu is built and cached and the facade is disposed, so
     * every later call returns the full menu. For example, a right-click during login shows only
     * the login item, and the next right-click after initialization shows the full menu.
     */
    private MenuManager getMenuManager()
    {
        MenuManager menuMgr = null;
        if (trayMenuMgr == null)
        {
            if (ServiceHub.isInitialized())
            {
                loadTrayMenuMgr();
                menuMgr = trayMenuMgr;
                if (trayMenuMgrFacade != null)
                {
                    trayMenuMgrFacade.dispose();
                }
            }
            else
            {
                if (trayMenuMgrFacade == null)
                {
                    loadTrayMenuMgrFacade();
                }
                menuMgr = trayMenuMgrFacade;
            }
        }
        else
        {
            menuMgr = trayMenuMgr;
        }
        return menuMgr;
    }

    /**
     * Each widget is checked for null and prior disposal, so repeated calls do nothing further.
     * Disposing the tray item fires its Dispose listener, which releases the initial image.
     */
    public static void disposeTray()
    {
        if (shell != null && !shell.isDisposed())
        {
            shell.dispose();
        }
        if (trayItem != null && !trayItem.isDisposed())
        {
            trayItem.dispose();
        }
    }

    /**
     * Strips only the first '&', then puts the product text and the status on separate tooltip
     * lines. For example, "In a &meeting" becomes "In a meeting", and "A&&B" becomes "A&B". It
     * does nothing while there is no tray item.
     */
    public static void setToolTipText(String statusText)
    {
       if(trayItem != null){

           int i2A = statusText.indexOf('&');
           if (i2A >= 0) // remove 1 &
           {
               statusText = statusText.substring(0, i2A) + statusText.substring(i2A+1);
           }
           trayItem.setToolTipText(getProductText() + "\n" + statusText); //$NON-NLS-1$
       }
    }

    /**
     * Binds a fixed argument into the localized product message that forms the tooltip's first
     * line.
     */
    private static String getProductText()
    {
        return NLS.bind(Messages.ibmLotusSametimeConnectVersion, "8.0.2"); //$NON-NLS-1$
    }
}
