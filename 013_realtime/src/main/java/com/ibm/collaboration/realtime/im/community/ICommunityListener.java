package com.ibm.collaboration.realtime.im.community;

/**
 * An app can register implementations of this interface 
 * with CommunityService to receive Community events.
 */
public interface ICommunityListener extends CommunityListener 
{
}
