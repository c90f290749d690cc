/*
 * Read-only view of what a provider allows for conferences: whether dynamic and static conferences
 * are on, the call-in numbers and call-in info, and, for the client id, the client password, the
 * passcode and each numbered extra option, a label, a value and enabled and required flags.
 * MeetingConferenceSettingsManager.updateMeetingServers takes a whole ConferenceSettings.
 */
package com.ibm.collaboration.realtime.telephony.internal.provider;

/**
 * Conference settings of a service provider, read from its configuration properties.
 */
public interface ConferenceSettings {

	public String getServiceProviderId();

	public boolean isDynamicConferenceEnabled();

	public boolean isStaticConferenceEnabled();

	public boolean reuseDynamicConferencesDialIn();

	/**
	 * The returned MeetingCallInInfo can push itself to the meeting servers through its manager,
	 * and it throws when it has no manager.
	 */
	public MeetingCallInInfo getCallInInfo();

	public String getCallInNumberAux();

	public String getCallInNumberToll();

	public String getCallInNumberTollFree();

	public String getClientId();

	public String getClientIdLabel();

	public boolean isClientIdEnabled();

	public boolean isClientIdRequired();

	public String getClientPassword();

	public String getClientPasswordLabel();

	public boolean isClientPasswordEnabled();

	public boolean isClientPasswordRequired();

	public String getHelpUrl();

	public String getHelpUrlLabel();

	public String getPasscode();

	public String getPasscodeLabel();

	public boolean isPasscodeEnabled();

	public boolean isPasscodeRequired();

	public String getServiceLocation();

	public String[] getServiceLocations();

	public String getServiceLocationsLabel();

	/**
	 * Number of the provider's extra conference options; indexes below start at 0.
	 */
	public int getOptionCount();

	public String getOptionLabel(int index);

	public String getOptionValue(int index);

	public boolean isOptionEnabled(int index);

	public boolean isOptionRequired(int index);
}
