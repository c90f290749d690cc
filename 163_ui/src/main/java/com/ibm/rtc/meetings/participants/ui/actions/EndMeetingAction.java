/*
 * Offers a meeting manager a drop-down with two choices: end the meeting for everyone, or just
 * leave it. setSession, isVisible and the permissions-changed listener all apply the same
 * enablement rule: the server must pass the "rtc4web" 1.1 feature check and the session's managers
 * must include the current user name. The menu is rebuilt on each request, and only one live
 * instance is kept in a field so the previous one is disposed first. Leaving is passed to an owned
 * LeaveMeetingAction that shares this session. Ending confirms with a dialog, sends a stop-sharing
 * request and an eject-all notification that excludes the user, then closes the window.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ejectuser.EjectUserNotification;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to handle ending a meeting
 *
 */
public class EndMeetingAction extends AbstractMeetingAction
{

    /**
     * Id that can act as a key
     */
    public static final String END_MEETING_ID = "com.ibm.rtc.meetings.participants.ui.actions.endmeetingaction";
    
    //used to verify if supported on server
    private boolean isServerSupported = false;
    /**
     * Most recently built drop-down menu. handleGetMenu disposes and replaces it; the menu
     * creator's dispose clears it.
     */
    private Menu menu = null;
    private static Logger logger = Logger.getLogger(EndMeetingAction.class.getName());
    /**
     * Owned helper that runs the leave confirmation. It is created in the constructor and only
     * gets its session in setSession, so leaving relies on setSession having run first.
     */
    private LeaveMeetingAction leaveMeetingAction = null;
    private IMenuCreator menuCreator = null;


    /** Creates a new EndMeetingAction
     *
     */
    public EndMeetingAction()
    {
        // With drop-down style, the toolbar asks the menu creator below for the menu rather than
        // only calling run.
        super(IAction.AS_DROP_DOWN_MENU);
        menuCreator = new IMenuCreator()
        {

			@Override
			public void dispose() {
				// The null check lets dispose run before any menu was built, or run twice.
				// Clearing the field lets handleGetMenu start fresh.
				if (menu != null)
				{
				    menu.dispose();
				    menu = null;
				}
			}

			@Override
			public Menu getMenu(Control parent) {
				// Both overloads go to handleGetMenu. Its Menu-parent version returns null, so no
				// cascading submenu is offered.
				return handleGetMenu(parent);
			}

			@Override
			public Menu getMenu(Menu parent) {
				return handleGetMenu(parent);
			}
        	
        };
        setMenuCreator(menuCreator);
        leaveMeetingAction = new LeaveMeetingAction();
    }           
    
    @Override
    public void dispose() {
    	super.dispose();
	}

	/**
     * Shows the end/leave meeting menu at the action's menu position.
     */
    public void run()
    {
    	// Builds a fresh menu on the active shell and shows it at the position the base class
    	// supplies, so clicking the button and the arrow open the same two items.
    	Menu menu = handleGetMenu(Display.getDefault().getActiveShell());
    	menu.setLocation(getMenuXPosition(), getMenuYPosition());
    	menu.setVisible(true);
    }
    
    
    
