/*
 * Menu action that copies the whole chat transcript shown in an embedded browser to the clipboard,
 * passing two XSLT file paths to the copy helper. Enablement tracks whether messages exist. The
 * action starts disabled, and createSessionHandler must be called for it to react. When a session
 * arrives, the action is enabled if the messages controller reports any messages. Each
 * message-list event that finds messages enables it again, and a clear-messages notification
 * disables it.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.messages.MessagesController;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.transcriptarea.ui.MessagesTranscript;
import com.ibm.rtc.meetings.messages.ui.MessagesUI;
import com.ibm.rtc.meetings.messages.ui.StyledTextMessagesArea;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CopyChatTranscriptAction extends Action
{
	private MessagesTranscript transcript;
	private StyledTextMessagesArea textArea;
	private Session session;

	public CopyChatTranscriptAction(Composite p, MessagesUI window, StyledTextMessagesArea area)
	{
		// The window passed in must also be a MessagesTranscript, or this cast throws
		// ClassCastException.
		this.transcript = (MessagesTranscript) window;		
		this.textArea = area;

		setText(Messages.actionsCopyStream);
		setToolTipText(Messages.copyText);
		
		//Disable by default
		setEnabled(false);
	}

	public void createSessionHandler(Shell sh)
	{
		new SessionHandler(sh);
	}

	
	public void run()
	{
		final Browser browser = transcript.getBrowserControl();
		// Selects the entire browser document first, so the copy takes the full transcript rather
		// than whatever the user had selected.
		browser.execute("document.execCommand('selectAll', false, null);"); //$NON-NLS-1$
		
	    // The copy is queued to run later on the UI thread instead of directly after the selectAll
	    // script call.
	    Display.getDefault().asyncExec(new Runnable() {
	        public void run() {		
				// If the browser reports no selection support, nothing is copied and focus is not
				// moved.
				if (browser.suportsSelection())
				{
			        String xslt1FilePath = OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/DivToTableTransform.xsl");
			        String xslt2FilePath = OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl");
					
					SwtUtils.copySelectedToClipboard(browser, xslt1FilePath, xslt2FilePath);
					textArea.setFocus();
				}
	        }
		});
	}
	
	protected void handleSessionAvailable(Session session)
	{
		this.session = session;

		// One listener class serves both notification types; each registration gets its own
		// instance, and the handler dispatches on the type.
		session.getNotificationCenter().addNotificationListener("ClearMessages", new NotificationListener());//$NON-NLS-1$
		session.getNotificationCenter().addNotificationListener("MessageListEvent", new NotificationListener());//$NON-NLS-1$
		final MessagesController controller = (MessagesController) session.getController("com.ibm.rtc.meetings.messages");
		if (controller.getMessagesCount() > 0)
			setEnabled(true);
	}

	protected void handleMsgsCleared()
	{
		// Disables unconditionally, without consulting the message count.
		CopyChatTranscriptAction.this.setEnabled(false);
	}

	protected void handleMsgsAdded()
	{
		final MessagesController controller = (MessagesController) session.getController("com.ibm.rtc.meetings.messages");
		// A count of zero leaves the current state unchanged, so disabling happens only through
		// handleMsgsCleared.
		if (controller.getMessagesCount() > 0)
			setEnabled(true);
	}

	class NotificationListener extends NotificationAdapter
	{
		public void notification(final Notification notification)
		{
			if (notification.getType().equals("ClearMessages"))
				handleMsgsCleared();
			if (notification.getType().equals("MessageListEvent"))
				handleMsgsAdded();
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
