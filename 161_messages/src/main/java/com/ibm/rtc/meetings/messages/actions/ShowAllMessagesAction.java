/*
 * Filter action that starts checked and, when run while checked, publishes the "noFilter" id
 * mapped to true through the inherited notification.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.messages.strings.Messages;

import org.eclipse.swt.widgets.Composite;

public class ShowAllMessagesAction extends FilterActionDelegate
{
	public ShowAllMessagesAction()
	{
		super();
		setChecked(true);
	}

	public ShowAllMessagesAction(Composite parent)
	{
		super(parent);
		setToolTipText(Messages.showEverything);
		setText(Messages.showEverything);
		setChecked(true);
		setId("com.ibm.rtc.meetings.messages.actions.showallmessagesaction");
	}

	public String getFilterId()
	{
		return "noFilter";
	}
}
