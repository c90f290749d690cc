/*
 * Duplicates the selected poll and adds the copy through the polling controller. The copy's name
 * includes a count of existing polls whose text starts with the original's text. run reads the
 * question from the action's content and scans every "polling" content item in the session. It
 * then clones the question, gives it a new time-based id and the bound duplicate name, and calls
 * addQuestion. isVisible shows the action only when the session's permissions controller grants
 * "present".
 */
package com.ibm.rtc.meetings.polling.library.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.polling.PollingContent;
import com.ibm.rtc.meetings.polling.PollingController;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

import java.util.List;

import org.eclipse.osgi.util.NLS;

public class CopyPollAction extends AbstractContentAction {
	
	public CopyPollAction(){
		setText(Messages.actions_copy_label);
	}

	public void run() {
		BaseQuestion orig = ((PollingContent)getContent()).getQuestion();
		
		// count existing polls whose text starts with this poll's text
		int count = 0;
		int len = orig.Question.length();
		List<PollingContent> pqs = session.getContentController().getContentListWithType("polling"); //$NON-NLS-1$
		// A null or empty list leaves count at 0, so the copy is named with 0.
		if (pqs != null && pqs.size() > 0){
			for (PollingContent pc: pqs){
				String poll = pc.getQuestion().Question;
				// The prefix is cut to at most the original's length so shorter polls don't throw.
				// With original "Lunch" (5), "Lunch (1)" becomes "Lunch" and is counted, while
				// "Lun" stays "Lun" and is not.
				String poll_start = poll.substring(0, Math.min(len, poll.length()));
				if (orig.Question.equals(poll_start)){
					count++;
				}
			}
		}
		// The copy constructor leaves QuestionId and Timestamp unset, so a fresh id must be
		// assigned before the question is added.
		BaseQuestion question = new BaseQuestion(orig);
		question.Question = NLS.bind(Messages.actions_duplicate_name, orig.Question, count);
		// The id takes the form "<current millis>_Poll".
		question.QuestionId = new StringBuilder().append(System.currentTimeMillis()).append("_").append("Poll").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		
		PollingController controller = (PollingController) session.getController("PollingController"); //$NON-NLS-1$
		
		controller.addQuestion(question, false);
	}
	
	@Override
	public boolean isVisible() {
		PermissionsController pc;
		// The action stays hidden when there is no session or no permissions controller.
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
