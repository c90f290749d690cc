/*
 * Filter action whose run publishes the "chat" id. Only the Composite constructor sets an icon,
 * and only the no-argument constructor registers a session handler through the base class.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.messages.Activator;
import com.ibm.rtc.meetings.messages.strings.Messages;

import org.eclipse.swt.widgets.Composite;

public class ShowChatsActionDelegate extends FilterActionDelegate
{
	public ShowChatsActionDelegate()
	{
		super();

		setText(Messages.showChats);
		setToolTipText(Messages.showChats);
	}

	public ShowChatsActionDelegate(Composite parent)
	{
		super(parent);

		setImageDescriptor(Activator.getDefault().getImageDescriptor("chat.gif"));
		setText(Messages.showChats);
		setToolTipText(Messages.showChats);
	}

	public String getFilterId()
	{
		return "chat";
	}
}
