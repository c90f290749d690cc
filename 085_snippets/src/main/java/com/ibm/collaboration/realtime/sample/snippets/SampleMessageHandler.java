/*
 * Handles user idle-tracking messages by asking, on the UI thread, whether to keep listening, and
 * ignores every other message type. Two static fields shared by all instances gate the dialogs:
 * once the user answers no, or while a dialog is open, later messages show nothing.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.UserIdleTrackMessage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Example for how to implement a message handler.
 *
 */
public class SampleMessageHandler extends DefaultMessageHandler {
	static boolean keepListening = true;
	/**
	 * Stops a second dialog from opening while one is showing. The modal dialog runs a nested
	 * event loop, so queued runnables can execute before it returns.
	 */
	static int awaitingResponseCount = 0;
	
	public void handleMessage(final UserIdleTrackMessage um) {
		// Carry idle time info from the incoming message
		final int idleTime = um.getIdleTime();
		final boolean nowIsIdle = um.isIdle(); // true = idle, false = active
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!keepListening || awaitingResponseCount > 0) return;
				++awaitingResponseCount;
				// Answering no sets keepListening to false, and nothing in this class sets it
				// back.
				keepListening = MessageDialog.openQuestion(
						null, "STIG: SampleMessageHandler", "SampleMessageHandler " +
						"UserIdleTrackMessage: user "+(nowIsIdle 
						? "has been idle for "+idleTime+" minute(s)." 
						: "is active.") +"\n\nKeep listening for updates?");
				--awaitingResponseCount;
			}
		});
	}
	
	public void handleDefaultMessage(Message msg) {
		// nop
	}
}
