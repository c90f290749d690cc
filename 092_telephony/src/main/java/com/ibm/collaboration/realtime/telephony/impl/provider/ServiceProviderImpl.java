package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidConfigurationException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * One provider's configuration and capabilities. Provider, community and unique IDs are fixed at
 * construction, and updates may change properties and capabilities but never the IDs. After
 * invalidate() most accessors fail in checkValidity(), while getId, getCommunityId, getUniqueId
 * and the availability methods keep answering.
 */
public class ServiceProviderImpl implements ServiceProviderInternal {
	private static final Logger _logger = Logger.getLogger(ServiceProviderImpl.class.getPackage().getName());
	
	private final Set<String> _capabilities = new HashSet<String>();
	private final String _communityId;
	/**
	 * Created on the first getConferenceSettings call or supplied by setConferenceSetttings. Once
	 * present, it receives every later property update.
	 */
	private ConferenceSettingsInternal _conferenceSettings = null;
	/**
	 * A private copy, so later changes to the caller's Properties do not reach this provider.
	 */
	private final Properties _configProperties = new Properties();
	private boolean _isAudioVideoAvailable = false;
	private boolean _isTelephonyAvailable = false;
	/**
	 * Set true only at the end of construction and false in invalidate(). Nothing sets it back to
	 * true.
	 */
	private boolean _isValid = false;
	private final String _providerId;
	private final String _uniqueId;
	
	private static final int DEFAULT_MAXIMUM_VIDEO_USERS = 20;
	private static final int DEFAULT_MAXIMUM_AUDIO_USERS = 20;
	
	/**
	 * @throws InvalidParameterException when configProperties or capabilities is null or empty
	 */
	ServiceProviderImpl(Properties configProperties, Set<String> capabilities) {
		super();
		
		// Empty inputs are rejected as well as null, so every provider starts with at least one
		// property and one capability.
		if (configProperties == null || configProperties.isEmpty() ||
			capabilities == null || capabilities.isEmpty()) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		
		// Copy first: getProperty reads only _configProperties, so the IDs below can only be
		// looked up after this.
		_configProperties.putAll(configProperties);
		_providerId = getProperty("ServiceProviderId");
		_communityId = getProperty("communityId");
		// Refused when either ID is missing or blank, because getProperty turns blank values into
		// null. Example: "p" and "c" give "p::c".
		_uniqueId = createUniqueId(_providerId, _communityId);
		_capabilities.addAll(capabilities);
		
		_isValid = true;
	}
	
	@Override
	public String getCommunityId() {
		return _communityId;
	}
	
	/**
	 * Returns the ConferenceSettings of this Service Provider, creating them on first use.
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public ConferenceSettings getConferenceSettings() {
		checkValidity();
		
		if (_conferenceSettings == null) {
			_conferenceSettings = ProviderFactoryInternal.getInstanceInternal().createConferenceSettings(_configProperties);
		}
		
		return _conferenceSettings;
	}
	
	@Override
	public Properties getConfigurationProperties() {
		checkValidity();
		
		// Callers get a copy; changing it has no effect here. Use updateConfigurationProperties
		// instead.
		Properties properties = new Properties();
		properties.putAll(_configProperties);
		return properties;
	}
	
	/**
	 * @param key the property key
	 * @return null if the key is null or the property does not exist, otherwise returns the value associated with the given key.
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public String getConfigurationProperty(String key) {
		checkValidity();
		
		// A null key yields null here instead of the exception getProperty raises for null.
		if (key == null) {
			return null;
		}
		
		return getProperty(key);
	}
	
	/**
	 * Returns the Service Provider name to display in the end-user UI
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public String getDisplayName() {
		checkValidity();
		
		String displayName = getProperty("ConferenceServiceName");
		
		// Missing or blank names fall back to a label chosen by whether this is the built-in
		// provider.
		if (displayName == null || displayName.length() == 0) {
			if (isSametimeAudioVideoProvider()) {
				displayName = Messages.sametime_av_conferencing_label;
			} else {
				displayName = Messages.external_av_conferencing_label;
			}
		}
		
		return displayName;
	}
	
	/**
	 * Returns the ServiceProviderId property
	 */
	@Override
	public String getId() {
		return _providerId;
	}
	
