package com.ibm.collaboration.realtime.im.community;

/**
 * Alternate community configuration listener
 *
 */
public interface AltCommunityConfigListener
{
    /**
     * Handle alternate community config login event
     *
     * @param event the event
     */
    public void handleAltCommunityConfigLoginEvent(AltCommunityConfigLoginEvent event);
}
