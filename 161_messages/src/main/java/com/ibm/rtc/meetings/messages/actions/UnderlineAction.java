/*
 * Check-box action that toggles underline styling in the message input area and keeps its checked
 * state matched to that area. Running it flips the area's underline state, fires a CHECKED change
 * and refocuses the area. Once setSession has been called, a listener on the session's
 * notification center applies the Boolean data of each "underlineKeyPressed" notification as the
 * checked state.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.messages.Activator;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.ui.StyledTextMessagesArea;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class UnderlineAction extends AbstractMeetingAction
{
	protected StyledTextMessagesArea textArea = null;

    public UnderlineAction(StyledTextMessagesArea area)
    {
        super("", Action.AS_CHECK_BOX);
        textArea =  area;
        setImageDescriptor(Activator.getDefault().getImageDescriptor("ST9_underline.png"));
        setText(Messages.underlineActionTxt);
        setToolTipText(Messages.underlineActionTxt);
    }
    
    public void run()
    {
        // The area's own underline state decides the new value, so clicking always inverts what
        // the text currently shows, whatever this action's checked flag says.
        textArea.setUnderline(!textArea.isCurrentUnderline());
        this.firePropertyChange(IAction.CHECKED, null, null);
        textArea.setFocus();
    }

    @Override
    public void setSession(Session session)
    {
        super.setSession(session);
		getSession().getNotificationCenter().addNotificationListener("underlineKeyPressed", new NotificationHandler());
    }
    
    protected void handlePolicyAvailable(Map policies)
    {//Underline action is not overriden by policy
    }
    
	protected void handleUnderlineEvent(Boolean cursorInWithinUnderline)
	{
		setChecked(cursorInWithinUnderline);
	}

	class NotificationHandler implements NotificationListener
	{
		public void notification(final Notification notification)
		{
			// The payload is cast to Boolean; a notification of this type carrying other data
			// throws ClassCastException.
			if (notification.getType().equals("underlineKeyPressed"))
				handleUnderlineEvent((Boolean) notification.getData());
		}
	}

}
