/*
 * Check-box action for the message input area that flips bold styling and keeps its checked state
 * in step with that area. Running it toggles the area's bold state, fires a CHECKED change and
 * returns focus to the area. Once setSession has run, a listener on the session's notification
 * center takes the Boolean data of each "boldKeyPressed" notification as the new checked state.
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

import org.eclipse.jface.action.IAction;

public class BoldAction extends AbstractMeetingAction
{
	protected StyledTextMessagesArea textArea = null;

	public BoldAction(StyledTextMessagesArea text)
	{
		super("", IAction.AS_CHECK_BOX); //$NON-NLS-1$
		textArea = text;
		setImageDescriptor(Activator.getDefault().getImageDescriptor("ST9_bold.png")); //$NON-NLS-1$
		setText(Messages.boldActionTxt);
		setToolTipText(Messages.boldActionTxt);
	}

	@Override
	public void setSession(Session session)
	{
		super.setSession(session);
		getSession().getNotificationCenter().addNotificationListener("boldKeyPressed", new NotificationHandler());
	}

	public void run()
	{
		// The toggle reads the area's own bold state, not this action's checked state, so it
		// follows the text even if the two disagree.
		textArea.setBold(!textArea.isCurrentBold());
		this.firePropertyChange(IAction.CHECKED, null, null);
		textArea.setFocus();
	}

	protected void handlePolicyAvailable(Map policies)
	{//Bold action is not overriden by policy
	}

	protected void handleBoldEvent(Boolean cursorInBoldPos)
	{
		setChecked(cursorInBoldPos);
	}

	class NotificationHandler implements NotificationListener
	{
		public void notification(final Notification notification)
		{
			// The data is cast to Boolean, so a notification of this type carrying any other
			// payload throws ClassCastException.
			if (notification.getType().equals("boldKeyPressed"))
				handleBoldEvent((Boolean) notification.getData());
		}
	}
}
