package com.ibm.collaboration.realtime.telephony.event;

import java.util.Properties;

/**
 * Tells that a participant was added to a call, with what is known of the participant.
 */
public interface ParticipantAddedEvent
        extends CallEvent
{
    public String getCommunityId();

    public void setCommunityId( String communityId );

    public String getDisplayName();

    public void setDisplayName( String name );

    public boolean isInitiator();

    public void setIsInitiator( boolean isInitiator );

    public boolean isModerator();

    public void setIsModerator( boolean isModerator );

    public Properties getProperties();

    public void setProperties( Properties properties );
}
