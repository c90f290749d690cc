package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

public class DownloadAllContentAction extends AbstractContentAction
{
	public DownloadAllContentAction()
	{
		setText(Messages.actions_downloadall_label);
		// Starts disabled and run() does nothing, so the action is shown but cannot act.
		setEnabled(false);
	}

	@Override
	public void run()
	{
	}
}