	/**
	 * Returns the maximum number of participants who can join an AudioVideo call.
	 * Falls back to the MaximumConferenceUsers property, and then to 20,
	 * when the specific property is missing or invalid.
	 * 
	 * @return maximum number of users allowed in an AudioVideo call
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public int getMaximumAudioParticipants() {
		checkValidity();
		
		int maximumAudio;
		// -1 means "not usable", so a configured value of exactly -1 also falls through to
		// MaximumConferenceUsers. For example, MaximumAudioConferenceUsers=abc with
		// MaximumConferenceUsers=8 gives 8, and with neither set the result is 20.
		maximumAudio = getIntProperty("MaximumAudioConferenceUsers", -1);
		
		if (maximumAudio == -1) {
			maximumAudio = getIntProperty("MaximumConferenceUsers", DEFAULT_MAXIMUM_AUDIO_USERS);
		}
		return maximumAudio;
	}
	
	/**
	 * Returns the maximum number of participants who can join a video AudioVideo call.
	 * Falls back to the MaximumConferenceUsers property, and then to 20,
	 * when the specific property is missing or invalid.
	 * 
	 * @return maximum number of users allowed in a video AudioVideo call
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public int getMaximumVideoParticipants() {
		checkValidity();
		
		// Same fallback chain as the audio limit: the specific property, then
		// MaximumConferenceUsers, then 20. A configured -1 is treated as absent.
		int max = getIntProperty("MaximumVideoConferenceUsers", -1);
		
		if (max == -1) {
			max = getIntProperty("MaximumConferenceUsers", DEFAULT_MAXIMUM_VIDEO_USERS);
		}
		
		return max;
	}
	
	@Override
	public String getUniqueId() {
		return _uniqueId;
	}
	
	@Override
	public void invalidate() {
		// Clearing both flags makes isAvailable() report false after invalidation.
		_isValid = false;
		_isAudioVideoAvailable = false;
		_isTelephonyAvailable = false;
	}
	
	@Override
	public boolean isAudioVideoAvailable() {
		return _isAudioVideoAvailable;
	}
	
	@Override
	public boolean isAvailable() {
		return _isAudioVideoAvailable || _isTelephonyAvailable;
	}
	
	/**
	 * @param capability the capability to check
	 * @return true if the capability string is in the set of capabilities of this provider
	 * @throws InvalidParameterException when capability is null
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public boolean isCapabilitySupported(String capability) {
		checkValidity();
		
		if (capability == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}
		
		// An explicit capability always wins. The telephony rule below can only add support for
		// the built-in provider, never remove it.
		if (_capabilities.contains(capability)) {
			return true;
		}
		else if ("telephony".equals(capability) && isSametimeAudioVideoProvider()) {
			// The built-in provider supports telephony only when it is enabled in its configuration
			final boolean telephonyEnabled = "true".equals(getProperty("TelephoneConferenceEnabled"));
			// The comparison is exact and case-sensitive, so "TRUE" or " true" leaves telephony
			// off.
			return telephonyEnabled;
		}
		
		return false;
	}
	
	/**
	 * Whether this Service Provider supports H.323 EPID URIs.
	 */
	@Override
	public boolean isH323UriSupported() {
		// Order matters: this provider answers false whatever its capabilities say. The built-in
		// provider is matched in the third branch.
		if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(_providerId)) { // only telephony should be supported
			return false;
		} else if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(_providerId)) {
			return isCapabilitySupported("capability_h323");
		} else if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(_providerId)) {
			return isCapabilitySupported("capability_h323");
		} else {
			// Any value counts as present here, even a blank one. Then only capability_h323
			// decides, and telephony support no longer implies H.323.
			if (_configProperties != null && _configProperties.containsKey("H323ConferenceEnabled")) {
				return isCapabilitySupported("capability_h323");
			}
			
			// Otherwise supported if either H.323 or telephony is supported
			return isCapabilitySupported("capability_h323") || isTelUriSupported();
		}
	}
	
	@Override
	public boolean isDefaultProvider() {
		// Default status is only a capability entry, so setSupportedCapabilities can change it.
		// Like every capability check, it fails once the provider is invalidated.
		return isCapabilitySupported("defaultProvider");
	}
	
	/**
	 * Checks if the given set of capabilities is the same as the current set of capabilities.
	 * 
	 * @param capabilities is a Set of capabilities that should be used for comparison against the current set of capabilities.
	 * @return true if the given set of capabilities and the current set of capabilities have the same elements
	 * @throws InvalidParameterException when capabilities is null
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public boolean isSameCapabilities(Set<String> capabilities) {
		checkValidity();
		
		if (capabilities == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}
		
		// Set.equals compares elements only, ignoring order and set implementation.
		return capabilities.equals(_capabilities);
	}
	
	/**
	 * Checks if the provider ID of this Service Provider is Sametime (built in) AudioVideo provider
	 */
	@Override
	public boolean isSametimeAudioVideoProvider() {
		// A pure ID comparison with no validity check, so it still answers after invalidate().
		return "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(_providerId);
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.telephony.impl.provider.ServiceProviderInternal#isSipUriSupported()
	 */
	@Override
	public boolean isSipUriSupported() {
		return isCapabilitySupported("sipUri");
	}
	
	@Override
	public boolean isTelephonyAvailable() {
		return _isTelephonyAvailable;
	}
	
	/**
	 * Whether this Service Provider supports telephony URIs.
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public boolean isTelUriSupported() {
		return isCapabilitySupported("telephony");
	}
	
	@Override
	public boolean isValid() {
		return _isValid;
	}
	
	/**
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public boolean isVideoSupported() {
		return isCapabilitySupported("video");
	}
	
	/**
	 * @param isAvailable boolean to set the Service Provider AudioVideo availability to
	 */
	@Override
	public void setAudioVideoAvailable(boolean isAvailable) {
		// No validity check, so availability can still be set on an invalidated provider.
		_isAudioVideoAvailable = isAvailable;
	}
	
	/**
	 * Allows a ConferenceService settings that were previously set on this object to persist
	 * @throws InvalidConfigurationException if the ServiceProvider is not valid
	 */
	@Override
	public void setConferenceSetttings(ConferenceSettings settings) {
		checkValidity();
		
		// Settings must be a ConferenceSettingsInternal, or the cast throws ClassCastException.
		// Passing null makes the next getConferenceSettings build fresh settings from the current
		// configuration.
		_conferenceSettings = (ConferenceSettingsInternal) settings;
	}
	
	/** Sets the set of capabilities that are supported for this Service Provider.
	* @param capabilities a non-null and non-empty set
	* @throws InvalidConfigurationException if the ServiceProvider is not valid
	*/
	@Override
	public void setSupportedCapabilities(Set<String> capabilities) {
		checkValidity();
		
		// Ignored rather than rejected, which keeps the capability set from ever becoming empty.
		if (capabilities == null || capabilities.isEmpty()) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Ignoring null or empty set of capabilities");
			}
			
			return;
		}
		
		// This replaces the whole set; it does not merge with the old capabilities.
		_capabilities.clear();
		_capabilities.addAll(capabilities);
	}
	
	/**
	 * @param isAvailable boolean to set the Service Provider telephony availability to
	 */
	@Override
	public void setTelephonyAvailable(boolean isAvailable) {
		_isTelephonyAvailable = isAvailable;
	}
	
	/**
	 * Updates property settings that are part of the current configuration property set with
	 * new information.
	 * 
	 * @param properties
	 *            properties used to update the configuration properties
	 *            with new values
	 * @throws InvalidConfigurationException
	 *             if the ServiceProvider is not valid
	 * @throws InvalidParameterException
	 *             if the community ID or provider ID in the given properties
	 *             is different from the community ID or provider ID in the
	 *             configuration properties
	 */
	@Override
	public void updateConfigurationProperties(Properties properties) {
		checkValidity();
		
		// A null or empty update is a no-op, not an error.
		if (properties == null || properties.isEmpty()) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Ignoring null or empty configuration properties");
			}
			
			return;
		}
		
		final String newProviderId = properties
		        .getProperty("ServiceProviderId");
		final String newCommunityId = properties
		        .getProperty("communityId");
		// An update may omit either ID or repeat it unchanged, and only a different value is
		// refused. The provider ID is checked first, and when either check fails none of the
		// update is applied.
		if (newProviderId != null && !newProviderId.equals(_providerId)) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New properties contain a different provider ID");
			}
			
			ExceptionThrower
			        .throwRuntimeException(new InvalidParameterException(
			                Errors.invalid_parameter));
		}
		else if (newCommunityId != null
		        && !newCommunityId.equals(_communityId)) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("New properties contain a different community ID");
			}
			
			ExceptionThrower
			        .throwRuntimeException(new InvalidParameterException(
			                Errors.invalid_parameter));
		}
		else {
			// This is a merge: keys absent from the update keep their old values, and no key can
			// be removed. The conference settings receive only the entries in this update, not the
			// merged set.
			_configProperties.putAll(properties);
			if (_conferenceSettings != null) {
				_conferenceSettings.updateConfigurationProperties(properties);
			}
		}
	}
	
	static String createUniqueId(String providerId, String communityId) {
		if (providerId == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Provider ID is null");
			}
			
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		else if (communityId == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("Community ID is null");
			}
			
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.invalid_parameter));
		}
		
		return providerId + "::" + communityId;
	}
	
	private void checkValidity() {
		if (!_isValid) {
			// The message names the provider ID, which may be looked up even after invalidation.
			ExceptionThrower.throwRuntimeException(new InvalidConfigurationException(NLS.bind(Errors.invalid_provider_config, _providerId)));
		}
	}
	
	private int getIntProperty(String key, int defaultValue) {
		// Missing, blank or non-integer values give defaultValue. Integer.parseInt does not trim,
		// so " 12" also falls back. Zero and negative numbers are returned unchanged.
		int number = defaultValue;
		final String str = getProperty(key);
		
		if (str != null) {
			try {
				number = Integer.parseInt(str);
			}
			catch (NumberFormatException e) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("Property " + key + " value is not an integer, using default value " + number);
				}
			}
		}
		else if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("Property " + key + " value is missing, using default value " + number);
		}
		return number;
	}
	
	/**
	 * @param key can be anything except null
	 * @return null if the property does not exist or is blank, otherwise returns the value associated with the given key.
	 * @throws InvalidParameterException when key is null
	 */
	private String getProperty(String key) {
		if (key == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(Errors.null_parameter));
		}
		
		String value = _configProperties.getProperty(key);
		
		// Blank means whitespace only, and is reported as missing. A non-blank value is returned
		// untrimmed, so " true" differs from "true".
		if (value != null && value.trim().length() == 0) {
			value = null;
		}
		
		return value;
	}

	@Override
	public boolean isAutoJoinCapabilitySupported() {
		return isCapabilitySupported("capability_autojoin"); //$NON-NLS-1$
	}
}
