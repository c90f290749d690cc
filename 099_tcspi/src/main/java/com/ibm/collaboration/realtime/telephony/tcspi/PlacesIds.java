/*
 * Numeric ids that the sender and receiver of the conference activity must agree on: the activity
 * id, the attribute ids for conference info and its lookup state, the activity attribute ids,
 * message ids for user and conference actions, user attribute ids, and the values that several
 * state attributes may hold. Nothing is computed at run time except a few ids formed by adding to
 * a base id. Every value is a compile-time constant that callers compile into their own code, so a
 * changed value only reaches code that is recompiled.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

/**
 * Ids used for the conference activity, its attributes and messages,
 * and the user attributes of the places elements.
 */      
public interface PlacesIds {    
   public static final int CONFERENCE_ACTIVITY = 38101;
   /**
    * The five conference info attribute ids run from 23123 to 23127 in one contiguous block.
    */
   public static final int CONFERENCE_INFO_ATTRIBUTE     = 23123;   
   /**
    * Holds one of the CONFERENCE_INFO_STATE_* values declared below, which run from 0 to 5.
    */
   public static final int CONFERENCE_INFO_STATE_ATTRIBUTE  = 23124;         
   public static final int CONFERENCE_DOCUMENT_ATTRIBUTE  = 23125;    
   public static final int CONFERENCE_INITIAL_ROSTER_ATTRIBUTE = 23126;
   public static final int CONFERENCE_INFO_EX_ATTRIBUTE = 23127;
   
   // Possible values for CONFERENCE_INFO_STATE_ATTRIBUTE
   public static final int CONFERENCE_INFO_STATE_VALID       = 0;  // The CONFERENCE_INFO_ATTRIBUTE is set and is valid         
   public static final int CONFERENCE_INFO_STATE_PROCESSING  = 1;  // A request to generate the CONFERENCE_INFO_ATTRIBUTE is being processed  
   public static final int CONFERENCE_INFO_STATE_INVALID     = 2;  // The CONFERENCE_INFO_ATTRIBUTE is not valid         
   public static final int CONFERENCE_INFO_STATE_EMPTY       = 3;  // The CONFERENCE_INFO_ATTRIBUTE is set, valid, but empty (set to null). 
   public static final int CONFERENCE_INFO_STATE_LOOKUP_FAILED = 4;  // The lookup of the CONFERENCE_INFO_ATTRIBUTE failed
   public static final int CONFERENCE_INFO_STATE_VALID_EX    = 5;  // The CONFERENCE_INFO_EX_ATTRIBUTE is set and is valid         

   // CONFERENCE_ACTIVITY ATTRIBUTES   
   public static final int CONFIG_ATTRIBUTE                            = 23123;
   /**
    * The activity attribute block also starts at 23123, so ids 23123 to 23127 each name two
    * attributes, and only the context tells which set is meant; from there the block continues one
    * by one up to 23135.
    */
   public static final int CONFERENCE_TOLL_NUMBERS_ATTRIBUTE            = 23124;
   public static final int CONFERENCE_TOLL_FREE_NUMBERS_ATTRIBUTE       = 23125;
   public static final int CONFERENCE_PARTICIPANT_PASSCODE_ATTRIBUTE    = 23126;
   public static final int CONFERENCE_MODERATOR_PASSCODE_ATTRIBUTE      = 23127;
   public static final int CONFERENCE_CONNECTION_STATE_ATTRIBUTE        = 23128;
   public static final int CONFERENCE_MUTE_STATE_ATTRIBUTE              = 23129;
   public static final int CONFERENCE_LOCK_STATE_ATTRIBUTE              = 23130;
   public static final int CONFERENCE_PARTICIPANT_COUNT_ATTRIBUTE       = 23131;
   public static final int CONFERENCE_BIND_STATE_ATTRIBUTE              = 23132;
   public static final int CONFERENCE_FEATURES_ATTRIBUTES               = 23133;
   public static final int CONFERENCE_AUX_NUMBERS_ATTRIBUTE             = 23134;
   /**
    * ACTIVITY_VERSION is numbered in the same run as the attributes, at 23135, one past
    * CONFERENCE_AUX_NUMBERS_ATTRIBUTE.
    */
   public static final int ACTIVITY_VERSION                             = 23135;
   
   
   // Possible values for CONFERENCE_BIND_STATE_ATTRIBUTE
   public static final int CONFERENCE_BIND_STATE_BOUND = 0;  
   /**
    * Bind state values are 0 and 1, so a bound conference carries the zero value.
    */
   public static final int CONFERENCE_BIND_STATE_UNBOUND = 1;
   
