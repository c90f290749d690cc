/*
 * Radio action that, when checked and run, publishes a "filtersSelected" notification that turns
 * on six message kinds and turns off system messages.
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ShowAllDiscussionAction extends AbstractMeetingAction
{
	public ShowAllDiscussionAction()
	{
		super("", Action.AS_RADIO_BUTTON);
		// Only this constructor calls init with the active shell; the Composite constructor sets
		// the label, tooltip and id instead.
		super.init(Display.getDefault().getActiveShell());
	}

	public ShowAllDiscussionAction(Composite parent)
	{
		super("", Action.AS_RADIO_BUTTON);
		setText(Messages.choiceDropdownDiscussion);
		setToolTipText(Messages.choiceDropdownDiscussion);
		setId("com.ibm.rtc.meetings.messages.actions.showalldiscussaction");
	}

	public void run()
	{
		if (isChecked())
		{
			Map events = new HashMap();
			events.put("chat", new Boolean(true));
			events.put("minute", new Boolean(true));
			events.put("question", new Boolean(true));
			events.put("actionitem", new Boolean(true));
			events.put("scribe", new Boolean(true));
			events.put("answer", new Boolean(true));
			// This is the only false entry; every other key listed is set to true.
			events.put("system", new Boolean(false));
			
			session.getNotificationCenter().notify(this, "filtersSelected", events);
		}
	}

	protected void handlePolicyAvailable(Map permissions)
	{
	}
}
