/*
 * Callback for a row control's button selections and for edits to its number.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import org.eclipse.swt.events.SelectionEvent;

public interface PhoneNumberEventListener
{
	public void buttonEvent(SelectionEvent event, PhoneNumberControl control);
	
	public void editEvent();
}
