/*
 * Handles StartInstantShareSession message events by turning each one into a
 * StartInstantShareMessage and asking StartSessionAction to share the window named by the
 * message's title. When the message carries no "partners" list, the single-argument overload is
 * used, which opens an invite dialog so the user picks the invitees. The returned RETURN_ code
 * then decides the reaction: a cancelled dialog or an unmatched window title is only logged at
 * FINEST, and RETURN_OTHER_FAILURE shows a message dialog.
 */
package com.ibm.collaboration.realtime.instantshare.actions;

import com.ibm.collaboration.realtime.instantshare.StartSessionAction;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.messages.StartInstantShareMessage;
import com.ibm.collaboration.realtime.people.Person;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

public class AppshareGuiMagicListener extends MessageEventGuiAdapter {

	final static Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");

	public AppshareGuiMagicListener() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter#registerEvents()
	 */
	protected void registerEvents() {
		// The base registration runs first, and StartInstantShareSession is then added next to
		// whatever the base registered.
		super.registerEvents();
		// add event to listen to
		registerEventListener(MessageEventConstants.StartInstantShareSession);
	}

	public void guiHandleMessageEvent(MessageEvent event) {
		boolean handled = false;

		// if handled was false before check the next
		if (!handled && event.matches(MessageEventConstants.StartInstantShareSession))
			handled = handleStartInstantShareSession(event);

	}// handle

	private boolean handleStartInstantShareSession(MessageEvent event) {

		boolean handled = false;

		// check if handled
		if (event.matches(MessageEventConstants.StartInstantShareSession)) {
			
			StartInstantShareMessage msg = new StartInstantShareMessage(event);
			int dialogResult;
			
			// The "partners" property is cast to Person[], so a value of another type throws
			// ClassCastException; null chooses the path that asks the user for invitees.
			Person[] persons = (Person[])msg.getProperty("partners");
			
			if(persons == null){
				// Finds the first shareable window whose name contains the title; it returns
				// RETURN_APP_NOT_FOUND before any dialog opens, or RETURN_DIALOG_CANCEL if the
				// invite dialog is dismissed.
				dialogResult = StartSessionAction.startInstantSession(msg.getWindowTitle());
			}
			else{
				// With partners given, no invite dialog is shown; the matched window is passed on
				// in mode 3.
				dialogResult = StartSessionAction.startInstantSession(persons, msg.getWindowTitle());
			}
			
			// RETURN_SUCCESS has no case and needs no further action here.
			switch (dialogResult) {
			case StartSessionAction.RETURN_DIALOG_CANCEL:
				//TODO: How do we inform the user?
				logger.finest("Instant Share error - The user cancelled the dialog");
				break;
			case StartSessionAction.RETURN_APP_NOT_FOUND:
				//TODO: How do we inform the user?
				logger.finest("Instant Share error - The application name could not be found");
				break;
			case StartSessionAction.RETURN_OTHER_FAILURE:
				new CustomMessageDialog(Display.getDefault().getActiveShell(),
						Messages.prefs_title, Messages.hostprogress_joinfailed_error, IDialogConstants.OK_LABEL, false).open();
				break;

			}
		}

		return handled;
	}

}
