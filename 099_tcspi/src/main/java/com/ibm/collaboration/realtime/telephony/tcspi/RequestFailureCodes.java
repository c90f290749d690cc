/*
 * String codes that name why a conferencing request failed, each made of the prefix
 * "com.ibm.telephony.conferencing.error." and a short failure name. The codes fall into groups:
 * general and service errors; conference id, schedule, owner and feature errors; conference
 * control start and stop; timeouts; user and endpoint errors; property and passcode errors;
 * per-operation failures for muting, silencing, volume, locking and talker events; user
 * registration; conference options; configuration and conference create, edit and delete; and dial
 * outcomes. Because the codes are strings, compare them by content with equals. They are
 * compile-time constants, so callers hold their own copies of the text.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

public interface RequestFailureCodes {
   public static final String GENERAL_EXCEPTION_FAILURE      = "com.ibm.telephony.conferencing.error.GeneralException";
   public static final String SERVICE_UNAVAILABLE            = "com.ibm.telephony.conferencing.error.ServiceUnavailable";
   public static final String INVALID_CONFERENCE_ID          = "com.ibm.telephony.conferencing.error.InvalidConferenceId";
   public static final String INVALID_CONFERENCE_SCHEDULE    = "com.ibm.telephony.conferencing.error.InvalidConferenceSchedule";
   public static final String INVALID_CONFERENCE_OWNDER      = "com.ibm.telephony.conferencing.error.InvalidConferenceOwner";   
   public static final String INVALID_CONFERENCE             = "com.ibm.telephony.conferencing.error.InvalidConference";
   public static final String UNSUPPORTED_CONFERENCE_FEATURE = "com.ibm.telephony.conferencing.error.UnsupportedConferenceFeature";
   
   /**
    * Starting and stopping conference control each have their own code, so a handler that covers
    * both must test for both.
    */
   public static final String START_CONFERENCE_CONTROL_FAILURE = "com.ibm.telephony.conferencing.error.StartConferenceControlFailure";
   public static final String STOP_CONFERENCE_CONTROL_FAILURE = "com.ibm.telephony.conferencing.error.StopConferenceControlFailure";
   
   /**
    * Kept separate from the dial outcomes at the end, which report the specific busy and no-answer
    * results.
    */
   public static final String TIMEOUT_FAILURE = "com.ibm.telephony.conferencing.error.TimeoutFailure"; 
   
   /**
    * The codes from here through INVALID_ENDPOINT report a bad user id, name or role, a failed
    * dial, or a bad endpoint.
    */
   public static final String INVALID_USER_ID = "com.ibm.telephony.conferencing.error.InvlidUserId";   
   public static final String INVALID_USER_NAME = "com.ibm.telephony.conferencing.error.InvalidUserName";
   public static final String INVALID_USER_ROLE = "com.ibm.telephony.conferencing.error.InvalidUserRole";
   public static final String DIAL_FAILURE = "com.ibm.telephony.conferencing.error.DialFailure";
   public static final String INVALID_ENDPOINT = "com.ibm.telephony.conferencing.error.InvalidEndpoint";   
   
   /**
    * INVALID_PROPERTY and READ_ONLY_PROPERTY are separate codes, so a rejected write to a
    * read-only property can be reported apart from an unknown or bad property.
    */
   public static final String INVALID_PROPERTY = "com.ibm.telephony.conferencing.error.InvalidProperty";
   public static final String READ_ONLY_PROPERTY = "com.ibm.telephony.conferencing.error.ReadOnlyProperty";
   public static final String INVALID_PASSCODE = "com.ibm.telephony.conferencing.error.InvalidPasscode";
   /**
    * The constant name ends in ERROR while its text ends in Failure, as with most of the
    * per-operation codes below, so match against the constant rather than text built from its
    * name.
    */
   public static final String HANGUP_ERROR = "com.ibm.telephony.conferencing.error.HangupFailure"; 
   
   /**
    * Muting, silencing, locking and whole-conference muting each have a pair of codes, one for
    * turning the state on and one for turning it off.
    */
   public static final String MUTE_USER_ERROR = "com.ibm.telephony.conferencing.error.MuteUserFailure";
   public static final String UNMUTE_USER_ERROR = "com.ibm.telephony.conferencing.error.UnMuteUserFailure";
   
   public static final String SILENCE_USER_ERROR = "com.ibm.telephony.conferencing.error.SilenceUserFailure";
   public static final String UNSILENCE_USER_ERROR = "com.ibm.telephony.conferencing.error.UnSilenceUserFailure";
   public static final String SET_VOLUME_USER_ERROR = "com.ibm.telephony.conferencing.error.SetVolumeFailure";
   /**
    * Kept apart from INVALID_CONFERENCE_PROPERTY below, so user and conference property errors can
    * be told apart.
    */
   public static final String INVALID_USER_PROPERTY = "com.ibm.telephony.conferencing.error.InvalidUserProperty";
   public static final String LOCK_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.LockConferenceFailure";
   public static final String UNLOCK_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.UnLockConferenceFailure";
   public static final String MUTE_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.MuteConferenceFailure";
   public static final String UNMUTE_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.UnMuteConferenceFailure";
   public static final String UNABLE_TO_SET_TALKER_EVENTS = "com.ibm.telephony.conferencing.error.SetTalkerEventsFailure";
   public static final String INVALID_CONFERENCE_PROPERTY = "com.ibm.telephony.conferencing.error.InvalidConferenceProperty";
   
   public static final String REGISTER_USER_ERROR = "com.ibm.telephony.conferencing.error.RegisterUserFailure";
   public static final String UNREGISTER_USER_ERROR = "com.ibm.telephony.conferencing.error.UnRegisterUserFailure";
   public static final String ASSOCIATE_USER_ERROR = "com.ibm.telephony.conferencing.error.AssociateUserFailure";
   
   /**
    * Four codes numbered 1 to 4 whose text differs only in the final digit, so a check for any of
    * these option errors must test all four.
    */
   public static final String INVALID_CONFERENCE_OPTION1 = "com.ibm.telephony.conferencing.error.InvalidConferenceOption1";
   public static final String INVALID_CONFERENCE_OPTION2 = "com.ibm.telephony.conferencing.error.InvalidConferenceOption2";
   public static final String INVALID_CONFERENCE_OPTION3 = "com.ibm.telephony.conferencing.error.InvalidConferenceOption3";
   public static final String INVALID_CONFERENCE_OPTION4 = "com.ibm.telephony.conferencing.error.InvalidConferenceOption4";
   public static final String INVALID_SERVICE_LOCATION = "com.ibm.telephony.conferencing.error.InvalidServiceLocation";
   
   /**
    * Fetching configuration, validating, and creating, editing and deleting a conference each have
    * their own code.
    */
   public static final String GET_CONFIGURATION_ERROR = "com.ibm.telephony.conferencing.error.GetConfigruationFailure";
   public static final String VALIDATE_ERROR = "com.ibm.telephony.conferencing.error.ValidateConferenceFailure";
   public static final String CREATE_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.CreateConferenceFailure";
   public static final String EDIT_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.EditConferenceFailure";
   public static final String DELETE_CONFERENCE_ERROR = "com.ibm.telephony.conferencing.error.DeleteConferenceFailure";
   
   /**
    * Busy and not-answering are reported apart from the general DIAL_FAILURE above.
    */
   public static final String DIALED_NUMBER_IS_BUSY = "com.ibm.telephony.conferencing.error.DialNumberBusy";
   public static final String DIALED_NUMBER_NOT_ANSWERING = "com.ibm.telephony.conferencing.error.DialNumberNotAnswering";
   
}
