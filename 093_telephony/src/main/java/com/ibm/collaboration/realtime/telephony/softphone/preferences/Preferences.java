package com.ibm.collaboration.realtime.telephony.softphone.preferences;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.Softphone;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaManager;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Wraps an IPreferenceStore held in prefStore and forwards every overridden accessor to it, so the
 * state inherited from PreferenceStore is not what these methods read or write. It also keeps
 * preferenceNames, the list of keys treated as softphone preferences, which getProperties and
 * filterPreferences rely on.
 */
public class Preferences extends PreferenceStore {
    
    // Toggle to indicate whether or not softphone configuration is driven via 
    // platform policy.  If platform policy is enabled, then select preference
    // settings will be overridden at runtime by the  values defined by the policy.
    // Note that not all preference values are enforced by the platform and instructure.
    public static final String COMMUNITY_POLICIES_ENABLED = "community.policies.enabled";

    /* Space separated name=value pairs applied as preferences */
    public static final String INTERNAL_PREFERENCES = "internal.preferences";
    
    // IP address filters.
    public static final String NETWORK_ADDRESS_FILTERS = "network.address.filters";

    // SIP configuration.
    public static final String SIP_ENABLED = "sip.enabled";
    public static final String SIP_REGISTER_EXPIRES = "sip.register.expires";
    public static final String SIP_REGISTER_CALLID = "sip.register.callid";
    public static final String SIP_REGISTER_KEEP_ALIVE = "sip.register.keep.alive";
    public static final String SIP_PROXY_ADDRESS = "sip.proxy.address";
    public static final String SIP_PROXY_CERT = "sip.proxy.cert";
    public static final String SIP_PROXY_CERT_HASH = "sip.proxy.cert.hash";
    public static final String SIP_SECURITY_ALLOW_PEER_CERTS = "sip.security.allow.peer.certs";
    public static final String SIP_AUTH_ID = "sip.auth.id";
    public static final String SIP_AUTH_PASSWORD = "sip.auth.password";
    public static final String SIP_AUTH_TOKENS = "sip.auth.tokens";
    public static final String SIP_AUTH_TYPE = "sip.auth.type";
    public static final String SIP_MTU_LENGTH = "sip.mtu.length";
    public static final String SIP_PROXY_URL = "sip.proxy.url";
    public static final String SIP_PAC_URL = "sip.pac.url";
    
    // Additional softphone configuration.
    public static final String INCOMING_CALL_TIMEOUT = "incoming.call.timeout";
    public static final String MAXIMUM_USERS_AUDIO = "maximum.users.audio";
    public static final String MAXIMUM_USERS_VIDEO = "maximum.users.video";
    public static final String PASSCODE_SEND_DELAY = "passcode.send.delay";
    public static final String NAT_ENABLED = "nat.enabled";
    public static final String AUDIO_RECORDING_ENABLED = "audio.recording.enabled";
    
    public static final String CERTIFICATE_AUTHORITY_FILENAME = "certificate.authority.filename";
    public static final String CERTIFICATE_AUTHORITY_PASSWORD = "certificate.authority.password";
    public static final String SUPPORTED_VIDEO_ENDPOINTS = "supported.video.endpoints";
    public static final String COMMUNITY_ID = "community.id";
    public static final String MEDIA_SESSION_CRYPTO_SUITE = "media.session.crypto.suite";
    
    public static final String SUPPRESS_FAILED_SIP_REGISTRATION = "suppress.failed.sip.registration";
    
    public static final String RESOLVE_LOCAL_ADDRESS_TIMEOUT = "resolve.softphone.local.address.timeout";

    /** Setting to determine if 3PCC is required */
    public static final String REQUIRE_3PCC = "require.3pcc";
    
    /** Setting to enable active registrations */
    public static final String ACTIVE_REGISTRATION = "active.registration";

    /** Setting to enable delayed video */
    public static final String DELAY_VIDEO_ENABLED = "delay.video.enabled";

    /** Enable sending of signal mute messages master setting */
    public static final String ENABLE_SIGNAL_MUTE = "enable.signal.mute";

    /** Enable sending of signal mute messages audio setting */
    public static final String ENABLE_SIGNAL_MUTE_AUDIO = "enable.signal.mute.audio";

    /** Enable sending of signal mute messages video setting */
    public static final String ENABLE_SIGNAL_MUTE_VIDEO = "enable.signal.mute.video";