   /**
    * Message ids form one run from 500 to 514, and the two response ids, 506 and 507, sit inside
    * that run rather than apart from the requests.
    */
   public static final int MUTE_USER_MESSAGE                = 500;  
   public static final int ASSOCIATE_EXTERNAL_USER_MESSAGE  = 501;
   
   public static final int RENAME_EXTERNAL_USER_MESSAGE     = 502;
   
   public static final int DIAL_USER_MESSAGE                = 503;
   public static final int HANGUP_USER_MESSAGE              = 504;
   public static final int DIAL_ME_MESSAGE                  = 505;
   
   // Response messages
   public static final int DIAL_USER_RESPONSE               = 506;
   public static final int DIAL_ME_RESPONSE                 = 507;
   
   
   /**
    * The request ids pick up again after the responses at 508.
    */
   public static final int MUTE_ALL_USERS_MESSAGE           = 508;
   
   public static final int INCREASE_USER_VOICE_LEVEL_MESSAGE  = 509;
   public static final int DECREASE_USER_VOICE_LEVEL_MESSAGE  = 510;
   
   public static final int LOCK_CONFERENCE_MESSAGE            = 511;
   
   public static final int DIAL_REGISTERED_USER_MESSAGE       = 512;
   
   public static final int SET_CONFERENCE_PROPERTY_MESSAGE    = 513;
   
   public static final int SET_USER_PROPERTY_MESSAGE          = 514;

   public static final int MODERATOR                         = 3;
   /**
    * User attributes are laid out from this base: USER_PHONE_NUMBERS is 1622, USER_LOCALE is 1623
    * and USER_DIAL_ENABLED is 1624, so changing the base moves all four together.
    */
   public static final int USER_PIN_ATTRIBUTE = 1621;  
   public static final int USER_PHONE_NUMBERS = USER_PIN_ATTRIBUTE + 1;  
   public static final int USER_LOCALE = USER_PIN_ATTRIBUTE + 2;
   public static final int USER_DIAL_ENABLED = USER_PIN_ATTRIBUTE + 3;
   
   /**
    * The same pattern from 21 gives CONNECTION_STATE_ATTRIBUTE 22 and VOICE_LEVEL_ATTRIBUTE 23.
    */
   public static final int TALKING_STATE_ATTRIBUTE =  21;       
   public static final int CONNECTION_STATE_ATTRIBUTE =  TALKING_STATE_ATTRIBUTE+1;
   public static final int VOICE_LEVEL_ATTRIBUTE =  TALKING_STATE_ATTRIBUTE+2;       
   
   /**
    * Talking state values start at 1, unlike the info state and bind state values, which start at
    * 0.
    */
   public static final int TALKING_STATE_TALKING = 1;
   public static final int TALKING_STATE_MUTED = 2;
   public static final int TALKING_STATE_NOTTALKING = 3;
   
   /**
    * Connection state values run from 1 to 5.
    */
   public static final int CONNECTION_STATE_MATCHED = 1;
   public static final int CONNECTION_STATE_BRIDGE_ONLY = 2;  
   public static final int CONNECTION_STATE_MRC_ONLY = 3;
   public static final int CONNECTION_STATE_UNKNOWN = 4;
   public static final int CONNECTION_STATE_CONNECTING = 5;  
   
   // First attribute id used for properties.
   public static final int START_PROPERTIES_ATTRIBUTE_ID = 65280;   
   
   /**
    * 737373 lies far outside the 500 to 514 message run, so it cannot be mistaken for one of those
    * ids.
    */
   public static final int RESPONSE_ERROR_MESSAGE = 737373; 
}
