/*
 * Menu action that asks for confirmation in a warning dialog, then tells the messages controller
 * to clear all chat messages; it is enabled only for session managers. The action starts disabled.
 * createSessionHandler must be called with a shell so that, when a session becomes available, the
 * session is stored and enablement is checked. A permissions-changed listener is also added, which
 * rechecks enablement on every such notification.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.messages.MessagesController;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ClearChatTranscriptAction extends Action
{
	protected Composite parent = null;
	protected Session session = null;

	public ClearChatTranscriptAction(Composite p)
	{
		this.parent = p;

		setText(Messages.actionsClearStream);
		setToolTipText(Messages.clearText);
		// Stays disabled until handleSessionAvailable has stored a session, because run and
		// checkEnableAction both read that session.
		setEnabled(false);
	}

	public void createSessionHandler(Shell sh)
	{
		new SessionHandler(sh);
	}
	
	public void run()
	{
        MessageDialog msgdlg = new MessageDialog(parent.getShell(), Messages.clearChatAreaDlgTitle, MeetingsUIPlugin.getDefault().getImage("Start_Instant_Meeting_18x18.png"), //$NON-NLS-1$
                Messages.clearChatAreaDlgTxt, MessageDialog.WARNING, new String[] { 
                com.ibm.rtc.meetings.ui.strings.Messages.action_ok, com.ibm.rtc.meetings.ui.strings.Messages.action_cancel }, 0);

        // The buttons array lists OK first, so a result of 0 means OK; Cancel or any other result
        // leaves the messages untouched.
        if (msgdlg.open() == 0) {
            final MessagesController controller = (MessagesController) session.getController("com.ibm.rtc.meetings.messages");
            controller.clearAllChatMessages();
        }
	}
	
	protected void handleSessionAvailable(Session session)
	{
		this.session = session;
		checkEnableAction();
        PermissionsHandler permissionsHandler = new PermissionsHandler();
        session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", permissionsHandler);
	}

    protected Session getSession()
    {
        return this.session;
    }
    
    protected void checkEnableAction()
    {
        // The action is enabled exactly when the user's name is in the session's manager
        // collection. The permissions listener reruns this check without looking at the
        // notification's content.
        if (getSession().getManagers().contains(getSession().getUserName()))
        {
            setEnabled(true);
        }
        else
        {
            setEnabled(false);
        }
    }
    
    private class PermissionsHandler extends NotificationAdapter {        
        public void notification(Notification notification) {            
            checkEnableAction();
        }
    }
	
	class SessionHandler extends SessionAdapter
	{
		public SessionHandler(Shell sh)
		{
			init(sh);
		}

		public void sessionAvailable(Session ses)
		{
			handleSessionAvailable(ses);
		}
	}
}
