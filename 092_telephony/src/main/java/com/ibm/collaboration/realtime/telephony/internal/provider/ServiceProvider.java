package com.ibm.collaboration.realtime.telephony.internal.provider;

import java.util.Properties;

/**
 * These are base properties supported by all service providers - Service
 * provider functional classes may also export additional properties
 * 
 * 
 */

public interface ServiceProvider {

    /**
     * Returns the service provider id
     * 
     * @return
     */
    public String getId();

    /**
     * Returns a unique ID for the service provider. This is usually the
     * concatenation of the provider category, type, and ID.
     * 
     * @return
     */
    public String getUniqueId();

    /**
     * Returns the community id
     * 
     * @return
     */
    public String getCommunityId();

    /**
     * Returns the service provider display name
     * 
     * @return
     */
    public String getDisplayName();

    /**
     * Returns true if this service provider is the default for the community
     * 
     * @return
     */
    public boolean isDefaultProvider();

    /**
     * Returns true if audio/video is available via this provider. Applicable
     * only to audio/video providers
     * 
     * @return
     */
    public boolean isAudioVideoAvailable();

    /**
     * Returns true if telephone service is enabled Applicable only to audio/
     * video providers.
     * 
     * @return
     */
    public boolean isTelephonyAvailable();

    /**
     * Returns true if this is the sametime audio/video provider
     * 
     * @return
     */
    public boolean isSametimeAudioVideoProvider();

    /**
     * Returns true if communication with this provider is available
     * 
     * @return
     */
    public boolean isAvailable();

    /**
     * Returns true if the provider supports video
     * 
     * @return
     */
    public boolean isVideoSupported();

    /**
     * Returns true if the provider supports telephony URIs
     * 
     * @return true if support desired
     */
    public boolean isTelUriSupported();

    /**
     * Returns true if the provider supports SIP URIs
     * 
     * @return true if support desired
     */
    public boolean isSipUriSupported();

    /**
     * Return true if the provider suppors h323 URIs
     * 
     * @return true is support desired
     */
    public boolean isH323UriSupported();

    /**
     * Returns the maximum number of audio participants supported for a
     * conference
     * 
     * @return
     */
    public int getMaximumAudioParticipants();

    /**
     * Returns the maximum number of audio video participants supported for a
     * conference
     * 
     * @return
     */
    public int getMaximumVideoParticipants();

    /**
     * Returns an extended property for this service provider
     * 
     * @param name property name
     * @return the property value or null if not defined
     */
    public String getConfigurationProperty(String name);

    /**
     * Returns the hashtable of extended properties for this service provider.
     * No other attributes of this service provider are included.
     * 
     * @return the properties
     */
    public Properties getConfigurationProperties();

    /**
     * sets default conference settings for this service provider
     * 
     * @param setting ConferenceSettings
     */

    public void setConferenceSetttings(ConferenceSettings setting);

    /**
     * gets default conference settings for this service provider
     * 
     * @return ConferenceSettings
     */

    public ConferenceSettings getConferenceSettings();

    /**
     * if this provider is not valid then don't show in the ui. The reason it
     * is invalid is that it may of been deleted
     * 
     * @return boolean
     */
    public boolean isValid();

    /**
     * returns true if this provider supports a certain capability
     * 
     * a capability is a string in either of the following forms: 1.
     * TELEPHONE_API:General:CallControl:<actionVerb><MediaType>, where
     * actionVerb is connect, hold, disconnect or endCall MediaType is Audio or
     * AudioVideo (mixed) 2. TELEPHONE_API:General:CallControl:<actionVerb>,
     * where actionVerb is merge, transfer and alternate 3.
     * TELEPHONE_API:General:CallControl:MuteUnmuteAudio: MediaType is Audio or
     * AudioVideo (mixed). Providers that lack these capabilities should kick
     * out exceptions when they are invoked 4. TELEPHONE_API:General:Logging
     * indicates this provider supports call logging
     * 
     * A valid capability looks like this: TELEPHONE_API:Data:CallControl:
     * connectAudioVideo
     * 
     * Any capability that is not in this format is assumed to belong to
     * StreamPlayer (pay attention!)
     * 
     * @return boolean
     */
    public boolean isCapabilitySupported(String capabilities);

    /**
     * @return true when the provider can join people into the conference without their dialing in
     */
    public boolean isAutoJoinCapabilitySupported();
}
