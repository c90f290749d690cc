package com.ibm.collaboration.realtime.telephony;

/**
 * This interface contains the identifiers for CallService, Call, and other property strings
 * used by the Telephony API support.
 * <P>
 * The predefined properties in this interface are not intended to include {@link EventConstants}
 * property names,
 * as there is a separate interface for that purpose.
 * This interface is not used for properties set by the Telephony infrastructure; these are documented in
 * the IBM Collaboration classes documentation literature for the specific provider.
 */
public interface PropertyNames
{

    // Property used to specify to which community a new call window is going to
    // be
    // added
    public static final String  PROPERTY_COMMUNITY_ID                              = "communityId";

    /**
     * The values here are property keys, read through Call.getProperties, which returns
     * java.util.Properties, or written through Call.setProperty. Lookups in Properties match the
     * exact string, so "moderatorId" and "ModeratorId" are different keys.
     */
    public static final String  PROPERTY_MODERATOR_ID                              = "moderatorId";
    /**
     * Read together with PROPERTY_MODERATOR_ID as the moderator's credential pair.
     * Call.setProperty accepts only String values.
     */
    public static final String  PROPERTY_MODERATOR_PASSWORD                        = "moderatorPassword";
    /**
     * Sits next to PROPERTY_COMMUNITY_ID above; both are plain string keys with no prefix.
     */
    public static final String  PROPERTY_PLACE_ID                                  = "placeId";

    /**
     * Key for the message text that accompanies an invitation. Since values go through
     * setProperty(String, String), the text is passed as a String.
     */
    public static final String  PROPERTY_INVITATION_MESSAGE                        = "invitationMessage";

    /**
     * Key for an address given as a URI string, rather than as an Address object.
     */
    public static final String  PROPERTY_ADDRESS_URI                               = "addressUri";

    /**
     * Key under which the incoming call event is stored. Nothing shown here fixes the type of its
     * value, so callers must cast it to whatever type the provider supplies.
     */
    public static final String  PROPERTY_INCOMING_CALL_EVENT                       = "incomingCallEvent";


