package com.ibm.collaboration.realtime.people;

import java.util.EventObject;

/**
 * Encapsulates WATCH/IGNORE subscription event on a Group.
 *
 */
public class GroupSubscriptionEvent extends EventObject {

	/** The event type as WATCH. */
	public static final int TYPE_WATCH = 1;

	/** The event type as IGNORE. */
	public static final int TYPE_IGNORE = 2;
	
	/** The sub group. */
    private final SubscribableGroup sGroup;
    
    /** The event type. */
    private final int type;
	    
    /** 
     * The serialVersionUID is used during serialization to verify that senders and receivers are loaded 
     * a class of compatible serial versions.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new group subscription event.
     * 
     * @param source the source object on which the event occurred
     * @param type the type of the subscription event
     * @param sGroup the group which is subscribed to
     */
    public GroupSubscriptionEvent(Object source, int type, SubscribableGroup sGroup) {
    	// EventObject rejects a null source. Its source field is transient, so a deserialized
    	// event returns null from getSource().
    	super(source);
    	// The type is stored without a check; TYPE_WATCH and TYPE_IGNORE are the only values
    	// defined here.
    	this.type = type;
    	this.sGroup = sGroup;
    }

    /**
     * @return the group which is subscribed to
     */
    public SubscribableGroup getSubscribableGroup() {
    	return sGroup;
    }

    /**
     * @return the type of subscription event as defined by the static constants TYPE_WATCH, TYPE_IGNORE
     */
    public int getType() {
    	return type;
    }
}