    /** Push the dtmf payload type to the SDP negotiation */
    public static final String DTMF_PAYLOAD_TYPE = "dtmf.payload.type";

    
    /** List of additional soft phone related properties, required since some are
     * not actually used by the core softphone implementation and a result 
     * not contained in any of the configuration lists. */
    private static final List<String> ADDITIONAL_PROPERTIES = Arrays.asList(
            NETWORK_ADDRESS_FILTERS,
            SIP_ENABLED,
            SIP_REGISTER_EXPIRES,
            SIP_REGISTER_CALLID,
            SIP_REGISTER_KEEP_ALIVE,
            SIP_PROXY_ADDRESS,
            SIP_PROXY_CERT,
            SIP_PROXY_CERT_HASH,
            SIP_SECURITY_ALLOW_PEER_CERTS,
            SIP_AUTH_ID,
            SIP_AUTH_PASSWORD,
            SIP_AUTH_TOKENS,
            SIP_AUTH_TYPE,
            SIP_MTU_LENGTH,
            SIP_PROXY_URL,
            SIP_PAC_URL,
            
            INCOMING_CALL_TIMEOUT,
            MAXIMUM_USERS_AUDIO,
            MAXIMUM_USERS_VIDEO,
            PASSCODE_SEND_DELAY,
            NAT_ENABLED,
            AUDIO_RECORDING_ENABLED,
            
            CERTIFICATE_AUTHORITY_FILENAME,
            CERTIFICATE_AUTHORITY_PASSWORD,
            SUPPORTED_VIDEO_ENDPOINTS,
            COMMUNITY_ID,
            MEDIA_SESSION_CRYPTO_SUITE,
            SUPPRESS_FAILED_SIP_REGISTRATION,
            RESOLVE_LOCAL_ADDRESS_TIMEOUT,
            REQUIRE_3PCC,
            ACTIVE_REGISTRATION,
            DELAY_VIDEO_ENABLED,
            ENABLE_SIGNAL_MUTE,
            ENABLE_SIGNAL_MUTE_AUDIO,
            ENABLE_SIGNAL_MUTE_VIDEO);


    /** The property name: SIP user-agent identifier. */
    public static final String SIP_USER_AGENT = "sip.user.agent";

    /** The property name: SIP user name. */
    public static final String SIP_USER_NAME = "sip.user.name";

    /** The property name: SIP listening address. */
    public static final String SIP_LISTENING_ADDRESS = "sip.listening.address";

    /** The property name: SIP outbound proxy. */
    public static final String SIP_OUTBOUND_PROXY = "javax.sip.OUTBOUND_PROXY";
    
    /** The property name: SIP listening port. */
    public static final String SIP_LISTENING_PORT = "sip.listening.port";

    /** The property name: SIP listening port range. */
    public static final String SIP_LISTENING_PORT_RANGE = "sip.listening.port.range";

    /** The property name: SIP listening transports. */
    public static final String SIP_LISTENING_TRANSPORTS = "sip.listening.transports";

    /** The property name: SIP TLS keystore filename. */
    public static final String SIP_KEYSTORE_FILENAME = "sip.keystore.filename";

    /** The property name: SIP TLS keystore password. */
    public static final String SIP_KEYSTORE_PASSWORD = "sip.keystore.password";

    public static final String SIP_VALIDATE_MESSAGE_PATH = "sip.validate.message.path";
    public static final String SIP_VALIDATE_RESPONSE_RECEIVED = "sip.validate.response.received";
    
    /** The property name: Audio mute signals messages are sent inband. */
    public static final String SIP_SIGNAL_MUTE_AUDIO = "sip.signal.mute.audio";

    /** The property name: Video mute signals messages are sent inband. */
    public static final String SIP_SIGNAL_MUTE_VIDEO = "sip.signal.mute.video";


    /**
     * Pluggable media manager implementation class.
     */
    public static final String MEDIA_MANAGER = "media.manager";

    /** The property name: media session name. */
    public static final String MEDIA_SESSION_NAME = "media.session.name";

    /** The property name: media session address. */
    public static final String MEDIA_SESSION_ADDRESS = "media.session.address";

    /** The property name: media session audio port. */
    public static final String MEDIA_SESSION_AUDIO_PORT = "media.session.audio.port";

    /** The property name: media session video port. */
    public static final String MEDIA_SESSION_VIDEO_PORT = "media.session.video.port";

    /** The property name: enable audio for a media session. */
    public static final String MEDIA_SESSION_AUDIO = "media.session.audio";

    /** The property value: automute audio. */
    public static final String MEDIA_SESSION_AUDIO_AUTOMUTE = "media.session.audio.automute";

    /** The property name: set of audio codecs for a media session. */
    public static final String MEDIA_SESSION_AUDIO_CODECS = "media.session.audio.codecs";

    /** The property name: enable audio signal muting. */
    public static final String MEDIA_SESSION_AUDIO_SIGNAL_MUTE = "media.session.audio.signal.mute";

    /** The property name: enable video for a media session. */
    public static final String MEDIA_SESSION_VIDEO = "media.session.video";

    /** The property value: automute video. */
    public static final String MEDIA_SESSION_VIDEO_AUTOMUTE = "media.session.video.automute";

    /** The property name: set of video codecs for a media session. */
    public static final String MEDIA_SESSION_VIDEO_CODECS = "media.session.video.codecs";

