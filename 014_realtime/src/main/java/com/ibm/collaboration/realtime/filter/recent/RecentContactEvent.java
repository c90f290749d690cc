package com.ibm.collaboration.realtime.filter.recent;

import java.util.EventObject;

/**
 * <code>RecentContactEvent</code> represents a change in the recent contacts.
 * It gets sent to <code>RecentContactListener</code>s who have registered
 * themselves with the <code>RecentContactsList</code>.
 */
public class RecentContactEvent extends EventObject {
    /** The last chat time of a single recent contact was updated */
    static final public int TYPE_RC_LAST_CHAT_UPDATE = 1;
    /** The recent contacts list itself was updated */
    static final public int TYPE_RCL_UPDATE = 2;
    
    private final int type;
    /**
     * Set only for TYPE_RC_LAST_CHAT_UPDATE events. It stays null for TYPE_RCL_UPDATE events.
     */
    private RecentContact rc;
    
    /**
     * Creates a new <code>RecentContactEvent</code> of the specified type.
     * 
     * @param source the source of the event.
     * @param type the type of event, specified by the <code>TYPE_XXX</code> 
     * 		  constant.
     */
    public RecentContactEvent(Object source, int type) {
        super(source);
        // The type is not checked against the TYPE_ constants. Listeners ignore types they do not
        // handle.
        this.type = type;
    }
    
    /**
     * @return the type of event, specified by one of the <code>TYPE_XXX</code>
     * 		   constants.
     */
    public int getType() {
        return type;
    }
    
    public void setRecentContact(RecentContact rc) {
        this.rc = rc;
    }
    
    public RecentContact getRecentContact() {
        return rc;
    }
}