    /******************************************************************************************
     * 
     * The following properties are defined in the ACD TCSPI Toolkit.
     * 
     * NOTE: For property descriptions, see the Technical Specifications
     * for the Telephony Conferencing Service Provider Interface
     * (ConferencingAC.pdf), which is part of the
     * ACD Telephony Conferencing Service Provider Interface
     * (TCSPI) toolkit.
     * 
     * Properties used on CSP level:
     *******************************************************************************************/
    // Returns the section label for call-in numbers (String).
    public static final String  PROPERTY_TCSPI_CALL_INFO_SECTION_LABEL             = "CallInformationSectionLabel";
    // Returns the call-in numbers (String array).
    public static final String  PROPERTY_TCSPI_CALLIN_NUMBER_AUX                   = "CallinNumberAux";
    // Returns toll numbers (String array).
    public static final String  PROPERTY_TCSPI_CALLIN_NUMBER_TOLL                  = "CallinNumberToll";
    // Returns toll-free numbers (String array).
    public static final String  PROPERTY_TCSPI_CALLIN_NUMBER_TOLL_FREE             = "CallinNumberTollFree";
    // Returns the default user ID for the static conference.
    public static final String  PROPERTY_TCSPI_CLIENT_ID                           = "ClientId";
    // This property specifies whether the static conference user ID is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CLIENT_ID_ENABLED                   = "ClientIdEnabled";
    // This property specifies whether the user ID (client ID) is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CLIENT_ID_REQUIRED                  = "ClientIdRequired";
    // Returns the label of the static conference user ID.
    public static final String  PROPERTY_TCSPI_CLIENT_ID_LABEL                     = "ClientIdLabel";
    // Returns the label of the static conference user ID--the same as PROPERTY_TCSPI_CLIENT_ID_LABEL.
    public static final String  PROPERTY_TCSPI_CLIENT_LABEL                        = "ClientIdLabel";
    // Returns the default password of the static conference user.
    public static final String  PROPERTY_TCSPI_CLIENT_PASSWORD                     = "ClientPassword";
    // This property specifies whether a static conference user password is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CLIENT_PASSWORD_ENABLED             = "ClientPasswordEnabled";
    // Returns the label of the static conference user password.
    public static final String  PROPERTY_TCSPI_CLIENT_PASSWORD_LABEL               = "ClientPasswordLabel";
    // This property specifies whether a static conference password is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CLIENT_PASSWORD_REQUIRED            = "ClientPasswordRequired";
    // Returns the section label for conference options.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION_SECTION_LABEL     = "OptionSectionLabel";
    // Returns the first and second ID or password fields from option 1 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION1                  = "ConferenceOption1";
    // This property specifies whether option 1 is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION1_ENABLED          = "ConferenceOption1Enabled";
    // Returns the label of conference option 1 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION1_LABEL            = "OptionLabel1";
    // Returns the first and second ID or password fields from option 2 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION2                  = "ConferenceOption2";
    // This property specifies whether option 2 is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION2_ENABLED          = "ConferenceOption2Enabled";
    // Returns the label of conference option 2 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION2_LABEL            = "OptionLabel2";
    // Returns the first and second ID or password fields from option 3 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION3                  = "ConferenceOption3";
    // This property specifies whether option 3 is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION3_ENABLED          = "ConferenceOption3Enabled";
    // Returns the label of conference option 3 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION3_LABEL            = "OptionLabel3";
    // Returns the first and second ID or password fields from option 4 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION4                  = "ConferenceOption4";
    // This property specifies whether option 4 is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION4_ENABLED          = "ConferenceOption4Enabled";
    // Returns the label of conference option 4 (String array).
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION4_LABEL            = "OptionLabel4";
    // Returns the dynamic conference date (String) for creating a Dynamic Conferencing Account.
    public static final String  PROPERTY_TCSPI_DYNAMIC_CONFERENCE                  = "DynamicConference";
    // This property specifies whether a Dynamic Conferencing Account is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_DYNAMIC_CONFERENCE_ENABLED          = "DynamicConferencesEnabled";
    // This property specifies whether a Static Conference Account is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_STATIC_CONFERENCE_ENABLED           = "StaticConferenceEnabled";
    // Returns the dynamic conference label (String) for creating a Dynamic Conferencing Account.
    public static final String  PROPERTY_TCSPI_DYNAMIC_CONFERENCE_LABEL            = "DynamicConferenceLabel";
    // Returns the default passcode of the static conference user for the current-user properties.
    public static final String  PROPERTY_TCSPI_PASSCODE                            = "Passcode";
    // This property specifies whether the passcode for the current user is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_PASSCODE_ENABLED                    = "PasscodeEnabled";
    // Returns the label of the static conference passcode for the current-user properties.
    public static final String  PROPERTY_TCSPI_PASSCODE_LABEL                      = "PasscodeLabel";
    // This property specifies whether the passcode is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_PASSCODE_REQUIRED                   = "PasscodeRequired";
    // Returns the field for Service Provider properties for conference service and conference management (String array).
    public static final String  PROPERTY_TCSPI_SERVICE_LOCATIONS                   = "ServiceLocations";
    // Returns the label (String) of the field for Service Provider properties for conference service and conference management.
    public static final String  PROPERTY_TCSPI_SERVICE_LOCATIONS_LABEL             = "ServiceLocationsLabel";
    // Returns the Service Provider (String).
    public static final String  PROPERTY_TCSPI_SERVICE_LOCATION                    = "ServiceLocation";
    // This property specifies whether Dynamic Conferencing reuse is enabled; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_REUSE_DYNAMIC_CONFERENCES_DIAL_IN   = "ReuseDynamicConferencesDialIn";

