/*
 * Keeps a map of the room's messages by id, filled from four message-list notifications once a
 * session arrives. When the user picks a file, run writes the tagged minutes as lines of text, in
 * UTF-8. The action stays disabled until handleSessionAvailable has registered its listener.
 */
package com.ibm.rtc.meetings.summaries.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.messages.Message;
import com.ibm.rtc.meetings.messages.events.MessagesSemanticEvents;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the room's meeting minutes (the messages tagged as minutes) to a text file the user
 * picks. The messages are followed through the messages controller's notifications.
 */
public class SaveMeetingMinutesAction extends Action {

	private static final Logger logger = Logger.getLogger(SaveMeetingMinutesAction.class.getName());

	private Shell shell = null;
	/**
	 * getMinutesText can read the concurrent map while notifications are still writing to it,
	 * without a ConcurrentModificationException.
	 */
	private final Map<String, Message> messagesById = new ConcurrentHashMap<String, Message>();

	public SaveMeetingMinutesAction() {
		setText(Messages.meetingMinutes);
		setEnabled(false);
	}

	public void init(Shell sh) {
		this.shell = sh;
		// handleSessionAvailable runs once the adapter reports the shell's session.
		new SessionAdapter() {
			public void sessionAvailable(Session session) {
				handleSessionAvailable(session);
			}
		}.init(sh);
	}

	protected void handleSessionAvailable(Session session) {
		NotificationListener listener = new NotificationListener() {
			@SuppressWarnings("unchecked")
			public void notification(Notification notification) {
				String name = notification.getType();
				// A clear or refresh empties the map first. A refresh then refills it from its
				// data below, and an added or re-tagged message replaces the old copy with the
				// same id.
				if (MessagesSemanticEvents.MESSAGES_CLEAR_EVENT.equals(name)
						|| MessagesSemanticEvents.MESSAGE_LIST_REFRESH_EVENT.equals(name)) {
					messagesById.clear();
				}
				if (notification.getData() instanceof Collection) {
					for (Message m : (Collection<Message>) notification.getData()) {
						messagesById.put(m.getId(), m);
					}
				}
			}
		};
		session.getNotificationCenter().addNotificationListener(MessagesSemanticEvents.MESSAGE_LIST_ADDED_EVENT, listener);
		session.getNotificationCenter().addNotificationListener(MessagesSemanticEvents.MESSAGE_LIST_REFRESH_EVENT, listener);
		session.getNotificationCenter().addNotificationListener(MessagesSemanticEvents.MESSAGE_LIST_TAGS_UPDATED_EVENT, listener);
		session.getNotificationCenter().addNotificationListener(MessagesSemanticEvents.MESSAGES_CLEAR_EVENT, listener);
		setEnabled(true);
	}

	/**
	 * The minutes in time order, one line each: time, sender and the plain text.
	 */
	public String getMinutesText() {
		// Messages without the minutes tag are skipped, so an empty map or untagged messages give
		// an empty string.
		List<Message> minutes = new ArrayList<Message>();
		for (Message m : messagesById.values()) {
			if (m.isTagged(Message.MINUTES_TAG)) {
				minutes.add(m);
			}
		}
		Collections.sort(minutes, new Comparator<Message>() {
			public int compare(Message m0, Message m1) {
				// Long.compare orders by time without the overflow that subtracting two long
				// values could give.
				return Long.compare(m0.getTime(), m1.getTime());
			}
		});
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		StringBuffer sb = new StringBuffer();
		for (Message m : minutes) {
			// A minutes message becomes one line: the short date and time in the default locale, a
			// space, the sender, a colon and space, the plain text and the system line separator.
			sb.append(df.format(new Date(m.getTime()))).append(' ').append(m.getSender()).append(": ") //$NON-NLS-1$
					.append(m.getPlainText()).append(System.getProperty("line.separator")); //$NON-NLS-1$
		}
		return sb.toString();
	}

	public void run() {
		FileDialog dlg = new FileDialog(shell, SWT.SAVE);
		dlg.setFilterExtensions(new String[] { "*.txt" }); //$NON-NLS-1$
		String path = dlg.open();
		// open returns null when the dialog is cancelled, and then nothing is written.
		if (path != null) {
			save(path);
		}
	}

	public void save(String path) {
		try {
			// The text is always written as UTF-8, whatever the platform's default charset is.
			Writer out = new OutputStreamWriter(new FileOutputStream(path), "UTF-8"); //$NON-NLS-1$
			try {
				out.write(getMinutesText());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failure to open or write the file is logged and shown in an error dialog, and it
			// is not rethrown.
			logger.log(Level.SEVERE, e.getMessage(), e);
			MessageDialog.openError(shell, Messages.meetingMinutes, e.getMessage());
		}
	}
}
