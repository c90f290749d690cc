package com.ibm.collaboration.realtime.buddylist;

import java.util.EventObject;

/**
 * An event that's fired by the BuddyListService.
 */
public class BuddyListEvent extends EventObject {
	/**
	 * Type codes for the constructor and getType. The constructor accepts any int, so an event is
	 * not limited to these values.
	 */
	public final static int TYPE_LOCAL_LIST_DISPLAYED = 1;
	public final static int TYPE_BUDDYLIST_RESET = 2;
	public final static int TYPE_REMOTE_LIST_RETRIEVAL_SUCCEEDED = 3;
	public final static int TYPE_REMOTE_LIST_RETRIEVAL_FAILED = 4;
	public final static int TYPE_EXTERNAL_LIST_RESOLVED = 5;
	public final static int TYPE_SAVED_LOCALLY = 6;
	public final static int TYPE_SAVED_REMOTELY = 7;
	public final static int TYPE_CLASSIC_LIST_RESOLVED = 8;
	
	private final int type;

	/**
	 * Constructor
	 * 
	 * @param source object which initiated the event
	 * @param type type of the event
	 */
	public BuddyListEvent(Object source, int type) {
		super(source);
		this.type = type;
	}
	
	/**
	 * @return the type of this event
	 */
	public int getType() {
		return type;
	}
}
