/*
 * Filter action that publishes the "question" id when run while checked; its only constructor
 * leaves session-handler registration to the caller.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.messages.strings.Messages;

import org.eclipse.swt.widgets.Composite;

public class ShowQuestionsOnlyAction extends FilterActionDelegate
{
	public ShowQuestionsOnlyAction(Composite parent)
	{
		super(parent);
		setText(Messages.showQuestions);
		setToolTipText(Messages.showQuestions);
	}

	public String getFilterId()
	{
		return "question";
	}
}
