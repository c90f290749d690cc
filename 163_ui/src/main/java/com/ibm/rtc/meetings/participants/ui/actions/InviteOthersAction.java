package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.widgets.RibbonAction;
import com.ibm.collaboration.realtime.ui.widgets.RibbonPage;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.integration.actions.InvitePeopleActionUtils;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * This action handles the main UI for inviting others into the meeting.
 *
 */
public class InviteOthersAction extends RibbonAction {

    /**
     * Null until SessionHandler receives a session. run dereferences it, so a session must be
     * available first.
     */
    private Session session = null;

    public InviteOthersAction() {
        super();
        setText(Messages.inviteUsersActionTxt);
    }
    
    @Override
    public void setPage(RibbonPage page) {
        super.setPage(page);
        
        init(page.getControl().getShell());
    }

    /**
     * Takes the session of the room shown in the shell's window (a room window without a ribbon
     * hands its shell here directly).
     */
    public void init(Shell shell) {
        // The handler is not stored. It registers itself through init with the shell and fills in
        // the session when it becomes available.
        new SessionHandler(shell);
    }
    
    @Override
    public int getDisplayOrder() {
    	return 1;
    }

    public void run()
    {
        BasicInviteDialog dlg =  InvitePeopleActionUtils.createPeoplePickerDialog(session.getSpaceDisplayName());
        // Only OK sends the InvitePeople notification. Cancel sends nothing.
        if(dlg.open() == IDialogConstants.OK_ID)
        {          
            Person[] people = dlg.getParticipants();
       
            //send notification indicating who is being asked to join
            session.getNotificationCenter().notify(this, "InvitePeople", people);  
        }
    }


    
	private class SessionHandler extends SessionAdapter
	{
        public SessionHandler(Shell shell)
        {
            super.init(shell);
        }

        @Override
        public void sessionAvailable(Session aSession)
        {
            session = aSession;
        }

	}

}
