/*
 * Contract for the message transcript view. MessagesArea creates an implementation, builds its
 * control inside the message canvas, passes it to MessagesUIController with the tag map, and gives
 * it the session. The methods set, add, update, remove and clear message items, check visibility
 * and return the shown contents.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.IMessageTag;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface MessagesUI {

	public abstract void setData(Map<String, IMessageTag> tagsByName);

	public abstract Control createControl(Composite parent);

	public abstract void setMessages(List<MessageItem> messages);

	public abstract void updateMessageTags(List<MessageItem> messages);

	public abstract void addNewMessages(List<MessageItem> messages);

	public abstract void clearMessages();

	public abstract void setSession(Session s);
	
	public abstract void dispose();
	
	public abstract String getContents();

	public abstract boolean isMessageVisible(MessageItem mi);

	public abstract void removeMessages(List<MessageItem> messagesToBeRemoved);

	public boolean isUsingXULrunner();

}