    /** The property name: default video resolution. */
    public static final String MEDIA_SESSION_VIDEO_RESOLUTION = "media.session.video.resolution";

    /** The property name: max video session bitrate. */
    public static final String MEDIA_SESSION_VIDEO_MAX_BITRATE = "media.session.video.max.bitrate";

    /** The property name: minimum video framerate. */
    public static final String MEDIA_SESSION_VIDEO_MIN_FRAME_RATE = "media.session.video.min.frame.rate";

    /** The property name: enable video signal muting. */
    public static final String MEDIA_SESSION_VIDEO_SIGNAL_MUTE = "media.session.video.signal.mute";

    /** The property name: audio/video media stream QoS. */
    public static final String MEDIA_SESSION_QOS = "media.session.qos";

    /** The property name: increment origin version when sending SRTP. */
    public static final String MEDIA_SESSION_SOLICIT_INCREMENT_ORIGIN = "media.session.solicit.increment.origin";

    /** The property name: audio media stream media crypto suite. */
    public static final String MEDIA_SESSION_AUDIO_CRYPTO_SUITE = "media.session.audio.crypto.suite";

    /** The property name: audio media stream media crypto parameters. */
    public static final String MEDIA_SESSION_AUDIO_CRYPTO_PARAMS = "media.session.audio.crypto.params";

    /** The property name: audio media stream media crypto value. */
    public static final String MEDIA_SESSION_AUDIO_CRYPTO_VALUE = "media.session.audio.crypto.value";

    /** The property name: video media stream media crypto suite. */
    public static final String MEDIA_SESSION_VIDEO_CRYPTO_SUITE = "media.session.video.crypto.suite";

    /** The property name: video media stream media crypto parameters. */
    public static final String MEDIA_SESSION_VIDEO_CRYPTO_PARAMS = "media.session.video.crypto.params";

    /** The property name: video media stream media crypto value. */
    public static final String MEDIA_SESSION_VIDEO_CRYPTO_VALUE = "media.session.video.crypto.value";

    /** The property name: number of video packet in loss events per inband signal. */
    public static final String MEDIA_SESSION_VIDEO_SIGNAL_PACKET_LOSS = "media.session.video.signal.packet.loss";

    /** The property name: stop video on inactivity. */
    public static final String MEDIA_SESSION_VIDEO_INACTIVE_STOP = "media.session.video.inactive.stop";

    /** The property name: Conference ID counter. */
    public static final String MEDIA_SESSION_CONFERENCE_ID = "media.session.placeid";

    /** The property name: NAT traversal TURN UDP address. */
    public static final String MEDIA_SESSION_TURN_UDP_HOST = "media.session.turn.udp.host";

    /** The property name: NAT traversal TURN UDP port. */
    public static final String MEDIA_SESSION_TURN_UDP_PORT = "media.session.turn.udp.port";

    /** The property name: NAT traversal TURN TCP address. */
    public static final String MEDIA_SESSION_TURN_TCP_HOST = "media.session.turn.tcp.host";

    /** The property name: NAT traversal TURN TCP port. */
    public static final String MEDIA_SESSION_TURN_TCP_PORT = "media.session.turn.tcp.port";

    /** The property name: NAT traversal TURN TCP enabled. */
    public static final String MEDIA_SESSION_TURN_TCP_ENABLED = "media.session.turn.tcp.enabled";

    public static final String MEDIA_SESSION_ICE_RTO = "media.session.ice.rto";

    public static final String MEDIA_SESSION_ICE_RC = "media.session.ice.rc";

    public static final String MEDIA_SESSION_ICE_RM = "media.session.ice.rm";

    public static final String MEDIA_SESSION_ICE_ENABLED = "media.session.ice.enabled";


    /*
     * Media session crypto constants.
     */

    /** RTP media session transport. */
    public static final String TRANSPORT_RTP_AVP = "RTP/AVP";

    /** RTP media session transport. */
    public static final String TRANSPORT_TCP_RTP_AVP = "TCP/RTP/AVP";

    /** SRTP media session transport. */
    public static final String TRANSPORT_RTP_SAVP = "RTP/SAVP";

    /** AES-CM-128 with SHA-1 authentication, with 80-bit tag. */
    public static final String CRYPTO_SUITE_AES_CM_128_HMAC_SHA1_80 = "AES_CM_128_HMAC_SHA1_80";

    /** AES-CM-128 with SHA-1 authentication, with 32-bit tag. */
    public static final String CRYPTO_SUITE_AES_CM_128_HMAC_SHA1_32 = "AES_CM_128_HMAC_SHA1_32";

    /** F8-128 with SHA-1 authentication, with 80-bit tag. */
    public static final String CRYPTO_SUITE_F8_128_HMAC_SHA1_80 = "F8_128_HMAC_SHA1_80";

