/*
 * Check-box action for the message input area that flips italic styling and mirrors the area's
 * italic state in its checked state. Running it inverts the area's current italic state, fires a
 * CHECKED property change and puts focus back in the area. After setSession, a notification-center
 * listener takes the Boolean carried by each "italicKeyPressed" notification and uses it as the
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

public class ItalicsAction extends AbstractMeetingAction
{
    protected StyledTextMessagesArea textArea =  null;

    public ItalicsAction(StyledTextMessagesArea area)
    {
        super("", Action.AS_CHECK_BOX);
        textArea =  area;
        setImageDescriptor(Activator.getDefault().getImageDescriptor("ST9_italic.png"));
        setText(Messages.italicsActionTxt);
        setToolTipText(Messages.italicsActionTxt);
    }

    @Override
    public void setSession(Session session)
    {
        super.setSession(session);
		getSession().getNotificationCenter().addNotificationListener("italicKeyPressed", new NotificationHandler());
    }
    
    public void run()
    {
        // Inverts the italic state reported by the area itself rather than this action's checked
        // flag.
        textArea.setItalic(!textArea.isCurrentItalic());
        // Fires the change with null old and new values; the checked flag is not set here.
        this.firePropertyChange(IAction.CHECKED, null, null);
        textArea.setFocus();
    }

    protected void handlePolicyAvailable(Map policies)
    {//Italics action is not overriden by policy
    }
    
    protected void handleItalicsEvent(Boolean cursorInWithinItalics)
	{
		setChecked(cursorInWithinItalics);
	}
    
    class NotificationHandler implements NotificationListener
	{
		public void notification(final Notification notification)
		{
			// Any non-Boolean payload on this notification type makes the cast throw
			// ClassCastException.
			if (notification.getType().equals("italicKeyPressed"))
				handleItalicsEvent((Boolean) notification.getData());
		}
	}
}