    @Override
    public boolean isVisible()
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(EndMeetingAction.class.getName(), "isVisible");
    	}
    	// Enablement is recomputed each time the toolbar asks. The action is therefore hidden, not
    	// just greyed, whenever the user is not a manager or the server fails the version check.
    	checkEnableAction();
        boolean visible = super.isVisible() && isEnabled();
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(EndMeetingAction.class.getName(), "isVisible", visible);
    	}
        return visible;
    }
    
    
    @Override
    public void setSession(Session session)
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(EndMeetingAction.class.getName(), "setSession");
    	}

        // The base class must hold the session before checkEnableAction, which reads the managers
        // list and user name through getSession.
        super.setSession(session);

        //check version of server, else do not enable because permission function will not work.
        isServerSupported =   ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(),
                                    "rtc4web",
                                    1.1);
        checkEnableAction();
        
        // A new listener is added on every call, so calling setSession again registers another
        // one.
        PermissionsHandler permissionsHandler = new PermissionsHandler();
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", permissionsHandler);
        // Gives the leave helper the same session, so its run can reach the window and the
        // notification center.
        leaveMeetingAction.setSession(session);
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(EndMeetingAction.class.getName(), "setSession");
    	}
    
    }

    
    
    protected boolean checkEnableAction()
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(EndMeetingAction.class.getName(), "checkEnableAction");
    	}
        boolean changed = false;
        // Compared with the final state to produce the return value. For example, disabled before
        // and a manager user now gives true.
        boolean oldVal = getEnabled();
        
        if (isServerSupported)
        {
        	if (logger.isLoggable(Level.FINER))
        	{
        		logger.finer("End Meeting supported on the server");
        	}
        	// With no session there is nothing to check. It returns false early and leaves the
        	// enabled state as it was.
        	if (getSession() == null)
        	{
        		return false;
        	}
            // Enabled only when the current user name appears in the session's managers list.
            if(getSession().getManagers().contains(getSession().getUserName()))
            {
            	if (logger.isLoggable(Level.FINER))
            	{
            		logger.finer("User is a manager, enabling action");
            	}
                setEnabled(true);
            }
            else
            {
            	if (logger.isLoggable(Level.FINER))
            	{
            		logger.finer("User is not a manager, disabling action");
            	}
                setEnabled(false);
            } 
        }
        else
        {
        	if (logger.isLoggable(Level.FINER))
        	{
        		logger.finer("End meeting is not supported on this server");
        	}
            setEnabled(false);
        }
        
        // The result tells callers whether the state flipped. setSession and the permissions
        // listener in this class ignore it.
        if (oldVal != getEnabled())
        {
            changed = true;
        }

    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(EndMeetingAction.class.getName(), "checkEnableAction", changed);
    	}
        return changed;
    }
    
	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing to do
	}      

    
    /**
     * Re-runs the manager check when permissions change, so a user who gains or loses manager
     * rights sees the state follow.
     */
    private class PermissionsHandler implements NotificationListener 
    {
        public void notification(Notification notify)
        {
        	if (logger.isLoggable(Level.FINER))
        	{
        		logger.finer("Permissions Handler notification, checking enable action");
        	}
            checkEnableAction();
        }
    }


	/**
	 * Disposes the previous menu before creating a new one, so repeated opens do not pile up menus
	 * held by this action. The menu is made visible here and again in run.
	 */
	public Menu handleGetMenu(Control parent) {
		if (menu != null)
		{
			menu.dispose();
		}
		menu = new Menu(parent);
		populateMenu(menu);
		menu.setVisible(true);
		return menu;
	}


	/**
	 * No menu is supplied when the parent is another menu.
	 */
	public Menu handleGetMenu(Menu parent) {
		return null;
	}

	/**
	 * Adds the two items in a fixed order, End Meeting first and Leave Meeting second, each wired
	 * to its own handler.
	 */
	private void populateMenu(Menu menu) {

        MenuItem endMeetingMenuItem = new MenuItem(menu, SWT.NONE);
        endMeetingMenuItem.setText(Messages.endMeetingMenuText);

        endMeetingMenuItem.addSelectionListener(new SelectionAdapter()
        {
        	@Override
            public void widgetSelected(SelectionEvent e)
            {
                doEndPressed();
            }
        });
        
        MenuItem leaveMeetingMenuItem = new MenuItem(menu, SWT.NONE);
        leaveMeetingMenuItem.setText(Messages.leaveMeetingText);

        leaveMeetingMenuItem.addSelectionListener(new SelectionAdapter()
        {
        	@Override
            public void widgetSelected(SelectionEvent e)
            {
                doLeavePressed();
            }
        });
		
	}

	/**
	 * User pressed the "Leave Meeting" menu
	 */
	private void doLeavePressed() {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(EndMeetingAction.class.getName(), "doLeavePressed");
    	}
		// The helper handles the whole leave confirmation and the shell close.
		leaveMeetingAction.run();
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(EndMeetingAction.class.getName(), "doLeavePressed");
    	}
	}

	/**
	 * User pressed the "End Meeting" from the menu
	 */
	private void doEndPressed() {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(EndMeetingAction.class.getName(), "run");
    	}
    	//eject everyone except the current user
        EjectUserNotification eun = new EjectUserNotification();
        // Eject-all with the user as the only exclusion removes every other participant, while
        // this client stays to close its own window.
        eun.setEjectAll(true);
        ParticipantListController listController =
            (ParticipantListController) session.getController("com.lotus.sametime.meeting.participants");
        // Looks up the participants controller under this key to find the user's own participant
        // to exclude.
        Participant selfParticipant = listController.getSelf();
        eun.addExcludeParticipant(selfParticipant);
        
        Shell parentShell = ((IWorkbenchWindow)session.getContext()).getShell();
        // The message gains the audio/video sentence only when room video is allowed. A result of
        // 0 below means the first label, the end-meeting button, was chosen.
        MeetingMessageDialog msgDialog = new MeetingMessageDialog(parentShell, Messages.endMeetingDialogTitle,
            Messages.endMeetingDialogMessage  + " " +
        	(session.isRoomVideoAllowed() ? Messages.endMeetingDialogMessageAV : ""), 
            0, new String[]
                                               {Messages.endMeetingDialogButton, MeetingMessageDialog.CANCEL}, 0, 32768);
        int result = msgDialog.open();

        // Any other result sends nothing and keeps the window open.
        if(result == 0)//clicked yes/OK
        {			
   			//stop content sharing before ejecting the participants
   	        Notification contentNotify = new Notification(this, "ContentStopSharingRequest", null);
   	        // Stop-sharing goes out before the eject notification, so sharing is asked to end
   	        // before participants are removed.
   	        getSession().getNotificationCenter().notify(contentNotify);

        	Notification notification = new Notification(this, "ParticipantsEjectUsers", eun);
            getSession().getNotificationCenter().notify(notification);
            // The shell closes only after both notifications have been sent.
            parentShell.close();
        }
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(EndMeetingAction.class.getName(), "run");
    	}
	}

}
