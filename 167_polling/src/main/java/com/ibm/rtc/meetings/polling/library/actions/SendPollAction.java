/*
 * Passes the selected poll's question to the polling controller's askQuestion. isVisible offers
 * this only when the session's permissions controller grants "present", with the same lookup as
 * the edit and copy actions.
 */
package com.ibm.rtc.meetings.polling.library.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.polling.PollingContent;
import com.ibm.rtc.meetings.polling.PollingController;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

/**
 * Sends a question out to all participants
 */
public class SendPollAction extends AbstractContentAction {
	
	public SendPollAction(){
		setText(Messages.actions_sendpoll_label);
	}
	
	@Override
	public void run() {
		
		// The cast expects PollingContent; other content types throw ClassCastException.
		PollingContent pollContent = (PollingContent) getContent();
		BaseQuestion questionData = pollContent.getQuestion();
		
		//Send out question 
		PollingController controller = (PollingController) getSession().getController("PollingController"); //$NON-NLS-1$
		controller.askQuestion(questionData);
		
	}

	@Override
	public boolean isBaseAction() {
		return true;
	}
	
	@Override
	public boolean isVisible() {
		PermissionsController pc;
		// Stays false unless both the session and the permissions controller exist and "present"
		// is granted.
		boolean result = false;
		
		Session session = getSession();
		if (session != null) {
			pc = (PermissionsController) session
					.getController("permissionsController"); //$NON-NLS-1$
			if (pc != null) {
				result = pc
						.isPermissionAvailable("present"); //$NON-NLS-1$
			}
		}
		
		return result;
	}

}
