/*
 * Event that a ContactFilter sends to its listeners; the int type tells a buddy-list update from
 * an empty list, which can carry a message.
 */
package com.ibm.collaboration.realtime.filter;

import java.util.EventObject;

public class ContactFilterEvent extends EventObject
{
	public static final int TYPE_BUDDYLIST_UPDATE = 1;
	public static final int TYPE_BUDDYLIST_EMPTY = 2;

	private final int type;
	
	private String msg;
	
	public ContactFilterEvent(ContactFilter contactFilter, int type) {
		super(contactFilter);
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setMessage(String message) {
		msg = message;
	}
	
	public String getMessage() {
		return msg;
	}
	
	public ContactFilter getContactFilter() {
		// The source is always the filter given to the constructor, so this cast cannot fail.
		return (ContactFilter) getSource();
	}
}
