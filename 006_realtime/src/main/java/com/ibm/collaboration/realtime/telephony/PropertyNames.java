/*
 * Gives fixed string keys for the entries of a generic properties object, so code that writes an
 * entry and code that reads it name it through one constant instead of a literal. Interface fields
 * are implicitly public static final, and these compile-time constants are inlined into each class
 * that uses them, so a changed key string takes effect there only after that class is recompiled.
 * Generic keys are in lower camel case, while the TCSPI keys are capitalised, and most of them
 * come in sets of a value key with matching Enabled, Label and Required keys.
 */
package com.ibm.collaboration.realtime.telephony;

/**
 * This interface defines property names (keys) that are intended for use in a
 * generic properties object.
 */
public interface PropertyNames {
	
	/**
	 * Generic
	 */
	public static final String PROPERTY_COMMUNITY_ID = "communityId";
	public static final String PROPERTY_MAXIMUM_BITRATE = "maximumBitrate";
	public static final String PROPERTY_MODERATOR_ID = "moderatorId";
	public static final String PROPERTY_MODERATOR_PASSWORD = "moderatorPassword";
	public static final String PROPERTY_PLACE_ID = "placeId";
	public static final String PROPERTY_INVITATION_MESSAGE = "invitationMessage";
	public static final String PROPERTY_ADDRESS_URI = "addressUri";
	public static final String PROPERTY_INCOMING_CALL_EVENT = "incomingCallEvent"; 

	/**
	 * Telephony Conferencing Service Provider Interface (TCSPI) specific
	 */
	public static final String PROPERTY_TCSPI_CALL_INFO_SECTION_LABEL ="CallInformationSectionLabel";
	/**
	 * A lookup by String equality is case-sensitive, so these capitalised keys never match the
	 * lower camel case keys above, even where the words overlap.
	 */
	public static final String PROPERTY_TCSPI_CALLIN_NUMBER_AUX ="CallinNumberAux";
	public static final String PROPERTY_TCSPI_CALLIN_NUMBER_TOLL ="CallinNumberToll";
	public static final String PROPERTY_TCSPI_CALLIN_NUMBER_TOLL_FREE ="CallinNumberTollFree";
	public static final String PROPERTY_TCSPI_CLIENT_ID ="ClientId";
	public static final String PROPERTY_TCSPI_CLIENT_ID_ENABLED ="ClientIdEnabled";
	public static final String PROPERTY_TCSPI_CLIENT_ID_REQUIRED ="ClientIdRequired";
	/**
	 * The key string is ClientIdLabel, so a literal written from this constant's name would not
	 * address the entry.
	 */
	public static final String PROPERTY_TCSPI_CLIENT_LABEL ="ClientIdLabel";
	public static final String PROPERTY_TCSPI_CLIENT_PASSWORD ="ClientPassword";
	public static final String PROPERTY_TCSPI_CLIENT_PASSWORD_ENABLED ="ClientPasswordEnabled";
	public static final String PROPERTY_TCSPI_CLIENT_PASSWORD_LABEL ="ClientPasswordLabel";
	public static final String PROPERTY_TCSPI_CLIENT_PASSWORD_REQUIRED ="ClientPasswordRequired";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION_SECTION_LABEL ="OptionSectionLabel";
	/**
	 * Each of the four conference options uses four keys: the value and its Enabled and Required
	 * flags share the ConferenceOptionN prefix, while the label key is OptionLabelN instead.
	 */
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION1 ="ConferenceOption1";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION1_ENABLED ="ConferenceOption1Enabled";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION1_LABEL ="OptionLabel1";
	/**
	 * Constant names in this group read REQURIED while the key strings read Required; callers must
	 * use the constant names as spelled.
	 */
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION1_REQURIED ="ConferenceOption1Required";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION2 ="ConferenceOption2";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION2_ENABLED ="ConferenceOption2Enabled";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION2_LABEL ="OptionLabel2";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION2_REQURIED ="ConferenceOption2Required";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION3 ="ConferenceOption3";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION3_ENABLED ="ConferenceOption3Enabled";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION3_LABEL ="OptionLabel3";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION3_REQURIED ="ConferenceOption3Required";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION4 ="ConferenceOption4";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION4_ENABLED ="ConferenceOption4Enabled";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION4_LABEL ="OptionLabel4";
	public static final String PROPERTY_TCSPI_CONFERENCE_OPTION4_REQURIED ="ConferenceOption4Required";
	public static final String PROPERTY_TCSPI_DYNAMIC_CONFERENCE ="DynamicConference";
	/**
	 * The key string is the plural DynamicConferencesEnabled, unlike the singular
	 * StaticConferenceEnabled on the next line.
	 */
	public static final String PROPERTY_TCSPI_DYNAMIC_CONFERENCE_ENABLED ="DynamicConferencesEnabled";
	public static final String PROPERTY_TCSPI_STATIC_CONFERENCE_ENABLED ="StaticConferenceEnabled";
	public static final String PROPERTY_TCSPI_DYNAMIC_CONFERENCE_LABEL ="DynamicConferenceLabel";
	public static final String PROPERTY_TCSPI_PASSCODE ="Passcode";
	public static final String PROPERTY_TCSPI_PASSCODE_ENABLED ="PasscodeEnabled";
	public static final String PROPERTY_TCSPI_PASSCODE_LABEL ="PasscodeLabel";
	public static final String PROPERTY_TCSPI_PASSCODE_REQUIRED ="PasscodeRequired";
	public static final String PROPERTY_TCSPI_SERVICE_LOCATIONS ="ServiceLocations";
	public static final String PROPERTY_TCSPI_SERVICE_LOCATIONS_LABEL ="ServiceLocationsLabel";
	public static final String PROPERTY_TCSPI_MAXIMUM_USERS ="MaximumConferenceUsers";
	public static final String PROPERTY_TCSPI_EXPECTED_USERS ="ExpectedConferenceUsers";
}