    /** AES-CM-128 with SHA-1 with FIPS approved key derivation. */
    public static final String CRYPTO_SUITE_ST_FIPS = "ST_FIPS";

    /** AES-CM-128 with SHA-1 with 256 key padding. */
    public static final String CRYPTO_SUITE_ST_RC2 = "ST_RC2";

    /*
     * Media session codec constants.
     */

    /** Comfort noise encoding. */
    public static final String COMFORT_NOISE_ENCODING = "CN";

    /** Telephone events encoding. */
    public static final String TELEPHONE_EVENT_ENCODING = "telephone-event";

    /** PCMU encoding. */
    public static final String PCMU_ENCODING = "PCMU";

    /** PCMA encoding. */
    public static final String PCMA_ENCODING = "PCMA";

    /** G729 encoding. */
    public static final String G729_ENCODING = "G729";

    /** Codecs placed in the audio offer by default. */
    public static final String DEFAULT_AUDIO_CODECS = "ISAC iLBC G7221-32 G7221-24 G7221-16 PCMU PCMA " +
            TELEPHONE_EVENT_ENCODING + " " + COMFORT_NOISE_ENCODING;

    /** Codecs placed in the video offer by default. */
    public static final String DEFAULT_VIDEO_CODECS = "H264 H263";


    /*
     * SIP property defaults.
     */

    /** Default SIP user-agent name. */
    public static final String DEFAULT_SIP_USER_AGENT = "Sametime-Softphone";


    // System property resolution
    /**
     * Prefix used for resolving Softphone properties using environment variables 
     */
    private static final String ENV_PREFIX = "ST_SOFTPHONE_"; 
    
    
	/** SIP authentication type. */
	public static final String SIP_AUTH_TYPE_BASIC = "Basic";
	public static final String SIP_AUTH_TYPE_DIGEST = "Digest";
	public static final String SIP_AUTH_TYPE_LTPA = "LTPA";
	public static final String SIP_AUTH_TYPE_NONE = "none";

	/** SIP dynamic Call-Id. */
	public static final String SIP_REGISTER_DYNAMIC_CALLID = "sip.register.dynamic.callid";

	/** SIP remove bindings before register. */
	public static final String SIP_REGISTER_REMOVE_BINDINGS = "sip.register.remove.bindings";

	/** SIP registration retry delay. */
	public static final String SIP_REGISTER_RETRY_DELAY = "sip.register.retry.delay";
	
	
    /** MediaFramework constants */

    /* MFW Call rates. */
	public static final String MFW_CALL_RATE = "NetworkCallRate";
	
	/* MFW SVC enable. */
	public static final String MFW_SVC_ENABLE = "EnableSVC";
	
	/* MFW loglevel. */
	public static final String MFW_LOGLEVEL = "LogLevel";
	
	public static final String MFW_AESENCRYPTION = "AesEcription";
	public static final String MFW_USER_AGENT = "UserAgent";
	public static final String MFW_SIP_INSTANCE_ID_PATH = "sipinstanceidpath";
	public static final String MFW_LOGFILE_PATH = "LogFilePath";
	
	
	public static final String MFW_QOS_FILE_PARAM = "qosFile";
		
	public static final String IS_SMART_CLOUD = "isSmartCloud";
	
	public static final String FORCE_AV_POLICIES = "forceAVPolicies";
	private static final String CNAME = Preferences.class.getName();
	private static final Logger LOGGER = LoggingUtil.LOGGER;
	private static final long serialVersionUID = 1L;

    /**
     * Needs to be instantiated by getPreferences method for lock and race condition
     */
    private static Preferences instance = null;

    /**
     * Set once in the constructor, either to the plugin store or to a fresh in-memory store, and
     * never reassigned afterwards.
     */
    private IPreferenceStore prefStore = null;

    
    /** The property names. */
    private final List preferenceNames = new ArrayList();

    /**
     * Default constructor.
     */
    
    private Preferences() {

        // Seed the known names before anything is loaded, because the environment and system
        // property pass below applies only names already in this list.
        this.preferenceNames.addAll(Softphone.CONFIGURATION_PROPERTIES);
        this.preferenceNames.addAll(MediaManager.CONFIGURATION_PROPERTIES);
        this.preferenceNames.addAll(ADDITIONAL_PROPERTIES);
        // Without an Activator, for example outside the plugin runtime, no defaults file is read
        // and values come only from the internal preferences, the environment and system
        // properties.
        if (Activator.getDefault() != null) {
            this.prefStore = Activator.getDefault().getPreferenceStore();

            // Copy default preferences from installed preferences file            
            String[] names = Activator.getDefault()
                    .getPluginPreferences()
                    .defaultPropertyNames();
            // Each default from the installed preferences file is copied in as a current value, so
            // later sources overwrite it rather than sitting beside it.
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String value = Activator.getDefault()
                        .getPluginPreferences()
                        .getString(name);
                // The internal preferences entry is expanded into its name=value pairs instead of
                // being stored under its own key.
                if (name.equals(INTERNAL_PREFERENCES)) {
                    setInternalPreferences(value);
                    continue;    
                } else
                    setValue(name, value);
            }
        } else {
            // An empty in-memory store, so every getter returns the store's empty or zero result
            // until something sets a value.
            this.prefStore = new PreferenceStore();
        }
        
