/*
 * A JFace action that keeps the user's own community status and status message and, when run,
 * drops a menu down beneath its tool item. An inner listener receives community login, status and
 * lifecycle events. Login, logout and status changes are queued onto the SWT UI thread through
 * Display.asyncExec before they reach updateMyStatus or the abstract hooks. Lifecycle updates call
 * handleCommunityUpdated directly. The toolbar is touched only after setToolBarManager has been
 * called; before that, status updates just store their values.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public abstract class BaseStatusAction extends Action {

    /**
     * Last status code stored by updateMyStatus; it is 0 until the first update.
     */
    private int currentStatus;
    private String currentStatusMessage;
    /**
     * Created once per action and never registered here; subclasses get it through
     * getCommunityAdapter to attach it to a community.
     */
    private final CommunityAdapter communityAdapter = new CommunityAdapter();
    private SToolBarManager toolBarMgr;
    /**
     * Toolbar that currently carries the two accessibility listeners, kept alongside them so they
     * can be removed before new ones are added.
     */
    private SToolBar listenedToolBar;
    private AccessibleAdapter accessibleListener;
    private AccessibleControlAdapter accessibleControlListener;

    protected BaseStatusAction()
    {
        super();
    }

    protected BaseStatusAction(String text)
    {
        super(text);
    }

    protected BaseStatusAction(String text, int style)
    {
        super(text, style);
    }

    protected CommunityAdapter getCommunityAdapter()
    {
        return communityAdapter;
    }

    protected int getCurrentStatus()
    {
        return currentStatus;
    }

    protected String getCurrentStatusMessage()
    {
        return currentStatusMessage;
    }

    public void setToolBarManager(SToolBarManager toolBarMgr) {
    	this.toolBarMgr = toolBarMgr; 
    }
    
    @Override
    public void run()
    {
       displayToolItemMenu();
    }

    /**
     * Does nothing without both a menu creator and a toolbar manager. The toolbar item used is the
     * one at the manager index minus one, so an id at manager position 3 takes its tooltip and
     * bounds from toolbar item 2.
     */
    protected void displayToolItemMenu() {
    	IMenuCreator menuCreator = getMenuCreator();
    	if(menuCreator == null || toolBarMgr == null) return;
    	final SToolBar toolBar = (SToolBar)toolBarMgr.getControl2();
    	final int index = toolBarMgr.indexOf(getId());
    	
        // Removes the listeners from the previous run so that repeated runs do not stack handlers
        // on the same toolbar.
        if (listenedToolBar != null && !listenedToolBar.isDisposed()) {
        	listenedToolBar.getAccessible().removeAccessibleListener(accessibleListener);
        	listenedToolBar.getAccessible().removeAccessibleControlListener(accessibleControlListener);
        }
        listenedToolBar = toolBar;
        // Both the accessible name and the accessible value report the item's tooltip, so
        // assistive technology announces the item that owns the menu.
        accessibleListener = new AccessibleAdapter() {
        	@Override
        	public void getName(AccessibleEvent e) {
        		e.result = toolBar.getItem(index - 1).getToolTipText();
        	}
        };
        toolBar.getAccessible().addAccessibleListener(accessibleListener);
        accessibleControlListener = new AccessibleControlAdapter() {
        	@Override
        	public void getValue(AccessibleControlEvent e) {
        		e.result = toolBar.getItem(index - 1).getToolTipText();
        	}
        };
        toolBar.getAccessible().addAccessibleControlListener(accessibleControlListener);

    	Menu menu = menuCreator.getMenu(toolBar);
    	// The menu opens at the item's bottom-left corner: an item at (40, 2) with height 22 gives
    	// (40, 24) in toolbar coordinates, which is then converted to display coordinates.
    	Rectangle r = toolBar.getItem(index - 1).getBounds();
    	Point p = new Point(r.x, r.y + r.height);
    	p = toolBar.toDisplay(p);
    	menu.setLocation(p);
    	menu.setVisible(true);
    }
    
    /**
     * Stores the values first, so the contribution item's update can read the new status, and then
     * moves accessible focus to child id -1, which SWT uses for the control itself.
     */
    protected void updateMyStatus(int status, String statusText)
    {
        currentStatus = status;
        currentStatusMessage = statusText;
        if (toolBarMgr != null) {
        	// The lookup by id runs only when the manager holds items; a missing item is skipped.
        	if (toolBarMgr.getItems().length > 0) {
        		IContributionItem item = toolBarMgr.find(getId());
        		if (item != null) item.update();
        	}
        	Control control = toolBarMgr.getControl2();
        	if (control != null) {
        		Accessible accessible = control.getAccessible();
         		if (accessible != null) {
         			accessible.setFocus(-1);
         		}
        	}
        }
    }

    protected void updateMyStatus(int status)
    {
        updateMyStatus(status, null);
    }

    /**
     * Run on the UI thread through asyncExec when a login completes.
     */
    protected abstract void handleCommunityLogin();

    protected abstract void handleCommunityLogout();

    /**
     * Unlike the login and logout hooks, this one is called on whatever thread delivers the
     * lifecycle event.
     */
    protected abstract void handleCommunityUpdated();

    private class CommunityAdapter extends CommunityListenerAdapter
    {
        @Override
        public void handleCommunityLoginEvent(CommunityLoginEvent e)
        {
            switch (e.getType())
            {
                case CommunityLoginEvent.TYPE_LOGGED_IN:
                    asyncHandleCommunityLogin();
                    break;

                case CommunityLoginEvent.TYPE_LOGIN_STARTED:
                    // When a login starts, the status is set to the fixed code 9 with no message.
                    asyncUpdateMyStatus(9, null);
                    break;

                // A login error without a token is handled exactly like a logout.
                case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOTOKEN:
                case CommunityLoginEvent.TYPE_LOGGED_OUT:
                    asyncHandleCommunityLogout();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void handleCommunityLifecycleEvent(CommunityLifecycleEvent e)
        {
            switch (e.getType())
            {
                case CommunityLifecycleEvent.TYPE_UPDATE:
                    handleCommunityUpdated();
                    break;

                default:
                    // we are not interested in other types of state transitions
                    break;
            }
        }

        @Override
        public void handleCommunityStatusEvent(CommunityStatusEvent e)
        {
            // Converts the community's status value to the PeopleUtil code before posting it to
            // the UI thread.
            asyncUpdateMyStatus(PeopleUtil.convertFromRtcStatus(e.getStatus()), e.getStatusMessage());
        }

        private void asyncHandleCommunityLogin()
        {
            // asyncExec returns immediately; queued runnables execute on the UI thread in the
            // order they were posted.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    handleCommunityLogin();
                }
            });
        }

        private void asyncHandleCommunityLogout()
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    handleCommunityLogout();
                }
            });
        }

        private void asyncUpdateMyStatus(final int status, final String statusMsg)
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    updateMyStatus(status, statusMsg);
                }
            });
        }
    }

}
