package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ejectuser.EjectUserNotification;
import com.ibm.rtc.meetings.participants.ui.ejectuser.EjectUserConfirmationDialog;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.util.versions.ServerVersionManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to handle ejecting users from the meeting.
 * A selected user is readied for removal from the meeting via a call to EjectUserNotification.addEjectParticipant(Participant) 
 *
 */
public class EjectUserAction extends AbstractMeetingAction
{
    /**
	 * Id that can act as a key
	 */
	public static final String EJECT_USER_ID = "com.ibm.rtc.meetings.participants.ui.actions.EjectUserAction"; //$NON-NLS-1$
	
	/**
	 * Minimum "rtc4web" server version for this action. Below it the action stays disabled,
	 * because the manager permission check relies on it.
	 */
	private static final double MINIMUM_SERVER_VERSION = 1.1;
    
    public boolean isVisible = true;
    
    // current list of users that are selected in the participant list
    Participant[] currentParticipantSelection = null;
    
    //used to verify if the server supports the feature and the user is a manager
    private boolean isServerSupported = true;
    /**
     * Only checkEnableAction sets this. Selection changes can enable the action only while it is
     * true.
     */
    private boolean isAllowedByPermission = false;

    /** Creates a new EjectUserAction
     *
     */
    public EjectUserAction()
    {
        // The action starts disabled. checkEnableAction decides once a session has been set.
        super(Messages.ejectUserActionText, IAction.AS_PUSH_BUTTON);

        setId(EJECT_USER_ID);
        setToolTipText(Messages.ejectUserActionText);
        setEnabled(false);
    }    
    
    /**
     * Enables only on a supported server, and only when the current user name is in the session's
     * manager list. It reads getSession() without a null check, so it must run after
     * super.setSession.
     */
    private void checkEnableAction()
    {
        if (isServerSupported)
        {
          if(getSession().getManagers().contains(getSession().getUserName()))
          {
              isAllowedByPermission = true;
              setEnabled(true);
          }
          else
          {
              isAllowedByPermission = false;
              setEnabled(false);
          } 
        }
        else
        {
            isAllowedByPermission = false;
            setEnabled(false);
        }
    }
    
    /**
     * Runs only for a non-empty selection. A single selection of the current user or of a shadow
     * participant disables the action. For a multiple selection, self and shadows are not checked
     * here because run filters them out.
     */
    private void checkParticipantEnabledState()
    {
        if (currentParticipantSelection.length == 1)
        {
            Participant p = currentParticipantSelection[0];
           
            if (p.getName().equals(getSession().getUserName()))
            {
                setEnabled(false);
            }
            else if(p.isShadow())
            {
               setEnabled(false);
            }
            else
            {
                if (isAllowedByPermission)
                {
                    setEnabled(true);
                }
            }
        }
        else
        {
            if (isAllowedByPermission)
            {
                setEnabled(true);
            }
        }
    }
    
    @Override
    public void setSession(Session session)
    {
        super.setSession(session);
        
        //check version of server, else do not enable because permission function will not work.
        isServerSupported =   ServerVersionManager.isFeatureSupported(session.getServerVersionProperties(),
                                    "rtc4web", MINIMUM_SERVER_VERSION);

        // Must follow super.setSession and the version check, since both feed checkEnableAction.
        checkEnableAction();

        PermissionsHandler permissionsHandler = new PermissionsHandler();
        // Permission changes re-run the manager check. Each setSession call adds another listener.
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", permissionsHandler);
    }
    
    /**
     * Presents a confirmation dialog. If confirmed, the Participants Eject User notification is sent.
     */
    public void run()
    {
        if (currentParticipantSelection == null)
        {
            return;
        }
        // The session context must be an IWorkbenchWindow for this cast to succeed.
        Shell parentShell = ((IWorkbenchWindow)session.getContext()).getShell();     
        EjectUserNotification eun = new EjectUserNotification();
        // Shadow participants and the current user are never added. If the selection holds only
        // those, the dialog receives an empty list.
        for (int i = 0; i < currentParticipantSelection.length; i++)
        {
            if(!currentParticipantSelection[i].isShadow())
            {
                //only add non-self to notification
                if (!currentParticipantSelection[i].getName().equals(getSession().getUserName()))
                {
                    eun.addEjectParticipant(currentParticipantSelection[i]);
                }
            }
        }
        
        EjectUserConfirmationDialog ejectUserDialog = new EjectUserConfirmationDialog(parentShell, eun.getEjectParticipants());
        // Only a dialog result of 32 sends the eject notification. Any other result discards it.
        if(ejectUserDialog.open() == SWT.OK)
        {
            Notification notification = new Notification(this, "ParticipantsEjectUsers", eun);
            getSession().getNotificationCenter().notify(notification);
        }
    }


	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing to do
	}      

    
    //Selections changed from the main participant list    
    public void setSelection(Participant[] selection)
    {
        // A null or empty selection is stored but leaves the enabled state as it was.
        currentParticipantSelection = selection;
        
        //nothing to check when no selections are currently active
        if (currentParticipantSelection != null && currentParticipantSelection.length > 0)
        {
            checkParticipantEnabledState();
        }
        
    }
    
    
    private class PermissionsHandler implements NotificationListener 
    {
        public void notification(Notification notify)
        {
            // Re-checks only the manager permission, not the current selection.
            checkEnableAction();
        }
    }    
}
