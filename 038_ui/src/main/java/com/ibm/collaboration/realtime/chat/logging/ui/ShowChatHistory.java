/*
 * Opens the chat history viewer from several entry points: a workbench window action, a chat
 * window, a person action and the system tray. Before opening, each run stores the IME input mode
 * of the first live shell as the shared "IMhubIME" string. Enablement requires the file or Outlook
 * logging service and at most one selected person.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.application.ISystemTrayActionDelegate;
import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Provides action for viewing chat history
 * 
 * 
 */

public class ShowChatHistory extends PersonAction implements IWorkbenchWindowActionDelegate, ChatActionWindowDelegate, ISystemTrayActionDelegate {

	public ShowChatHistory() {}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {}
	
	public void run(IAction action) {
		// A timestamped event is recorded only when performance tracking is switched on.
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("chat.history.action.run", System.currentTimeMillis()); //$NON-NLS-1$
		}
		setIMhubIME();
		// Null opens the viewer without tying it to a particular person.
		ChatHistoryViewer.open(null);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement is refreshed on every selection change, so it follows the current persons
		// count.
		action.setEnabled(isEnabled());
	}

	public void run(IAction action, ChatWindowHandler chatWindowHandler) {
		setIMhubIME();
		// A chat window without a first partner opens nothing.
		if (chatWindowHandler.getFirstPartner() != null)
			ChatHistoryViewer.open(chatWindowHandler.getFirstPartner().getPerson());
	}

	@Override
	public void run() {
		setIMhubIME();
		// Exactly one person opens that person's history; zero or several fall back to the general
		// viewer through run(null).
		if (getPersons().length == 1) {
			ChatHistoryViewer.open(getPersons()[0]);
		} else {
			// This path records the IME mode again, since run(IAction) calls setIMhubIME itself.
			run(null);
		}
	}

	private void setIMhubIME() {
		Shell[] shells = Display.getDefault().getShells();
		Shell shell = null;
		// Disposed shells are skipped; if every shell is disposed nothing is stored and the
		// previous shared value stays.
		for (Shell s : shells)
			if (!s.isDisposed()) {
				shell = s;
				break;
			}
		// share the IME input mode of the first shell that is still alive
		if (shell != null) {
			UiPlugin.getDefault().setSharedString("IMhubIME", String.valueOf(shell.getImeInputMode())); //$NON-NLS-1$
		}
	}

	/**
	 * Other preferred services give false; with file or Outlook, two or more persons also give
	 * false, while zero or one give true.
	 */
	public boolean isEnabled() {
		String preferred = ChatLoggingPreferences.getPreferredService();
		boolean enabled = "service.file".equals(preferred) || "service.outlook".equals(preferred); //$NON-NLS-1$ //$NON-NLS-2$
		//History action is supported for a single person conversation.
		if (enabled && getPersons().length > 1)
		{
			return false;
		}
		return enabled;
	}

	/**
	 * The tray entry uses the same rule as the menu action.
	 */
	public boolean checkSystemTrayEnable() {
		return isEnabled();
	}
}
