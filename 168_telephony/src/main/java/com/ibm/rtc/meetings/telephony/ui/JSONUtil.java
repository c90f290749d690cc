/*
 * Turns telephony service-provider settings into JSON conferencing data and reads values back out
 * of that data for the meetings UI. serializeProperties and the serialize overloads build the
 * data, writing each value under both the current key names and the OldProperties key names. The
 * getters pick which key set to read through isOldClient, or through JSONSCUtil when
 * isSmartCloud() is true. The capability checks first try to resolve a live ServiceProvider from
 * the provider id in the data and fall back to flags stored in the data when no id is present.
 * Manual dial-in accounts are call-in entries kept by the meeting conference settings manager, or
 * ids made only of digits, and they are handled apart from real providers.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.util.ConferencingDataController;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.osgi.framework.Version;

/**
 * Stateless helper: every method is static and reads provider state through the ProviderFactory
 * and ConferencingDataController singletons.
 */
public class JSONUtil {
	private static Logger logger = Logger.getLogger(JSONUtil.class.getName());

	OldProperties props = new OldProperties();

	/**
	 * Service locations are flattened into one string, so a list of "east" and "west" is stored as
	 * "east;west".
	 */
	private static final String SERVICE_LOCATION_DELIMITER = ";";
	private static final String OPTION_COUNT = "optionCount";
	private static final String OPTION_VALUES = "optionValues";
	private static final String OPTION_LABELS = "optionLabels";
	private static final String OPTION_ENABLED_FLAGS = "optionEnabledFlags";
	private static final String OPTION_REQUIRED_FLAGS = "optionRequiredFlags";
	/**
	 * Current key for call-in text; OldProperties.KEY_CALL_IN_INFO holds the same text for older
	 * readers, and getCallInInfoText tries this key first.
	 */
	private static final String PROPERTY_TCSPI_CALLIN_INFO = "callInInfo";
	private static final String PROPERTY_LECTURE_STYLE = "lectureStyle";
	/**
	 * The same literals are written directly as "AutoMute" and "MuteLock" in serializeProperties,
	 * so the keys must stay equal for setAutoMute and getAutoMute to read what was written.
	 */
	private static final String PROPERTY_TCSPI_AUTO_MUTE = "AutoMute";
	private static final String PROPERTY_TCSPI_LOCK_MUTE = "MuteLock";

