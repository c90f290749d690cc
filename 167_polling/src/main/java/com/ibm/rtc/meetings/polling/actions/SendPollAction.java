/*
 * Sends a chosen poll question to the meeting session. init creates a SessionHandler, which stores
 * the session once it becomes available; selectionChanged records a single selected
 * PollingContent; run passes that content's question to the session's PollingController.
 */
package com.ibm.rtc.meetings.polling.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.polling.PollingContent;
import com.ibm.rtc.meetings.polling.PollingController;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Send the selected question to the session.
 */
public class SendPollAction implements IViewActionDelegate {
	/**
	 * Assigned only by SessionHandler.sessionAvailable, not during init.
	 */
	private Session session;
	private PollingContent selectedContent = null;

	public void init(IViewPart part) {
		Shell shell = part.getSite().getShell();
		new SessionHandler(shell);
	}

	public void run(IAction action) {
		if(null != selectedContent) {
			((PollingController)session.getController("PollingController")).askQuestion(selectedContent.getQuestion());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection sel = (IStructuredSelection)selection;
		// An empty or multi-item selection leaves selectedContent unchanged; only a single
		// non-PollingContent element clears it.
		if(!sel.isEmpty()) {
			if(sel.size() == 1) {
				Object element = sel.getFirstElement();
				if(element instanceof PollingContent) {
					selectedContent = (PollingContent)element;
				} else {
					selectedContent =  null;
				}
			}
		}
	}
	
	private class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell shell) {
			init(shell);
		}
		
		/**
		 * Writes into the enclosing action's field, which run later reads.
		 */
		public void sessionAvailable(Session session) {
			SendPollAction.this.session = session;
		}
	}
}
