/*
 * Builds a pop-up area for a chat window that lists the conversation's participants and then
 * appends a line each time one of them reports a status change. createControl fetches the
 * participants once, registers this object as a property listener on each one and writes their
 * contact ids into a multi-line text. propertyChange formats status events and hands the append to
 * the UI thread. A dispose listener on the text removes the property listeners when the control
 * goes away.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * DYNAMIC POP-UP LISTENING FOR STATUS CHANGE
 * 
 * Event-driven: show out-of-window messages as the status of conversation
 * participants change.
 * 
 * Register it using the <code>com.ibm.collaboration.realtime.sample.snippets.chatpopupaddon</code>
 *
 */
public class ChatPopupAddOn implements PopupAddOn, PropertyChangeListener {
	/**
	 * Set in createControl; the asynchronous append checks it for null and disposal before
	 * writing.
	 */
	private Text textCtl;
	private Person[] participants;
	
	public Composite createControl(ChatWindowHandler handler, Composite parent) {
		// Composite to hold your add-on
		Composite newParent = new Composite(parent, SWT.NONE);
		newParent.setLayout(new FillLayout());
		
		// Create add-on
		textCtl = new Text(newParent, SWT.MULTI | SWT.WRAP);
		
		// First message to the add-on
		participants = handler.getParticipants();
		// Numbering is one-based for display, so with two participants the lines read "Participant
		// 1 is ..." and "Participant 2 is ...".
		for (int i=0; i<participants.length; ++i) {
			participants[i].addPropertyChangeListener(this);
			textCtl.append("Participant "+(i+1)+" is "+participants[i].getContactId()+"\n");
		}
		
		// Dispose participant listeners
		textCtl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Removing the listeners here ties their lifetime to the text control; otherwise
				// the Person objects would keep calling this add-on after the pop-up is gone.
				if (participants != null) {
					for (int i=0; i<participants.length; ++i) {
						participants[i].removePropertyChangeListener(ChatPopupAddOn.this);
					}
				}
			}
		});
		
		// Return add-on
		return newParent;
	}

	
	public int getInitialSize() {
		return 50;
	}


	public String getName() {
		return "STIG: Pop-Up Add-On";
	}


	public void propertyChange(PropertyChangeEvent evt) {
		// Show person status changes
		if (evt.getPropertyName().equals("status")) {
			Person person = ((Person) evt.getSource());
			final String message = person.getContactId()+" status = "+person.getStatus()+" <"+person.getStatusMessage()+">"+"\n";
			// SWT widgets may only be touched on the UI thread, so the append is posted with
			// asyncExec. The message is built beforehand so the runnable only needs a final
			// string.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The pop-up may have been closed before the runnable runs, so a disposed
					// control is skipped rather than written to.
					if (textCtl != null && !textCtl.isDisposed()) {
						textCtl.append(message);
					}
				}
			});
		}
	}
}
