/*
 * Brings the contact list view to the front. Standalone mode uses a ribbon-based window; otherwise
 * a shelf-based window is used. showRibbonView and showPanel each look for the window holding the
 * view when several windows are open, restore and activate its shell, then show the view.
 * showPanel first prefers the window from ImHubWorkbenchWindowAdvisorShelf. Failing that, it falls
 * back to the SwitcherService default window and reaches its right shelf page by reflection. Both
 * paths open a new workbench window when no window is found, and run on Mac also raises open chats
 * on alternate calls.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.launcher.SwitcherService;
import com.ibm.rcp.ui.shelf.ShelfPage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.osgi.util.tracker.ServiceTracker;

public class ShowWindowAction implements IWorkbenchWindowActionDelegate {
    
    private static final Logger logger = Logger.getLogger(ShowWindowAction.class.getName());
    /**
     * Static tracker shared by all instances. It is created and opened on the first
     * getSwitcherService call and stays open, since dispose does nothing.
     */
    private static ServiceTracker switcherServiceTracker;

    public ShowWindowAction() {
        // do nothing
    }

    // -- IWorkbenchWindowActionDelegate --

    public void init(IWorkbenchWindow window) { // do nothing
    }

    public void dispose() {
        // do nothing
    }

    /**
     * Per-instance flag flipped on every run on Mac. The first run sets it true and raises chats,
     * the second sets it false and only shows the list, and so on.
     */
    boolean showChats = false;
    public void run(IAction action) {
    	
    	showContactsList();
    	
    	// on Mac, every other run also raises all open chats
    	if(OSUtils.isMac()){
    		showChats = !showChats;
    		if(showChats){
    			String currentConversations[] = ImChatPlugin.getDefault().getImChatController().getConversationIds();
    			// bringUpAllChats is called only when at least one conversation id exists.
    			if(currentConversations != null && currentConversations.length>0){
    				ImChatPlugin.getDefault().bringUpAllChats();
    			}
    		}
    	}
    }
    
    public void showContactsList() {    
        // Standalone mode uses the ribbon layout; any other mode uses the shelf layout.
        if (PlatformUtil.isStandalone()) {
            showRibbonView("com.ibm.collaboration.realtime.imhub");
        } else {
            showPanel("com.ibm.collaboration.realtime.imhub");
        }  	
    }

    private void showRibbonView(String viewId) {
        // Returns without doing anything when the workbench is not running, because
        // PlatformUI.getWorkbench would throw in that case.
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }  
        
        try {
            IWorkbenchWindow window = null;
            
            // The view-based search runs only with more than one window. With one window the
            // active window is used; if it is null, a new window is opened below.
            if(PlatformUI.getWorkbench().getWorkbenchWindowCount()>1){
                window = findWindow(viewId);
            }else{
                window = Workbench.getInstance().getActiveWorkbenchWindow();
            }
            
            if (window != null) {
                // The shell is restored from minimized before it is made visible and activated, so
                // the activation reaches a window the user can see.
                if (window.getShell().getMinimized())
                    window.getShell().setMinimized(false);
                    
                window.getShell().setVisible(true);
                window.getShell().forceActive();
                
                // Without a RibbonPage the window is still raised, but the view is not shown.
                RibbonPage ribbonPage = RibbonPage.getInstance(window);
                if (ribbonPage != null){
                    ribbonPage.showView(viewId);
                }                    
            } else {
                // Opens a new window with null input when no existing window was chosen.
                PlatformUI.getWorkbench().openWorkbenchWindow(null);
            }
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * Static, so it can be called without an instance.
     */
    public static void showPanel(String viewId) {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }  
        
        // When this window exists it takes precedence. The method raises it and returns, so the
        // view-based search and the shelf page are not used.
        IWorkbenchWindow sameTimeWindow = ImHubWorkbenchWindowAdvisorShelf.getSametimeWindow();
        if(null != sameTimeWindow){
            if (sameTimeWindow.getShell().getMinimized())
                sameTimeWindow.getShell().setMinimized(false);
            
            // maximize the buddylist if serviceHub is not initialized OR user is NOT logged in
            if (!ServiceHub.isInitialized() || !CommunityUtil.isAnyCommunityLoggedIn()) {
        	ImHubWorkbenchWindowAdvisorShelf.getInstance().setShelfMaximized(viewId, true);
            }
            
            sameTimeWindow.getShell().setVisible(true);
            sameTimeWindow.getShell().forceActive();
            return;
        }

        
        ShelfPage shelfPage = null;
        IWorkbenchWindow window = null;
        if(PlatformUI.getWorkbench().getWorkbenchWindowCount()>1){
            window = findWindow(viewId);
        } 
        
        // The SwitcherService default window is used only when the view search found nothing. It
        // can still be null when no switcher service is registered.
        if(window == null) {
            IAdapterManager adapterManager = Platform.getAdapterManager();
            SwitcherService switcherService = getSwitcherService();
            window = switcherService != null ? switcherService.getDefaultWindow() : null;
            
            try {             
                // The interface is loaded by name. Its static RIGHT field is read (the argument to
                // Field.get is ignored for a static field), the window is adapted to it, and
                // getShelfPage(RIGHT) is invoked. Any Throwable, such as the class being absent,
                // is logged and leaves shelfPage null.
                Class cls = Class.forName("com.ibm.rcp.ui.shelf.IWorkbenchWindowWithShelfPages");
                if (cls != null) {
                    Method getShelfPageMethod = cls.getMethod("getShelfPage", new Class[] { String.class });
                    if (getShelfPageMethod != null) {                
                        Field rightPosField = cls.getField("RIGHT");
                        if (rightPosField != null) {
                            String rightArg = (String) rightPosField.get(String.class);                                        
                            Object adaptObject = adapterManager.getAdapter(window, cls);
                            if (adaptObject != null) {
                                shelfPage = (ShelfPage) getShelfPageMethod.invoke(adaptObject,
                                        new Object[] { rightArg });
                            }
                        }
                    }                    
                }
            } catch (Throwable t) {
                logger.logp(Level.WARNING, "ShowWindowAction", "run", "Could not instantiate IWorkbenchWindowWithShelfPages.", t); 
            }
        }        

        // shelfPage is set only on the fallback path. A window found by view search is raised, but
        // no view is shown in it.
        if (window!=null) {          
            if (window.getShell().getMinimized())
                window.getShell().setMinimized(false);
                
            window.getShell().setVisible(true);
            window.getShell().forceActive();
            
            if(shelfPage!=null){
                try{
	            // Exceptions from setMode or showView are dropped. The window stays raised even if
	            // the view does not appear.
	            shelfPage.setMode(3);
	            shelfPage.showView(viewId);
	    	}catch(Exception e)
	    	{
	    	}	    
           }
        } else {
            try {
                // Only reached when no window was found by any route.
                PlatformUI.getWorkbench().openWorkbenchWindow(null);
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Creates and opens the tracker on first use. Afterwards it returns whatever service the
     * tracker holds, which is null when no SwitcherService is registered.
     */
    public static SwitcherService getSwitcherService() {
        if (switcherServiceTracker == null) {
            switcherServiceTracker = new ServiceTracker(ImHub.getBundleContext(),
                    SwitcherService.class.getName(), null);
            switcherServiceTracker.open();
        }
        if (switcherServiceTracker != null) {
            return (SwitcherService) switcherServiceTracker.getService();
        }

        return null;
    }

    /**
     * The first pass scans every page's view references across all windows and stops at the first
     * window holding the id. Only when that fails does a second pass ask each window's RibbonPage.
     * Returns null if neither pass matches.
     */
    private static IWorkbenchWindow findWindow(String viewPartId) {
        IWorkbenchWindow targetWindow = null;
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int wdx = 0; wdx < windows.length && targetWindow == null; wdx++) {
            IWorkbenchPage[] pages = windows[wdx].getPages();
            for (int pdx = 0; pdx < pages.length && targetWindow == null; pdx++) {
                IViewReference[] viewRefs = pages[pdx].getViewReferences();
                for (int vdx = 0; vdx < viewRefs.length && targetWindow == null; vdx++) {
                    if (viewRefs[vdx].getId().equals(viewPartId)) {
                        targetWindow = windows[wdx];
                    }
                }
            }
        }

        if (targetWindow == null) {
            for (int wdx = 0; wdx < windows.length && targetWindow == null; wdx++) {
                RibbonPage page = RibbonPage.getInstance(windows[wdx]);
                if (page != null && page.containsView(viewPartId)) {
                    targetWindow = windows[wdx];
                }
            }
        }

        return targetWindow;
    }
     
    public void selectionChanged(IAction action, ISelection selection) {
        // do nothing
    }
}
