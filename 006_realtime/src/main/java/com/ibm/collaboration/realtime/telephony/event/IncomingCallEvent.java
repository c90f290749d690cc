package com.ibm.collaboration.realtime.telephony.event;

import java.util.List;

public interface IncomingCallEvent
        extends CallEvent
{

    /**
     * Valid values for setAction. They are plain strings and are compared by value.
     */
    static final public String ACTION_DEFAULT = "default";

    static final public String ACTION_ACCEPT = "accept";

    static final public String ACTION_REJECT = "reject";

    public String getCommunityId();

    public void setCommunityId( String communityId );

    public String getPlaceId();

    public void setPlaceId( String placeId );

    /**
     * Return list of conference participants.
     */
    public List getConferenceParticipantIds();

    public void setConferenceParticipantIds( List participants );

    public String getCallerName();

    public void setCallerName( String callerName );

    public boolean isVoiceChat();

    /**
     * The parameter named voipCall sets the flag that isVoiceChat reads.
     */
    public void setIsVoiceChat( boolean voipCall );

    public boolean isVideoCall();

    public void setIsVideoCall( boolean videoCall );

    public boolean isConferenceCall();

    public void setIsConferenceCall( boolean isConferenceCall );

    /**
     * The set of valid actions is listed in the ACTION_* public consts
     */
    public String getAction();

    public void setAction( String action );

    /**
     * Indicates the URI address to which the incoming call was delivered.
     */
    public String getCalledAddressUri();

    /**
     * This is the address that received the call, which can differ from getAddressUri inherited
     * from CallEvent.
     */
    public void setCalledAddressUri( String calledAddressUri );


    /**
     * True for a computer audio call.
     */
    public boolean isAudioCall();

    public void setIsAudioCall( boolean isAudioCall );

    /**
     * True for a call to or from a telephone.
     */
    public boolean isTelephoneCall();

    public void setIsTelephoneCall( boolean isTelephoneCall );
}
