/*
 * Confirms and then closes the meeting window for a user who leaves on their own. Its enablement
 * is the opposite of the end-meeting choice. On servers that pass the "rtc4web" 1.1 check, it is
 * enabled only for users outside the managers list; on servers that fail the check, it is always
 * enabled. setSession computes the state, listens for permission changes, and asks for a toolbar
 * refresh only when the state flipped. isVisible recomputes the state on each call.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to handle leaving a meeting
 *
 */
public class LeaveMeetingAction extends AbstractMeetingAction
{

    /**
     * Id that can act as a key
     */
    public static final String END_MEETING_DROPDOWN_ID = "com.ibm.rtc.meetings.participants.ui.actions.leavemeetingaction";
    private static Logger logger = Logger.getLogger(LeaveMeetingAction.class.getName());


    //used to verify if supported on server. Not having it indicates an older version
    private boolean isServerSupported = false;

    @Override
    public void run()
    {
    	// The stop request goes out before the dialog, so it is sent even if the user then
    	// cancels.
    	if (session.isFullScreen()) {
   	        session.getNotificationCenter().notify(this, "stopFullScreen", null);
   		}

    
        IWorkbenchWindow window = (IWorkbenchWindow)getSession().getContext();
        Shell shell = window.getShell();
        MeetingMessageDialog msgDialog = new MeetingMessageDialog(shell, Messages.leaveMeetingTextTitle,
            Messages.leaveMeetingConfirmationMessage, 
            0, new String[]
                                               {Messages.leaveMeetingText, MeetingMessageDialog.CANCEL}, 
                                               0, 16384);
        int result = msgDialog.open();

        // Only the first button, the leave label, closes the shell. Any other result leaves the
        // window open.
        if(result == 0)//leave meeting
        {		
        	shell.close();
        }
    }



    @Override
    public boolean isVisible()
    {
        // Recomputed on every query, so the toolbar hides this action for managers.
        checkEnableAction();
        boolean visible = super.isVisible() && isEnabled();
        if (logger.isLoggable(Level.FINER)){
        	logger.finer("isVisible State: " + visible);
        }
        return visible;
    }
    
	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing to do
	}      

    
    @Override
    public void setSession(Session session)
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(LeaveMeetingAction.class.getName(), "setSession");
    	}

        super.setSession(session);

        //check version of server, else do not check for manager because permission function will not work.
        isServerSupported =   ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(),
                                    "rtc4web",
                                    1.1);
        boolean changed = checkEnableAction();
        PermissionsHandler permissionsHandler = new PermissionsHandler();
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", permissionsHandler);
        // A refresh is requested only when enablement actually flipped, for example from enabled
        // to disabled for a manager.
        if (changed)
        {
            session.getNotificationCenter().notify(new Notification(this, "refreshGlobalToolbar",null));        	
        }
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(LeaveMeetingAction.class.getName(), "setSession");
    	}
    
    }

    private boolean checkEnableAction()
    {
    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.entering(LeaveMeetingAction.class.getName(), "checkEnableAction");
    	}
        boolean changed = false;
        // Compared with the new state at the end to produce the return value.
        boolean oldVal = getEnabled();
    	
        if (isServerSupported)
        {
            //user is NOT a manager, then enable
            if(getSession().getManagers().contains(getSession().getUserName()))
            {
                setEnabled(false);
            }
            else
            {
                setEnabled(true);
            } 
        }
        else
        {
            //make available on old servers without checking for manager
            setEnabled(true);
        }
        
        if (oldVal != getEnabled())
        {
            changed = true;
        }

    	if (logger.isLoggable(Level.FINER))
    	{
    		logger.exiting(LeaveMeetingAction.class.getName(), "checkEnableAction", changed);
    	}
        return changed;
    }

    private class PermissionsHandler implements NotificationListener 
    {
        public void notification(Notification notify)
        {
            // The return value is ignored here, so a permissions change does not itself request a
            // toolbar refresh.
            checkEnableAction();
        }
    }

}
