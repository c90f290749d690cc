/*
 * Accepts only communities whose host equals a fixed hostname, ignoring case.
 */
package com.ibm.collaboration.realtime.im.community;

public class CommunityHostFilter implements ICommunityFilter
{
    private final String hostname;

    public CommunityHostFilter(String hostname)
    {
        this.hostname = hostname;
    }

    public boolean accept(CommunityInternal community)
    {
        // A null filter hostname never matches, because equalsIgnoreCase returns false for null.
        return community.getHost().equalsIgnoreCase(hostname);
    }
}