        /* Resolve the "Internal" preferences first, these take priority over
         *   the embedded preferences file */
        setInternalPreferences(getString(INTERNAL_PREFERENCES));
        
        
     // Parse environment variables and system properties
		Properties allProperties[] = {
			getEnvProperties(), System.getProperties()
		};
        
        // Update runtime with resolved properties from environment and system properties
		for (int i=0;i<allProperties.length;i++) {
		    // Sources are applied in array order, so a system property overrides an environment
		    // variable that maps to the same name, and both override the defaults file and the
		    // internal preferences.
		    Properties systemProps = allProperties[i]; 
	        if (systemProps.size() < 1)
	            continue;
	        
	        // The key set is iterated directly; calls inside the loop write only to the store and
	        // never to systemProps.
	        for (Iterator it = systemProps.keySet().iterator(); it.hasNext();) {
	            String name = (String) it.next();
	            String value = systemProps.getProperty(name);
	            if (name.equals(INTERNAL_PREFERENCES)) {
	                // Update runtime configuration with resolved properties
	                setInternalPreferences(value);
	                continue;
	            } else if (this.preferenceNames.contains(name)) {
	                // Names not already registered are ignored here, unlike internal preferences,
	                // which register any name they set.
	                setValue(name, value);
	            }            
	        }
	    } 
    }
    
    /**
     * Parses space-separated name=value pairs, for example "a=1 b=2" sets a to 1 and b to 2. Null
     * input is ignored.
     */
    private void setInternalPreferences(String internalPreferences) {
        // Populate the preferenceNames lists, skipping entries with empty names or values
        if (internalPreferences != null) {
            // The split is on a single space, so a double space yields an empty entry, which the
            // length check below drops.
            String[] preferences = internalPreferences.split(" ");
            for  (int i=0;i<preferences.length;i++) {
                String tokens[] = preferences[i].split("=");
                // Entries are skipped when they have no '=' or more than one. "a=" gives one token
                // because split drops trailing empty strings, and "a=b=c" gives three, so neither
                // is applied.
                if (tokens.length != 2 || tokens[0].equals("") || tokens[1].equals(""))
                    continue;
                setValue(tokens[0], tokens[1]);
                preferenceNames.add(tokens[0]);
            }
        }

    }

    /**
     * Factory method to return this as a singleton instance
     * 
     * @return Preferences The preferences singleton instance
     */
    public static Preferences getPreferences() {
        // Locking on the class object ensures the constructor runs once. It reads the defaults
        // file, the environment and system properties.
        synchronized (Preferences.class) {
            if (instance == null) {
                instance = new Preferences();
            }
        }
        return instance;
    }

    /**
     * 
     * @param proposedValues Properties containing the values to filter
     * @return Properties containing the accepted values by the softphone
     */
    public static Properties filterPreferences(Properties proposedValues) {
        // Works on a copy, so the caller's Properties object is left unchanged.
        Properties accepedProperties = new Properties();
        accepedProperties.putAll(proposedValues);

        List preferenceNames = Preferences.getPreferences().preferenceNames;
        
        // Remove any values not contained in the list of standard preferences 
        Object[] propertyNames = accepedProperties.keySet().toArray();
        for (int i=0; i<propertyNames.length;i++) {
            Object propertyName = propertyNames[i];
            // Matching uses equals and is case-sensitive, so only exact registered names are kept.
            if (!preferenceNames.contains(propertyName))
                accepedProperties.remove(propertyName);
        }

        return accepedProperties;
    }

    public void addPropertyChangeListener (IPropertyChangeListener listener) {
        this.prefStore.addPropertyChangeListener(listener);
    }

    public boolean contains (String name) {
        return this.prefStore.contains(name);
    }

    public void firePropertyChangeEvent (String name, Object oldValue, Object newValue) {
        this.prefStore.firePropertyChangeEvent(name, oldValue, newValue);
    }

    public boolean getBoolean (String name) {
        return this.prefStore.getBoolean(name);
    }

    public boolean getDefaultBoolean (String name) {
        return this.prefStore.getDefaultBoolean(name);
    }

    public double getDefaultDouble (String name) {
        return this.prefStore.getDefaultDouble(name);
    }

    public float getDefaultFloat (String name) {
        return this.prefStore.getDefaultFloat(name);
    }

    public int getDefaultInt (String name) {
        return this.prefStore.getDefaultInt(name);
    }

    public long getDefaultLong (String name) {
        return this.prefStore.getDefaultLong(name);
    }

    public String getDefaultString (String name) {
        return this.prefStore.getDefaultString(name);
    }

    public double getDouble (String name) {
        return this.prefStore.getDouble(name);
    }

    public float getFloat (String name) {
        return this.prefStore.getFloat(name);
    }

    public int getInt (String name) {
        return this.prefStore.getInt(name);
    }

    public long getLong (String name) {
        return this.prefStore.getLong(name);
    }

    public String getString (String name) {
        return this.prefStore.getString(name);
    }

    public boolean isDefault (String name) {
        return this.prefStore.isDefault(name);
    }

    public boolean needsSaving () {
        return this.prefStore.needsSaving();
    }

    public void putValue (String name, String value) {
        this.prefStore.putValue(name, value);
        // Registering the name makes it show up in getProperties and pass filterPreferences. The
        // contains check prevents a duplicate entry from this path.
        if (!this.preferenceNames.contains(name.intern())) {
            this.preferenceNames.add(name.intern());
        }
    }

    public void removePropertyChangeListener (IPropertyChangeListener listener) {
        this.prefStore.removePropertyChangeListener(listener);
    }

    public void setDefault (String name,
                            double value) {
        // The numeric and boolean overloads convert to String and delegate, so they register the
        // name the same way.
        setDefault(name, String.valueOf(value));
    }

    public void setDefault (String name,
                            float value) {
        setDefault(name, String.valueOf(value));
    }

    public void setDefault (String name,
                            int value) {
        setDefault(name, String.valueOf(value));
    }

    public void setDefault (String name,
                            long value) {
        setDefault(name, String.valueOf(value));
    }

    public void setDefault (String name,
                            String value) {
        // Registering a default also adds the name, so a key with only a default value is still
        // listed.
        this.prefStore.setDefault(name, value);
        if (!this.preferenceNames.contains(name.intern())) {
            this.preferenceNames.add(name.intern());
        }
    }

    public void setDefault (String name,
                            boolean value) {
        setDefault(name, String.valueOf(value));
    }

    /**
     * The name stays registered; only the store's value is reset.
     */
    public void setToDefault (String name) {
        this.prefStore.setToDefault(name);
    }

    public void setValue (String name,
                          double value) {
        // Converts to String and delegates, so the name is registered through the String overload.
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name,
                          float value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name,
                          int value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name,
                          long value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue (String name,
                          String value) {
        // Any name set here becomes a softphone preference and passes filterPreferences from then
        // on.
        this.prefStore.setValue(name, value);
        if (!this.preferenceNames.contains(name.intern())) {
            this.preferenceNames.add(name.intern());
        }
    }

    public void setValue (String name,
                          boolean value) {
        setValue(name, String.valueOf(value));
    }
    
    /**
     * Returns a Java properties object containing the preferences.
     * 
     * @return Properties A Java properties object.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        // Only names with a non-empty value are included, so a registered name whose value is ""
        // does not appear in the result.
        String[] preferenceNames = preferenceNames();
        for (int i = 0; i < preferenceNames.length; i++) {
            String name = preferenceNames[i];
            properties.put(name, getString(name));        	
        }

        return properties;
    }
    
    /**
     * Returns a Java properties object containing media preferences.
     * Gives precedence to the supplied community's server preferences
     * 
     * @return Properties A Java properties object.
     */
    public Properties getProperties(String community) {
    	// Starts from the local preferences. When community policies are enabled, policy values
    	// replace them key by key.
    	Properties properties = getProperties();
    	
    	// Are we running with the platform policy enabled?
    	if (getBoolean(COMMUNITY_POLICIES_ENABLED)) {
    		// Overwrite preference values with policy values
    		String key = null;
    		String policyKey = null;
    		String value = null;
    		// Each row pairs a softphone preference key at index 0 with a policy key at index 1.
    		for (int i=0; i<MediaPolicyResolver.SOFTPHONE_PREFS_POLICIES.length; i++) {
    			
    			key = MediaPolicyResolver.SOFTPHONE_PREFS_POLICIES[i][0];
    			policyKey = MediaPolicyResolver.SOFTPHONE_PREFS_POLICIES[i][1];
    			Policy policyValue = MediaPolicyResolver.getInstance().getMediaPolicy(community, policyKey);
    			// When there is no policy, value is null and the local preference is kept for that
    			// key.
    			value = policyValue != null ? (String) policyValue.getAttrValue().toString() : null;
    			
    			// The guard skips building the message and looking up the community host unless
    			// FINEST logging is on.
    			if(LOGGER.isLoggable(Level.FINEST)) {
    				String commHost = CommunityUtil.getCommunityHost(community);
    				LOGGER.logp(Level.FINEST, CNAME, "getProperties", "communityHost="+commHost
    						+" communityId="+community+
    						" policyKey="+policyKey+" policyValue="+policyValue+
    						" key="+key+" value="+value);
    			}

    			// Only keys with a policy value are touched. Per-key translation happens below,
    			// and the audio codecs, crypto suite, NAT and video resolution keys each need
    			// their own handling.
    			if (value != null) {
    				// Audio codec values must be translated into Softphone codec string, replace commas with space
    				if (key.equals(Preferences.MEDIA_SESSION_AUDIO_CODECS)) {
    					// First, translate platform encoding names into softphone encoding names
    					for (int j=0; j<MediaPolicyResolver.SOFTPHONE_AUDIO_CODECS.length; j++) {
    						// Replace platform codec with softphone codec
    						value = value.replace(MediaPolicyResolver.SOFTPHONE_AUDIO_CODECS[j][1], MediaPolicyResolver.SOFTPHONE_AUDIO_CODECS[j][0]);
    					}
    					// Now replace commas with spaces
    					value = value.replace(',', ' ');
    					// Always offer telephone events and comfort noise
    					if (!value.contains(TELEPHONE_EVENT_ENCODING)) {
    						// contains is a substring test, so a value that already holds this
    						// text anywhere is not extended again. For example, a policy value
    						// "A,B" with no mapped names becomes "A B telephone-event CN".
    						value += " " + TELEPHONE_EVENT_ENCODING;
    					}
    					if (!value.contains(COMFORT_NOISE_ENCODING)) {
    						value += " " + COMFORT_NOISE_ENCODING;
    					}
    					// No need to filter preferences, just set the property 
    					properties.setProperty(key, value);
    				} else if (key.equals(Preferences.MEDIA_SESSION_VIDEO_CODECS)) {
    					// Replace commas with spaces
    					value = value.replace(',', ' ');
    					// No need to filter preferences, just set the property 
    					properties.setProperty(key, value);
    				} else if (key.equals(Preferences.MEDIA_SESSION_CRYPTO_SUITE)) { 
    					// Translate crypto suite values to softphone-specific keys
    					for (int j=0; j<MediaPolicyResolver.SOFTPHONE_CRYPTO_SUITES.length; j++) {
    						// Rows with an empty softphone setting are skipped. The policy value
    						// must equal policyCrypto exactly, and the first matching row wins.
    						String setting = MediaPolicyResolver.SOFTPHONE_CRYPTO_SUITES[j][0];
    						String policyCrypto = MediaPolicyResolver.SOFTPHONE_CRYPTO_SUITES[j][1];
    						if (!setting.equals("") && value.equals(policyCrypto)) {
    							// Translate the crypto suite
    							value = value.replace(policyCrypto, setting);
    							// Set both the audio and video crypto suites with the same value
    							properties.setProperty(Preferences.MEDIA_SESSION_AUDIO_CRYPTO_SUITE, value);
    							// The crypto suite key itself is not written. When no row matches,
    							// neither the audio nor the video crypto suite is overridden.
    							properties.setProperty(Preferences.MEDIA_SESSION_VIDEO_CRYPTO_SUITE, value);
    							// Stops at the first match so that a later row cannot translate
    							// the already translated value again.
    							break; // found and translated it successfully, break out of inner loop
    						}
    					}
    				} else if (key.equals(Preferences.NAT_ENABLED)) {
    					// When NAT traversal is enabled, make sure validate response received property is turned off
    					if (Boolean.TRUE.toString().equals(value)) {
    						// Runs only when the policy value is exactly "true". Any other text
    						// leaves the validate response setting as it was.
    						properties.setProperty(Preferences.SIP_VALIDATE_RESPONSE_RECEIVED, Boolean.FALSE.toString());
    					}
    					// No need to filter preferences, just set the property 
    					properties.setProperty(key, value);
    				} else if(key.equals(Preferences.MEDIA_SESSION_VIDEO_RESOLUTION)) {
    					String videoRes = null;
    					
    					// first check if custom video resolution policy is set
    					Policy policyCustomValue = MediaPolicyResolver.getInstance().getMediaPolicy(community, "av.customVideoResolution");
    					// A valid custom resolution policy takes precedence over the plain
    					// resolution policy value.
    					videoRes = policyCustomValue != null ? (String) policyCustomValue.getAttrValue().toString() : null;
    					if (videoRes != null && MediaPolicyResolver.getInstance().isValidCustomVideoResolution(videoRes)) {
							if(LOGGER.isLoggable(Level.FINEST)) {
								StringBuffer buffer = new StringBuffer();
								buffer.append("Overriding").append(" ");
								buffer.append(value).append(" ");
								buffer.append("with").append(" ");
								buffer.append(videoRes);
    							LOGGER.logp(Level.FINEST, CNAME, "getProperties", buffer.toString());
    						}
    						value = videoRes;
    					}
    					properties.setProperty(key, value);
    					
    					// getProperties(community) also publishes the resolution as a capability
    					// of the local person. It registers only when the advertised value
    					// differs, so repeated calls with an unchanged value do not register
    					// again.
    					if(!value.equals(PeopleUtil.getLocalPerson(community).getCapablityValue("com.ibm.st.capVideoResolution"))) {
    						CapabilityUtil.registerCapability("com.ibm.st.capVideoResolution", value, Activator.PLUGIN_ID, community);
    					}
    				} else {
    					// All other properties go to the "properties" object
    					properties.setProperty(key, value);
    				}
    			}
    		}
    		
    	}
    	return properties;
    }
    
    /**
     * Looks for the specified key in the precedence order of property object, 
     * server settings for the community and then local Preferences
     * 
     * @param key The key to look for
     * @param properties The properties to lookup the key (may be null)
     * @return Object The value associated with the key. Null if the key was not found
     */
    public Object getProperty(String key, Properties properties) {
        // Returns null when either argument is null. In that case neither the community policies
        // nor the local preferences are consulted.
        Object value = null;
        if (key != null && properties != null) {
            // Read the property in priority order
            value = properties.get(key);
            // Precedence is the supplied properties first, then the community view when
            // COMMUNITY_ID is present, then the local preferences.
            if (value == null) {
                String communityId = properties.getProperty(Preferences.COMMUNITY_ID);
                // With a community ID, getProperties(communityId) runs, so this lookup can
                // register the video resolution capability.
                if (communityId != null)
                    value = getProperties(communityId).get(key);
                else
                    value = getProperties().getProperty(key);
            }
        }
        return value;
    }

    /**
     * @return String [] The names of the preferences that have a non-empty value
     */
    public String[] preferenceNames() {
        // Names whose store value is "" are omitted, so the result can be shorter than the
        // registered list.
        List selectedPropertyNames = new ArrayList(0);
        for (int i=0;i<preferenceNames.size();i++) {
            String value = (String) preferenceNames.get(i);
            if (!getString(value).equals("")) {
                selectedPropertyNames.add(value);
            }
        }

        return (String[]) selectedPropertyNames.toArray(new String[selectedPropertyNames.size()]);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect
     * filterPreferences and getProperties.
     */
    public List getPreferenceNames() {
        return preferenceNames;
    }

    /**
     * Save the current preferences to the Activator storage.  This should ensure
     * that any platform or softphone generated values are persisted
     * 
     * @throws IOException
     */
    public void save() throws IOException {
        // Without an Activator nothing is written.
        if (Activator.getDefault() != null) {
            Activator.getDefault().savePluginPreferences();
        }

    }
    
    /**
     * Parses all environment variables prefixed by ST_SOFTPHONE_ to produce a Properties object
     *    with corresponding softphone preference settings:
     *          ST_SOFTPHONE_SIP_PROXY_ADDRESS=203.0.113.10:5060
     *      corresponds to preference of "sip.proxy.address=203.0.113.10:5060"
     *      
     * @return Properties The resolved softphone preference settings
     */
    
    private Properties getEnvProperties() {
        // Builds the environment-derived preferences applied in the constructor. Only names
        // starting with the prefix are used.
        Properties properties = new Properties();
        
        Map<String, String> systemEnv = System.getenv();
        for (Iterator it = systemEnv.entrySet().iterator(); it.hasNext();) {
            Map.Entry element = (Map.Entry) it.next();
            String name = (String) element.getKey();
            String value = (String) element.getValue();
            
            // The prefix match is case-sensitive, so "st_softphone_..." is ignored.
            if (name.startsWith(ENV_PREFIX)) {
                // The prefix is removed, every '_' becomes '.', and the result is lowercased.
                // ST_SOFTPHONE_SIP_PROXY_ADDRESS becomes sip.proxy.address. A key that needs an
                // underscore or uppercase letters, such as javax.sip.OUTBOUND_PROXY, cannot be set
                // this way. ST_SOFTPHONE_INTERNAL_PREFERENCES maps to internal.preferences and is
                // expanded into pairs.
                properties.setProperty(name.substring(ENV_PREFIX.length()).replace('_', '.').toLowerCase(Locale.ROOT), value);
            }
        }
        
        return properties;
    }
    
    /**
     * False when the preference is unset, since the store's getBoolean returns false for a missing
     * key.
     */
    public static boolean isForceAVPolicies() {
        return getPreferences().getBoolean(FORCE_AV_POLICIES);
    }
    
    /**
     * A null or blank community falls back to the IS_SMART_CLOUD preference. Otherwise the
     * community's SAML status decides, and the preference is ignored.
     */
    public static boolean isSmartCloud(String community) {
        // if we have a community handle, determine is this a Smartcloud community 
        if((community != null) && !community.trim().isEmpty())
            return (CommunityUtil.isSAMLCommunity(CommunityUtil.getCommunity(community)));
        // default to the preference for a IS_SMARTCLOUD value        
        return (Preferences.getPreferences().getBoolean(IS_SMART_CLOUD));
    }
    
}