    // This property specifies whether option 1 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION1_REQUIRED         = "ConferenceOption1Required";
    // This property specifies whether option 2 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION2_REQUIRED         = "ConferenceOption2Required";
    // This property specifies whether option 3 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION3_REQUIRED         = "ConferenceOption3Required";
    // This property specifies whether option 4 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION4_REQUIRED         = "ConferenceOption4Required";
    // This property specifies whether option 1 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION1_REQURIED         = "ConferenceOption1Required";
    // This property specifies whether option 2 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION2_REQURIED         = "ConferenceOption2Required";
    // This property specifies whether option 3 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION3_REQURIED         = "ConferenceOption3Required";
    // This property specifies whether option 4 is required; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_CONFERENCE_OPTION4_REQURIED         = "ConferenceOption4Required";
    // This property contains the conference creation status (int) for the maximum number of conference users.
    public static final String  PROPERTY_TCSPI_MAXIMUM_USERS                       = "MaximumConferenceUsers";
    // This property contains the conference creation status (int) for the maximum number of audio conference users.
    public static final String  PROPERTY_TCSPI_MAXIMUM_AUDIO_CONFERENCE_USERS      = "MaximumAudioConferenceUsers";
    // This property contains the conference creation status (int) for the maximum number of video conference users.
    public static final String  PROPERTY_TCSPI_MAXIMUM_VIDEO_CONFERENCE_USERS      = "MaximumVideoConferenceUsers";
    // This property contains the conference creation status (int) for the maximum number of external conference users.
    public static final String  PROPERTY_TCSPI_MAXIMUM_EXTERNAL_CONFERENCE_USERS   = "MaximumExternalConferenceUsers";
    // This property contains the conference creation status (int) for the expected number of conference users.
    public static final String  PROPERTY_TCSPI_EXPECTED_USERS                      = "ExpectedConferenceUsers";
    // This property contains the conference creation status (String) for the unique ID of this account.
    public static final String  PROPERTY_TCSPI_MEETING_ROOM_ID                     = "MeetingRoomId";
    // This property contains the conference creation status (String) for the name of the conference service.
    public static final String  PROPERTY_TCSPI_SERVICE_NAME                        = "ConferenceServiceName";
    // This property contains the conference creation status (int) for the unique ID of this account.
    public static final String  PROPERTY_TCSPI_SERVICE_ID                          = "ServiceProviderId";
    // This property contains the conference creation status (String) for the unique ID of the VoIP provider.
    public static final String  PROPERTY_VOIP_SERVICE_PROVIDER_ID                 = "ServiceProviderId";
    // This property specifies whether this VoIP account is enabled for a SIP conference; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_SIP_ENABLED                         = "SIPConferenceEnabled";
    // This property specifies whether this VoIP account is enabled for a video conference; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_VIDEO_ENABLED                       = "VideoConferenceEnabled";
    // This property specifies whether the account is enabled for a telephony conference; returns TRUE or false.
    public static final String  PROPERTY_TCSPI_TELEPHONY_ENABLED                   = "TelephoneConferenceEnabled";
    // This property contains key/value pairs for data that is specific to the conference service provider (Map).
    public static final String  PROPERTY_TCSPI_PROVIDER_DATA                       = "ProviderData";
    // This property contains the active media for the conference. When you use this property to affect video, the property
    // changes the call attribute (m.line) of the SDP INVITE message.
    public static final String  PROPERTY_TCSPI_VIDEO_IN_USE                        = "VideoInUse";
    // Property that specifies whether call auto mute is supported.
    public static final String  PROPERTY_TCSPI_AUTO_MUTE_SUPPORTED                 = "AutoMuteSupported";
    // Property that specifies whether or not the provider supports mute lock.
    public static final String  PROPERTY_TCSPI_MUTE_LOCK_SUPPORTED                 = "MuteLockSupported";

    // Property used to set the participant's display name
    public static final String  PROPERTY_TCSPI_PARTICIPANT_DISPLAY_NAME            = "com.ibm.telephony.conferencing.property.ParticipantDisplayName";

    // Property used to set the participant's associated id
    public static final String  PROPERTY_TCSPI_PARTICIPANT_ASSOCIATED_ID           = "com.ibm.telephony.conferencing.property.ParticipantAssociatedId";

    // Property used to indicate that the consult call is the conference host
    public static final String  PROPERTY_IS_MODERATOR                              = "isModerator";

    // Property used to get the room owner of the conference in case of PersistentSahredMeeting
    public static final String  PROPERTY_IS_ROOM_OWNER                             = "isRoomOwner";

    // Property used to get the conference presenter in case of PersistentSahredMeeting
    public static final String  PROPERTY_IS_PRESENTER                               = "isPresenter";

    // Property used to get the conferenceURI of the conference in case of PersistentSahredMeeting
    public static final String  PROPERTY_CONFERENCE_URI                            = "conferenceURI";

    /******************************************************************************************
     * 
     * NOTE: The content of this section, TCSPI Properties used on CSP level,
     * is valid only for ACD.
     * 
     *******************************************************************************************/
    /******************************************************************************************
     * TCSPI Properties used on CSP level:
     *******************************************************************************************/
    public static final String  PROPERTY_TCSPI_TELEPHONY_ENABLED_INTERNAL          = "TelephoneConferenceEnabledInternal";
    /**
     * Belongs to the CSP-level TCSPI section, which the banner above says is valid only for ACD.
     * Its key "H323ConferenceEnabled" is distinct from Capability.CAPABILITY_H323
     * ("capability_h323"), so one cannot be used to look up the other.
     */
    public static final String  PROPERTY_TCSPI_H323_ENABLED                        = "H323ConferenceEnabled";

    /******************************************************************************************
     * Property used by callService to indicate the provider type
     *******************************************************************************************/
    public static final String  PROPERTY_DEFAULT_PROVIDER                          = "defaultProvider";
    /**
     * Provider-level key kept next to PROPERTY_DEFAULT_PROVIDER. Its value "defaultProvider" is
     * the same string as Capability.CAPABILITY_DEFAULT_PROVIDER, but this file uses it as a
     * property key rather than a capability query.
     */
    public static final String  PROPERTY_DEFAULT_VMROOMID                          = "defaultVMRoomId";
}
