/*
 * Attaches an integer type code and a community id to a standard event source; both are fixed at
 * construction and only read afterwards.
 */
package com.ibm.collaboration.realtime.im.community;

import java.util.EventObject;

public class CommunityEvent extends EventObject
{
    /**
     * What a type value means depends on the subclass that defines the codes, such as the
     * alternate-config login event.
     */
    private final int type;
    private final String communityId;
	private static final long serialVersionUID = 1L;

    public CommunityEvent(Object source, int type, String communityId){
    	super(source);
        this.type = type;
        this.communityId = communityId;
    }

    public String getCommunityId()
    {
        return communityId;
    }

    /**
     * Return the type of this event
     *
     * @return type
     */
    public int getType()
    {
        return type;
    }
}