	/**
	 * Builds the full JSON settings for one provider id: current keys, OldProperties keys, default
	 * mute flags and the option arrays. It returns "" when the id has no provider and null when
	 * serialization throws IOException, so callers must handle both.
	 */
	public static String serializeProperties(String spId) {
		String retVal = null;

		ServiceProvider sp = ProviderFactory.getInstance().createServiceProviderManager().getProvider(spId);
		if(sp == null)
			return "";
		ConferenceSettings cs = sp.getConferenceSettings();

		JSONObject decodedJSON = new JSONObject();

		try {
			// getNonNullValue turns every missing string setting into "", so readers never see
			// JSON null for these keys.
			decodedJSON.put("ClientId", getNonNullValue(cs.getClientId()));
			decodedJSON.put("ClientIdEnabled", cs.isClientIdEnabled());
			decodedJSON.put("ClientIdRequired", cs.isClientIdRequired());
			decodedJSON.put("ClientIdLabel", getNonNullValue(cs.getClientIdLabel()));
			decodedJSON.put("ClientPassword", getNonNullValue(cs.getClientPassword()));
			decodedJSON.put("ClientPasswordLabel", getNonNullValue(cs.getClientPasswordLabel()));
			decodedJSON.put("ClientPasswordEnabled", cs.isClientPasswordEnabled());
			decodedJSON.put("ClientPasswordRequired", cs.isClientPasswordRequired());
			decodedJSON.put("ConnectionSettingsHelpUrl", getNonNullValue(cs.getHelpUrl()));
			decodedJSON.put("ConnectionSettingsHelpUrlLabel", getNonNullValue(cs.getHelpUrlLabel()));
			decodedJSON.put("Passcode", getNonNullValue(cs.getPasscode()));
			decodedJSON.put("PasscodeLabel", getNonNullValue(cs.getPasscodeLabel()));
			decodedJSON.put("PasscodeEnabled", cs.isPasscodeEnabled());
			decodedJSON.put("PasscodeRequired", cs.isPasscodeRequired());
			decodedJSON.put("ServiceLocations", StringUtils.join(cs.getServiceLocations(), SERVICE_LOCATION_DELIMITER));
			decodedJSON.put("ServiceLocation", getNonNullValue(cs.getServiceLocation()));
			decodedJSON.put("ServiceLocationsLabel", getNonNullValue(cs.getServiceLocationsLabel()));
			decodedJSON.put("ServiceProviderId", getNonNullValue(cs.getServiceProviderId()));
			// The display name is resolved by a separate scan over all providers, so it can be
			// null even though the provider itself was found.
			decodedJSON.put("ConferenceServiceName", getSPName(sp.getId()));

			decodedJSON.put("StaticConferenceEnabled", cs.isStaticConferenceEnabled());
			decodedJSON.put("DynamicConferencesEnabled", cs.isDynamicConferenceEnabled());
			decodedJSON.put("ReuseDynamicConferencesDialIn", cs.reuseDynamicConferencesDialIn());
			// getCallInInfo is dereferenced directly here and again for KEY_CALL_IN_INFO below, so
			// the settings must supply a call-in info object.
			MeetingCallInInfo callInInfo = cs.getCallInInfo();
			decodedJSON.put(PROPERTY_TCSPI_CALLIN_INFO, getNonNullValue(callInInfo.getText()));
			decodedJSON.put("CallinNumberTollFree",getNonNullValue(cs.getCallInNumberTollFree()));
			decodedJSON.put("CallinNumberToll",getNonNullValue(cs.getCallInNumberToll()));
			decodedJSON.put("CallinNumberAux",getNonNullValue(cs.getCallInNumberAux()));

			// OldProperties keys repeat most values above so data read by isOldClient-style
			// lookups still finds them; a change to a setting must touch both key sets.
			decodedJSON.put(OldProperties.KEY_ID,cs.getServiceProviderId());
			decodedJSON.put(OldProperties.KEY_LABEL,getSPName(sp.getId()));
			decodedJSON.put(OldProperties.KEY_TYPE, OldProperties.getProviderType(cs.getServiceProviderId()));
			decodedJSON.put(OldProperties.KEY_CAPABILITIES, OldProperties.getCapabilities(sp));
			decodedJSON.put(OldProperties.KEY_VERSION, getVersion());
			decodedJSON.put(OldProperties.KEY_CALL_IN_INFO, getNonNullValue(cs.getCallInInfo().getText()));

			// New data always starts with muting off; setAutoMute and setLockMute change these
			// later on the serialized string.
			decodedJSON.put("AutoMute", false);
			decodedJSON.put("MuteLock", false);


			decodedJSON.put(OldProperties.KEY_CLIENT_ID, getNonNullValue(cs.getClientId()));
			decodedJSON.put(OldProperties.KEY_CLIENT_ID_ENABLED, cs.isClientIdEnabled());
			decodedJSON.put(OldProperties.KEY_CLIENT_ID_REQUIRED, cs.isClientIdRequired());
			decodedJSON.put(OldProperties.KEY_CLIENT_PASSWORD, getNonNullValue(cs.getClientPassword()));
			decodedJSON.put(OldProperties.KEY_CLIENT_PASSWORD_ENABLED, cs.isClientPasswordEnabled());
			decodedJSON.put(OldProperties.KEY_CLIENT_PASSWORD_REQUIRED, cs.isClientPasswordRequired());
			decodedJSON.put(OldProperties.KEY_HELP_URL, getNonNullValue(cs.getHelpUrl()));
			decodedJSON.put(OldProperties.KEY_PASSCODE, getNonNullValue(cs.getPasscode()));
			decodedJSON.put(OldProperties.KEY_PASSCODE_ENABLED, cs.isPasscodeEnabled());
			decodedJSON.put(OldProperties.KEY_PASSCODE_REQUIRED, cs.isPasscodeRequired());
			decodedJSON.put(OldProperties.KEY_SERVICE_LOCATIONS, StringUtils.join(cs.getServiceLocations(), SERVICE_LOCATION_DELIMITER));
			decodedJSON.put(OldProperties.KEY_SERVICE_LOCATION, getNonNullValue(cs.getServiceLocation()));
			decodedJSON.put(OldProperties.KEY_SERVICE_PROVIDER_NAME, getSPName(sp.getId()));
			decodedJSON.put(OldProperties.KEY_STATIC_CONFERENCE_ENABLED, cs.isStaticConferenceEnabled());
			decodedJSON.put(OldProperties.KEY_DYNAMIC_CONFERENCE_ENABLED, cs.isDynamicConferenceEnabled());

			//set optional extensions
			decodedJSON.put(OPTION_COUNT, cs.getOptionCount());
			JSONArray optionValues=new JSONArray();
			for(int i=0; i<cs.getOptionCount(); i++){
				optionValues.add(i,cs.getOptionValue(i));
			}
			decodedJSON.put(OPTION_VALUES, optionValues);
			JSONArray optionLabels=new JSONArray();
			for(int i=0; i<cs.getOptionCount(); i++){
				optionLabels.add(i,cs.getOptionLabel(i));
			}
			decodedJSON.put(OPTION_LABELS, optionLabels);
			JSONArray optionEnabledFlags=new JSONArray();
			for(int i=0; i<cs.getOptionCount(); i++){
				optionEnabledFlags.add(i,cs.isOptionEnabled(i));
			}
			decodedJSON.put(OPTION_ENABLED_FLAGS, optionEnabledFlags);
			JSONArray optionRequiredFlags=new JSONArray();
			for(int i=0; i<cs.getOptionCount(); i++){
				optionRequiredFlags.add(i,cs.isOptionRequired(i));
			}
			decodedJSON.put(OPTION_REQUIRED_FLAGS, optionRequiredFlags);

			// Serialization is the only step that can throw IOException; the exception is printed
			// and retVal stays null.
			retVal = decodedJSON.serialize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Maps null to "" and returns any other string, including "", unchanged.
	 */
	private static String getNonNullValue(String value){
		if (value==null){
			return "";
		}
		return value;
	}

	/**
	 * @return the Sametime core version as major.minor.micro
	 */
	private static String getVersion() {
		// Each part is converted separately, so a version with major 9, minor 0, micro 1 yields
		// "9.0.1" with no qualifier.
		Version version = PlatformUtil.getSametimeCoreVersion();
		return new StringBuilder(Integer.toString(version.getMajor())).append(".")
						.append(Integer.toString(version.getMinor())).append(".").append(Integer.toString(version.getMicro())).toString();
	}

	/**
	 * Null data, a missing key or a non-boolean value all give false, so muting counts as off
	 * unless the data says true.
	 */
	public static boolean getAutoMute(String decodedJSON) {
		boolean retval = false;

		if(decodedJSON != null)
		{
			Boolean automute = ConferencingDataController.getInstance().getConferencingBoolean(PROPERTY_TCSPI_AUTO_MUTE, decodedJSON);

			if(automute != null)
				retval = automute;
		}

		return retval;
	}

	/**
	 * Same rules as getAutoMute for the "lectureStyle" key: anything but a stored true reads as
	 * false.
	 */
	public static boolean getLectureStyle(String decodedJSON) {
		boolean retval = false;

		if(decodedJSON != null) {
			Boolean lectureStyle = ConferencingDataController.getInstance().getConferencingBoolean(PROPERTY_LECTURE_STYLE, decodedJSON);

			if(lectureStyle != null){
				retval = lectureStyle;
			}
		}

		return retval;
	}

	/**
	 * Parses the data, sets "lectureStyle" and re-serializes. Null data, a parse failure or a
	 * NullPointerException return the input string unchanged, so callers always get usable data
	 * back and only a WARNING log shows the flag was not set.
	 */
	public static String setLectureStyle(String decodedJSON, boolean flag) {
		String retval = decodedJSON;
		if(decodedJSON != null)
		{
			try {
				// The cast assumes the top-level JSON value is an object.
				JSONObject object = (JSONObject) JSON.parse(decodedJSON);
				object.put(PROPERTY_LECTURE_STYLE, flag);
				retval = object.serialize();
			} catch (NullPointerException e) {
				if(logger.isLoggable(Level.WARNING)) {
				  logger.log(Level.WARNING, new StringBuilder(
					"Could not set automute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
					());
				}
			} catch (IOException e) {
				if(logger.isLoggable(Level.WARNING)) {
				  logger.log(Level.WARNING, new StringBuilder(
					"Could not set automute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
					());
				}
			}
		}
		return retval;
	}

	/**
	 * Same parse, put, re-serialize sequence as setLectureStyle for the "AutoMute" key, returning
	 * the original string on null input or failure.
	 */
	public static String setAutoMute(String decodedJSON, boolean flag) {
			String retval = decodedJSON;
			if(decodedJSON != null)
			{
				try {
					JSONObject object = (JSONObject)JSON.parse(decodedJSON);

					object.put(PROPERTY_TCSPI_AUTO_MUTE, flag);
					retval = object.serialize();
				} catch (NullPointerException e) {
					if(logger.isLoggable(Level.WARNING)) {
					  logger.log(Level.WARNING, new StringBuilder(
                                        "Could not set automute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
                                        ());
					}
				} catch (IOException e) {
					if(logger.isLoggable(Level.WARNING)) {
					  logger.log(Level.WARNING, new StringBuilder(
                                        "Could not set automute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
                                        ());
					}

				}
			}
			return retval;
		}



	/**
	 * Reads "MuteLock" with the same rules as getAutoMute: null data or a missing key give false.
	 */
	public static boolean getLockMute(String decodedJSON) {
		boolean retval = false;
		if(decodedJSON != null)
		{
			Boolean lockmute = ConferencingDataController.getInstance().getConferencingBoolean(PROPERTY_TCSPI_LOCK_MUTE, decodedJSON);

			if(lockmute != null)
				retval = lockmute;
		}
		return retval;
	}

	/**
	 * Writes "MuteLock" the same way setAutoMute writes "AutoMute"; the input is returned
	 * unchanged if it cannot be parsed or serialized.
	 */
	public static String setLockMute(String decodedJSON, boolean flag) {
				String retval = decodedJSON;
				if(decodedJSON != null)
				{
					try {
						JSONObject object = (JSONObject)JSON.parse(decodedJSON);

						object.put(PROPERTY_TCSPI_LOCK_MUTE, flag);
						retval = object.serialize();
					} catch (NullPointerException e) {
						if(logger.isLoggable(Level.WARNING)) {
						  logger.log(Level.WARNING, new StringBuilder(
							"Could not set lockMute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
							());
						}
					} catch (IOException e) {
						if(logger.isLoggable(Level.WARNING)) {
						  logger.log(Level.WARNING, new StringBuilder(
							"Could not set lockmute flag into conferencing data. The error is:").append(e.getLocalizedMessage()).toString
							());
						}

					}
				}
				return retval;
	}

	/**
	 * Linear scan of all providers for the first id match. A provider without a display name gets
	 * the localized audio/video label only when it is the platform's own audio/video provider;
	 * otherwise, or when no id matches, null is returned.
	 */
	public static String getSPName(String sp){
		List<ServiceProvider> availableServiceProviders;
		String displayName = null;
		availableServiceProviders = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
		if(availableServiceProviders.size()!=0){
			for(ServiceProvider s : availableServiceProviders){
				// The id is compared from the provider side, so a null argument simply matches
				// nothing.
				if(s.getId().equals(sp)){
					displayName = s.getDisplayName();
					if(displayName == null)
					{
						if (s.isSametimeAudioVideoProvider()) {
							displayName = Messages.sametime_av_conferencing_label;
						}
					}
					break;
				}
			}
		}
		return displayName;
	}

	public static ServiceProvider getServiceProvider(String spId, String url) {
		return ServiceProviderUtil.getServiceProvider(spId, url);
	}

	/**
	 * Looks the provider up by id and server URL; null means no such provider, which the
	 * isXxxConferenceEnabled methods treat as the signal to read the stored data instead.
	 */
	public static ConferenceSettings getConferenceSettings (String spId, String url){
		ServiceProvider sp = ProviderFactory.getInstance().createServiceProviderManager().getProvider(spId, url);
		if (sp != null)
			return sp.getConferenceSettings();
		return null;
	}



	/**
	 * The provider id comes from JSONSCUtil when isSmartCloud() is true, else from
	 * "ServiceProviderId". With no id the answer comes from the capability flags stored in the
	 * data; with an id it needs a provider that ServiceProviderUtil allows and then an available
	 * audio/video service.
	 */
	public static boolean isSoftphoneSupported(String json, String serverUrl) {
		String spId = null;
		if (JSONSCUtil.isSmartCloud()) {
			spId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		}
		if (spId == null || spId.length()==0){
			return ConferencingDataController.isCapabilitySupported(json, 2);
		}

		ServiceProvider sp = getServiceProvider(spId, serverUrl);
		if (sp!=null && ServiceProviderUtil.isAllowed(sp, false)){
			return CommunityAdapter.isAudioVideoServiceAvailable();
		}
		return false;
	}

	/**
	 * Resolves the provider id as isSoftphoneSupported does and falls back to stored capability
	 * flags when it is empty; otherwise the provider's own "audio" capability decides.
	 */
	public static boolean isAudioSupported(String json, String serverUrl,
			boolean validateSpAvailability) {
		String spId = null;
		if (JSONSCUtil.isSmartCloud()) {
			spId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		}
		if (spId == null || spId.length()==0){
			return ConferencingDataController.isCapabilitySupported(json, 4);
		}

		ServiceProvider sp = getServiceProvider(spId, serverUrl);
		// && binds before ||: with validateSpAvailability false and a provider that is not the
		// platform's audio/video one, the isAllowed check is skipped; in every other case
		// isAllowed must pass.
		if (sp!=null && (!validateSpAvailability && !sp.isSametimeAudioVideoProvider() || ServiceProviderUtil.isAllowed(sp, false))){
			return sp.isCapabilitySupported("audio");
		}
		return false;
	}

	/**
	 * Same resolution and fallback as isAudioSupported, but the provider answers through
	 * isVideoSupported and the allow check is made with true as its second argument.
	 */
	public static boolean isVideoSupported(String json, String serverUrl,
			boolean validateSpAvailability) {
		String spId = null;
		if (JSONSCUtil.isSmartCloud()) {
			spId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		}
		if (spId == null || spId.length()==0){
			return ConferencingDataController.isCapabilitySupported(json, 8);
		}

		ServiceProvider sp = getServiceProvider(spId, serverUrl);
		if (sp!=null && (!validateSpAvailability && !sp.isSametimeAudioVideoProvider() || ServiceProviderUtil.isAllowed(sp, true))){
			return sp.isVideoSupported();
		}
		return false;
	}

	/**
	 * Resolves the provider as the other capability checks do; with no id the stored capability
	 * flags decide.
	 */
	public static boolean isTelephonySupported(String json, String serverUrl,
			boolean validateSpAvailability) {
		String spId = null;
		if (JSONSCUtil.isSmartCloud()) {
			spId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		}
		if (spId == null || spId.length()==0){
			return ConferencingDataController.isCapabilitySupported(json, 1);
		}

		ServiceProvider sp = getServiceProvider(spId, serverUrl);

		// When validating the platform's own audio/video provider, telephony depends only on the
		// "TelephoneConferenceEnabledInternal" configuration property, and a missing property
		// means false.
		if (sp!=null && validateSpAvailability && sp.isSametimeAudioVideoProvider()) {
			String val = sp.getConfigurationProperties().getProperty("TelephoneConferenceEnabledInternal", null);
			if(val != null){
				return Boolean.parseBoolean(val);
			}
			return false;
		}
		// Same short-circuit as isAudioSupported; the answer is whether the provider supports tel
		// URIs.
		if (sp!=null && (!validateSpAvailability && !sp.isSametimeAudioVideoProvider() || ServiceProviderUtil.isAllowed(sp, false))){
			return sp.isTelUriSupported();
		}
		return false;
	}



	/**
	 * A live provider answers from its conference settings. Otherwise the id is looked up as a
	 * manual dial-in entry, and "" is returned when none exists or the settings manager throws.
	 */
	public static String getCallInInfoTextByProviderId(String providerId, String serverUrl){
		ServiceProvider sp = ProviderFactory.getInstance().createServiceProviderManager().getProvider(providerId, serverUrl);
		if (sp != null){
			return sp.getConferenceSettings().getCallInInfo().getText();
		}else{
			try {
				MeetingCallInInfo callInInfo = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfoById(providerId);
				return (callInInfo != null) ? callInInfo.getText() : "";
			} catch (TelephonyServiceException tse) {
				if(logger.isLoggable(Level.WARNING)) {
				  logger.log(Level.WARNING, new StringBuilder(
					"Can not get a handle to MeetingConferenceSettingsManager.The error is:").append(tse.getLocalizedMessage()).toString
					());
				}
				return "";
			}
		}
	}

	/**
	 * Outside the isSmartCloud() path the current key is read first and the OldProperties key only
	 * when that is null or empty; if both are missing the result is "".
	 */
	public static String getCallInInfoText(String json){
		if (JSONSCUtil.isSmartCloud()) {
			return JSONSCUtil.getCallInInfo(json);
		}
		String callInInfo = ConferencingDataController.getInstance().getConferencingString(PROPERTY_TCSPI_CALLIN_INFO, json);
		if(callInInfo == null || callInInfo.length()==0){
			callInInfo = getNonNullValue(ConferencingDataController.getInstance().getConferencingString(OldProperties.KEY_CALL_IN_INFO, json));
		}
		return callInInfo;
	}

	/**
	 * Both branches ask ServiceProviderUtil; only the id source differs.
	 */
	public static boolean isInternalProvider(String json){
		if (JSONSCUtil.isSmartCloud()) {
			return ServiceProviderUtil.isInternalConferencingProvider(JSONSCUtil.getSCServiceProviderId(json));
		}
		return ServiceProviderUtil.isInternalConferencingProvider(JSONUtil.getProviderId(json));
	}

	/**
	 * When neither provider-id key yields a value, the id is taken from JSONSCUtil instead,
	 * whatever isSmartCloud() returns.
	 */
	public static boolean isExternalProvider(String json){
		String spId = JSONUtil.getProviderId(json);
		if (spId==null || spId.equals("")){
			spId = JSONSCUtil.getSCServiceProviderId(json);
		}
		return !ServiceProviderUtil.isInternalConferencingProvider(spId);
	}

	/**
	 * A manual dial-in id is neither internal nor external here, so isExternalProviderId and
	 * isInternalProviderId can both be false for the same id.
	 */
	public static boolean isExternalProviderId(String spId){
		return !ServiceProviderUtil.isInternalConferencingProvider(spId) && !isManualDialInAccount(spId);
	}

	public static boolean isInternalProviderId(String spId){
		return ServiceProviderUtil.isInternalConferencingProvider(spId);
	}

	/**
	 * Tries "ServiceProviderId" and then the OldProperties id key; the result can be null when
	 * neither is present.
	 */
	public static String getProviderId(String json){
		if (JSONSCUtil.isSmartCloud()) {
			return JSONSCUtil.getSCServiceProviderId(json);
		}
		String spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		if(spId == null || spId.length()==0){
			spId = ConferencingDataController.getInstance().getConferencingString(OldProperties.KEY_ID, json);
		}
		return spId;
	}

	/**
	 * Live settings win: when the provider id and server URL resolve to a provider, its settings
	 * decide. Otherwise the stored flag is read under the key chosen by isOldClient, and a missing
	 * or non-boolean value counts as false.
	 */
	public static boolean isStaticConferenceEnabled(String json, String serverUrl){
		boolean retval = false;
		String providerId = "";
		if (JSONSCUtil.isSmartCloud()) {
			providerId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			providerId = getProviderId(json);
		}
		ConferenceSettings conferenceSettings = getConferenceSettings(providerId, serverUrl);
		if(conferenceSettings != null)
		{
			retval = conferenceSettings.isStaticConferenceEnabled();
		}
		else
		{
			String property = (isOldClient(json))?  OldProperties.KEY_STATIC_CONFERENCE_ENABLED: "StaticConferenceEnabled";
			retval = Boolean.TRUE.equals(ConferencingDataController.getInstance().getConferencingBoolean(property, json));
		}
		return retval;
	}

	/**
	 * Same lookup order as isStaticConferenceEnabled; the stored fallback uses
	 * "DynamicConferencesEnabled" or the OldProperties key.
	 */
	public static boolean isDynamicConferenceEnabled(String json, String serverUrl){
		boolean retval = false;
		String providerId = "";
		if (JSONSCUtil.isSmartCloud()) {
			providerId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			providerId = getProviderId(json);
		}
		ConferenceSettings conferenceSettings = getConferenceSettings(providerId, serverUrl);
		if(conferenceSettings != null)
		{
			retval = conferenceSettings.isDynamicConferenceEnabled();
		}
		else
		{
			String property = (isOldClient(json))? OldProperties.KEY_DYNAMIC_CONFERENCE_ENABLED : "DynamicConferencesEnabled";
			retval = Boolean.TRUE.equals(ConferencingDataController.getInstance().getConferencingBoolean(property, json));
		}

		return retval;
	}

	/**
	 * Same lookup order again, but the stored fallback always reads
	 * "ReuseDynamicConferencesDialIn", since the old key set has no match for it.
	 */
	public static boolean reuseDynamicConferencesDialIn(String json, String serverUrl){
		boolean retval = false;
		String providerId = "";
		if (JSONSCUtil.isSmartCloud()) {
			providerId = JSONSCUtil.getSCServiceProviderId(json);
		} else {
			providerId = getProviderId(json);
		}
		ConferenceSettings conferenceSettings = getConferenceSettings(providerId, serverUrl);
		if(conferenceSettings != null)
		{
			retval = conferenceSettings.reuseDynamicConferencesDialIn();
		}
		else
		{
			String property = "ReuseDynamicConferencesDialIn";
			retval = Boolean.TRUE.equals(ConferencingDataController.getInstance().getConferencingBoolean(property, json));
		}

		return retval;
	}


	// Data without a service provider id that is not a manual dial-in account uses the old property keys.
	private static boolean isOldClient(String json){
		String spId = null;
		spId = ConferencingDataController.getInstance().getConferencingString("ServiceProviderId", json);
		// The manual dial-in test goes through getProviderId, so data holding only the
		// OldProperties id, say "123", still counts as new because an all-digit id is a manual
		// dial-in account.
		if (spId != null && (spId!=null && spId.length()!=0) || JSONUtil.isManualDialInAccount(JSONUtil.getProviderId(json)))		{
			return false;
		}
		return true;
	}

	/**
	 * The OldProperties call-in key is always written and the current key only for new-style data,
	 * so getCallInInfoText finds the text either way; unparseable data throws IOException to the
	 * caller.
	 */
	public static String setCallInInfo(String data, String text) throws IOException{
		JSONObject decodedJSON = JSONObject.parse(data);
		decodedJSON.put(OldProperties.KEY_CALL_IN_INFO, text);
		if (!isOldClient(data)){
			decodedJSON.put(PROPERTY_TCSPI_CALLIN_INFO, text);
		}
		return decodedJSON.serialize();
	}

	/**
	 * The key is chosen by isOldClient, and a missing value is returned as "".
	 */
	public static String getClientId(String decodedJSON) {
		String clientId = null;
		String keyClientId = OldProperties.KEY_CLIENT_ID;
		if (!isOldClient(decodedJSON)){
			keyClientId = "ClientId";
		}
		clientId = ConferencingDataController.getInstance().getConferencingString(keyClientId, decodedJSON);
		return getNonNullValue(clientId);
	}

	/**
	 * Same key choice and "" default as getClientId, for the client password.
	 */
	public static String getClientPassword(String decodedJSON) {
		String clientPassword = null;
		String keyClientPassword = OldProperties.KEY_CLIENT_PASSWORD;
		if (!isOldClient(decodedJSON)){
			keyClientPassword = "ClientPassword";
		}
		clientPassword = ConferencingDataController.getInstance().getConferencingString(keyClientPassword, decodedJSON);
		return getNonNullValue(clientPassword);
	}

	/**
	 * Returns the stored selected location, not the ";"-joined list of all locations.
	 */
	public static String getServiceLocation(String decodedJSON){
		String serviceLocation = null;
		String property = OldProperties.KEY_SERVICE_LOCATION;
		if (!isOldClient(decodedJSON)){
			property = "ServiceLocation";
		}
		serviceLocation = ConferencingDataController.getInstance().getConferencingString(property, decodedJSON);
		return getNonNullValue(serviceLocation);
	}

	/**
	 * Same key choice and "" default as getClientId, for the passcode.
	 */
	public static String getPasscode(String decodedJSON) {
		String Passcode = null;
		String property = OldProperties.KEY_PASSCODE;
		if (!isOldClient(decodedJSON)){
			property = "Passcode";
		}
		Passcode = ConferencingDataController.getInstance().getConferencingString(property, decodedJSON);
		return getNonNullValue(Passcode);
	}

	/**
	 * The default is four empty strings. On the isSmartCloud() path only slot 0 is filled, with
	 * the video room. Otherwise a non-empty stored string is parsed as a JSON array and replaces
	 * the default, so the result length follows the stored array: two stored values give a
	 * two-element array.
	 */
	public static Object[] getOptionValues(String json) throws IOException{
		String property = OldProperties.KEY_OPTION_VALUES;
		if (!isOldClient(json)){
			property = OPTION_VALUES;
		}
		String[] value = {"", "", "", ""};

		if (JSONSCUtil.isSmartCloud()) {
			value[0] = JSONSCUtil.getVideoRoom(json);
		} else {
			String values = getNonNullValue(ConferencingDataController.getInstance().getConferencingString(property, json));
			if(values != null && values.length() > 0){
				JSONArray arr = JSONArray.parse(values);
				value = (String[])arr.toArray(new String[arr.size()]);
			}
		}

			return value;
	}


	/**
	 * True when the settings manager has a call-in entry for the id or when the id is all digits.
	 * A TelephonyServiceException from the lookup is ignored, so the digit test still runs.
	 */
	public static boolean isManualDialInAccount(String id) {
		try {
			  MeetingCallInInfo callInInfo = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfoById(id);
			  if(callInInfo != null){
				return true;
			  }
			} catch (TelephonyServiceException te) {

			}
		if(isNumeric(id)){
			return true;
		}
		return false;
	}

	private static boolean isNumeric(String id){
		// "[0-9]*" also matches an empty id, so "" counts as numeric while null does not.
		return id != null && Pattern.matches("[0-9]*", id);
	}

	/**
	 * Returns the manual dial-in entry for the id, or null when the settings manager cannot be
	 * reached; callers also treat a null result as no entry.
	 */
	public static MeetingCallInInfo getMeetingCallInInfo(String id){
		try {
			return ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfoById(id);
		} catch (TelephonyServiceException te) {
			if(logger.isLoggable(Level.WARNING)) {
			  logger.log(Level.WARNING, new StringBuilder(
				"Can not get a handle to MeetingConferenceSettingsManager.The error is:").append(te.getLocalizedMessage()).toString
				());
			}
			return null;
		}
	}

	/**
	 * Builds the data for a manual dial-in account: its id, text and title under both the new
	 * short keys and the OldProperties keys, plus the manual-dial type and its preset
	 * capabilities, which isManualDialInAccountByData later checks.
	 */
	public  static JSONObject serialize(MeetingCallInInfo callInInfo){
		JSONObject value = new JSONObject();
		value.put("id", callInInfo.getId());
		value.put("text", callInInfo.getText());
		value.put("title", callInInfo.getTitle());
		value.put(OldProperties.KEY_ID, callInInfo.getId());
		value.put(OldProperties.KEY_VERSION, JSONUtil.getVersion());
		value.put(OldProperties.KEY_TYPE,OldProperties.getManualDialConferenceType());
		value.put(OldProperties.KEY_LABEL, callInInfo.getTitle());
		//set initial capabilities for manual dial in account
		value.put(OldProperties.KEY_CAPABILITIES, OldProperties.getManualDialConferenceCapabilities());
		//set initial value for callininfotext
		value.put(OldProperties.KEY_CALL_IN_INFO, callInInfo.getText());
		return value;
	}

	/**
	 * Recreates a manual dial-in entry from stored data when the id is registered or numeric, or
	 * when the stored type is the manual-dial type. The title comes from "title" with the
	 * OldProperties label as fallback. Null is returned for other data or when the manager throws.
	 */
	public static MeetingCallInInfo createMeetingCallInInfo(String decodedJSON){
		String id = JSONUtil.getProviderId(decodedJSON);
		MeetingCallInInfo callInInfo = null;
		boolean isManualdial=isManualDialInAccount(id) || isManualDialInAccountByData(decodedJSON);
		if (isManualdial){
			String text = JSONUtil.getCallInInfoText(decodedJSON);
			String title = ConferencingDataController.getInstance().getConferencingString("title", decodedJSON);
			if(title == null|| title.length()==0){
				title = ConferencingDataController.getInstance().getConferencingString(OldProperties.KEY_LABEL, decodedJSON);
			}
			try {
				callInInfo = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().createCallInInfo(id, title, text);
			} catch (TelephonyServiceException te) {
				if(logger.isLoggable(Level.WARNING)) {
				  logger.log(Level.WARNING, new StringBuilder(
					"Can not get a handle to MeetingConferenceSettingsManager.The error is:").append(te.getLocalizedMessage()).toString
					());
				}
			}
		}
		return callInInfo;
	}

	/**
	 * Manual dial-in ids are serialized from their stored entry, and "" is returned when that
	 * entry is gone; all other ids go through serializeProperties, which can also return "" or
	 * null.
	 */
	public static String serialize(String serviceProviderId) throws IOException{
		boolean isManualdial=JSONUtil.isManualDialInAccount(serviceProviderId);
		if(isManualdial){
			MeetingCallInInfo callInInfo = JSONUtil.getMeetingCallInInfo(serviceProviderId);
			if(callInInfo == null)
				return "";
			JSONObject j = serialize(callInInfo);
			return j.serialize();
		}else{
			return JSONUtil.serializeProperties(serviceProviderId);
		}
	}

	/**
	 * Compares the OldProperties type field, read as a number, with the manual-dial type that
	 * serialize(MeetingCallInInfo) writes.
	 */
	public static boolean isManualDialInAccountByData(String json){
		String key = OldProperties.KEY_TYPE;
		long type  = ConferencingDataController.getInstance().getConferencingInt(key, json);
		// The manual-dial type is unboxed through a cast to Integer, so it must be returned as an
		// Integer.
		if(type == ((Integer)OldProperties.getManualDialConferenceType()).intValue()){
			return true;
		}
		return false;
	}

	/**
	 * Returns the provider's raw "AutoMuteSupported" configuration string, not a parsed boolean;
	 * null means the provider was not found or has no such property.
	 */
	public static String isAutoMuteSupportedByProvider(String json, String serverUrl){
		String spId = JSONUtil.getProviderId(json);
		ServiceProvider provider = ServiceProviderUtil.getProvider(spId, serverUrl);
		String capability = null;
		if (provider != null) {
			capability = provider.getConfigurationProperty(
					"AutoMuteSupported");
		}
		return capability;
	}

	/**
	 * Same lookup as isAutoMuteSupportedByProvider for the "MuteLockSupported" property; callers
	 * get the raw string or null.
	 */
	public static String isMuteLockSupportedByProvider(String json, String serverUrl){
		String spId = JSONUtil.getProviderId(json);
		ServiceProvider provider = ServiceProviderUtil.getProvider(spId, serverUrl);
		String capability = null;
		if (provider != null) {
			capability = provider.getConfigurationProperty(
					"MuteLockSupported");
		}
		return capability;
	}




}
