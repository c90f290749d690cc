/*
 * Conference settings of a call service provider, kept in one private Properties object. The
 * constructor and updateConfigurationProperties merge incoming properties into it, and each getter
 * reads one key, as text or as a boolean. Boolean.parseBoolean gives true only for true in any
 * case, so absent keys read false. The four conference options are rows of a key table indexed by
 * option number.
 */
package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.PropertyNames;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;

import java.util.Properties;

/**
 * Conference settings backed by a copy of the provider's configuration properties.
 */
class ConferenceSettingsImpl implements ConferenceSettingsInternal {

	/**
	 * Updates only add or overwrite keys. A key missing from a later update keeps its earlier
	 * value.
	 */
	private final Properties _properties = new Properties();

	ConferenceSettingsImpl(Properties properties) {
		updateConfigurationProperties(properties);
	}

	@Override
	public synchronized Properties getConferenceSettingsProperties() {
		// Callers get a copy, so changing it does not touch these settings. Synchronized with
		// updates so the copy is not taken mid-merge.
		Properties properties = new Properties();
		properties.putAll(_properties);
		return properties;
	}

	@Override
	public String getServiceProviderId() {
		return _properties.getProperty(PropertyNames.PROPERTY_TCSPI_SERVICE_ID);
	}

	@Override
	public boolean isDynamicConferenceEnabled() {
		return Boolean.parseBoolean(_properties.getProperty(PropertyNames.PROPERTY_TCSPI_DYNAMIC_CONFERENCE_ENABLED));
	}

	@Override
	public boolean isStaticConferenceEnabled() {
		return Boolean.parseBoolean(_properties.getProperty(PropertyNames.PROPERTY_TCSPI_STATIC_CONFERENCE_ENABLED));
	}

	@Override
	public boolean reuseDynamicConferencesDialIn() {
		return Boolean.parseBoolean(_properties.getProperty("ReuseDynamicConferencesDialIn")); //$NON-NLS-1$
	}

	@Override
	public synchronized void updateConfigurationProperties(Properties properties) {
		// A null update is ignored rather than clearing anything.
		if (properties != null) {
			_properties.putAll(properties);
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	private String get(String key) {
		return _properties.getProperty(key);
	}

	/**
	 * True only for the text true, in any case; an absent or other value gives false.
	 */
	private boolean is(String key) {
		return Boolean.parseBoolean(_properties.getProperty(key));
	}

	@Override
	public MeetingCallInInfo getCallInInfo() {
		// Built from the service provider id, the section label and the callInInfo key, with null
		// as the last argument.
		return new MeetingCallInInfo(getServiceProviderId(), get(PropertyNames.PROPERTY_TCSPI_CALL_INFO_SECTION_LABEL), get("callInInfo"), null); //$NON-NLS-1$
	}

	@Override
	public String getCallInNumberAux() {
		return get(PropertyNames.PROPERTY_TCSPI_CALLIN_NUMBER_AUX);
	}

	@Override
	public String getCallInNumberToll() {
		return get(PropertyNames.PROPERTY_TCSPI_CALLIN_NUMBER_TOLL);
	}

	@Override
	public String getCallInNumberTollFree() {
		return get(PropertyNames.PROPERTY_TCSPI_CALLIN_NUMBER_TOLL_FREE);
	}

	@Override
	public String getClientId() {
		return get(PropertyNames.PROPERTY_TCSPI_CLIENT_ID);
	}

	@Override
	public String getClientIdLabel() {
		return get(PropertyNames.PROPERTY_TCSPI_CLIENT_LABEL);
	}

	@Override
	public boolean isClientIdEnabled() {
		return is(PropertyNames.PROPERTY_TCSPI_CLIENT_ID_ENABLED);
	}

	@Override
	public boolean isClientIdRequired() {
		return is(PropertyNames.PROPERTY_TCSPI_CLIENT_ID_REQUIRED);
	}

	@Override
	public String getClientPassword() {
		return get(PropertyNames.PROPERTY_TCSPI_CLIENT_PASSWORD);
	}

	@Override
	public String getClientPasswordLabel() {
		return get(PropertyNames.PROPERTY_TCSPI_CLIENT_PASSWORD_LABEL);
	}

	@Override
	public boolean isClientPasswordEnabled() {
		return is(PropertyNames.PROPERTY_TCSPI_CLIENT_PASSWORD_ENABLED);
	}

	@Override
	public boolean isClientPasswordRequired() {
		return is(PropertyNames.PROPERTY_TCSPI_CLIENT_PASSWORD_REQUIRED);
	}

	@Override
	public String getHelpUrl() {
		return get("ConnectionSettingsHelpUrl"); //$NON-NLS-1$
	}

	@Override
	public String getHelpUrlLabel() {
		return get("ConnectionSettingsHelpUrlLabel"); //$NON-NLS-1$
	}

	@Override
	public String getPasscode() {
		return get(PropertyNames.PROPERTY_TCSPI_PASSCODE);
	}

	@Override
	public String getPasscodeLabel() {
		return get(PropertyNames.PROPERTY_TCSPI_PASSCODE_LABEL);
	}

	@Override
	public boolean isPasscodeEnabled() {
		return is(PropertyNames.PROPERTY_TCSPI_PASSCODE_ENABLED);
	}

	@Override
	public boolean isPasscodeRequired() {
		return is(PropertyNames.PROPERTY_TCSPI_PASSCODE_REQUIRED);
	}

	@Override
	public String getServiceLocation() {
		return get("ServiceLocation"); //$NON-NLS-1$
	}

	@Override
	public String[] getServiceLocations() {
		String locations = get(PropertyNames.PROPERTY_TCSPI_SERVICE_LOCATIONS);
		// Null or empty gives an empty array; otherwise the value is split on semicolons. For
		// example, a;b; gives a and b, since split drops trailing empty parts, while a;;b keeps an
		// empty middle entry.
		return locations == null || locations.length() == 0 ? new String[0] : locations.split(";"); //$NON-NLS-1$
	}

	@Override
	public String getServiceLocationsLabel() {
		return get(PropertyNames.PROPERTY_TCSPI_SERVICE_LOCATIONS_LABEL);
	}

	@Override
	public int getOptionCount() {
		// Always 4, the number of rows in OPTIONS.
		return OPTIONS.length;
	}

	/**
	 * Each row holds the keys of one option: value, label, enabled and required, in that order.
	 * The getters below pick columns 0 to 3.
	 */
	private static final String[][] OPTIONS = {
		{ PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION1, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION1_LABEL, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION1_ENABLED, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION1_REQURIED },
		{ PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION2, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION2_LABEL, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION2_ENABLED, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION2_REQURIED },
		{ PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION3, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION3_LABEL, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION3_ENABLED, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION3_REQURIED },
		{ PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION4, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION4_LABEL, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION4_ENABLED, PropertyNames.PROPERTY_TCSPI_CONFERENCE_OPTION4_REQURIED } };

	@Override
	public String getOptionLabel(int index) {
		// Indexes run from 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
		return get(OPTIONS[index][1]);
	}

	@Override
	public String getOptionValue(int index) {
		return get(OPTIONS[index][0]);
	}

	@Override
	public boolean isOptionEnabled(int index) {
		// Reads column 2, the enabled key; it is false when that key is absent.
		return is(OPTIONS[index][2]);
	}

	@Override
	public boolean isOptionRequired(int index) {
		// Reads column 3, the required key, which is likewise false when absent.
		return is(OPTIONS[index][3]);
	}
}
