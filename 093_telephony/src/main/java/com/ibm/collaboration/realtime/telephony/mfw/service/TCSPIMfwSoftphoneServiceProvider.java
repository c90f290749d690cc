package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.event.ProviderPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyRuntimeException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.event.VideoEvent;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.media.CryptoPolicy;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.PassCodeListener;
import com.ibm.collaboration.realtime.telephony.softphone.util.Util;
import com.ibm.collaboration.realtime.telephony.tcspi.Call;
import com.ibm.collaboration.realtime.telephony.tcspi.Participant;
import com.ibm.collaboration.realtime.telephony.tcspi.TCSPICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.tcspi.TelephonyInviteInfo;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

public class TCSPIMfwSoftphoneServiceProvider extends TCSPICallServiceProvider implements SoftphoneServiceProvider {
    private static final String CNAME = TCSPIMfwSoftphoneServiceProvider.class.getName();
    private static final Logger LOGGER = LoggingUtil.LOGGER;
    /**
     * Key under which the maps given to handleAlerting and handleMessage carry the place id. The
     * place id is also the key of callProperties and callInvitations, and the key handleAlerting
     * uses to look up callIds.
     */
    private static final String PARAM_PLACE_ID = "placeid"; //$NON-NLS-1$
    /**
     * getParameterFromInfo compares its key with this name to decide whether an encoded @ in the
     * extracted value must be restored.
     */
    private static final String PARAM_MODERATOR_ID = "moderatorid"; //$NON-NLS-1$
    private static final String CONFERENCE_PROPERTIES_XML_COMMENT = "<comment>conference properties</comment>"; //$NON-NLS-1$
    private static final String TELEPHONY_INVITE_XML_COMMENT = "<comment>TelephonyInvite</comment>"; //$NON-NLS-1$
    /**
     * isSutMessage recognises invitation messages that start with this prefix;
     * telephonyInviteIncoming refuses such a message when it arrives with no service provider id.
     */
    private static final String STI_PREFIX = "com.ibm.st.STI,"; //$NON-NLS-1$
    /**
     * Registered calls by id string. startCall, connectCall, acceptIncomingCall and
     * connectIncomingCall add entries; endCall, leaveCall, removal of the local participant and
     * refused invitations drop them. handleAlerting stores the SIP leg id as each entry's
     * connection id, which the proxied lookups and resolveCallId depend on. Each single Hashtable
     * operation is synchronized, but the loops below iterate over key snapshots.
     */
    private Map<String,CallId> callIds = null;
    /**
     * Per-call properties keyed by place id. startCall and telephonyInviteIncoming put entries
     * while holding this map's monitor and then call notifyAll, which is what handleAlerting waits
     * on; getProperties merges these entries into the SIP leg's settings.
     */
    private Map<String,Properties> callProperties = null;
    /**
     * Parsed invitations keyed by place id. handleMessage adds them and
     * sendTelephonyInvitationResponse removes them, so each invitation gets at most one reply.
     */
    private Map<String,TelephonyInviteInfo> callInvitations = null;
    /**
     * Shared provisioning manager. It is used when A/V is switched on or off for a community,
     * either to start room provisioning or to remove the provisioned user, the preferred room and
     * the community entry.
     */
    VMProvisioningManager  vmManager = null;
    
    /**
     * Creates the three maps with an initial capacity of 2 each; they grow as calls are added.
     */
    public TCSPIMfwSoftphoneServiceProvider() {
        callIds = new Hashtable<String,CallId>(2);
        callProperties = new Hashtable<String,Properties>(2);
        callInvitations = new Hashtable<String,TelephonyInviteInfo>(2);
        vmManager = VMProvisioningManager.getInstance();
    }

    /**
     * Hands login to the base class's shared login/logout handler with true; nothing else changes
     * here.
     */
    @Override
    public void handleCommunityLogin(String communityId) {
        super.handleCommunityLoginLogout(true, communityId);
    }
    
    /**
     * Besides the shared logout handling, marks the community's SIP service unavailable. Through
     * markSipServiceAvailability this leaves the community's SIP conference calls and re-evaluates
     * its internal configurations.
     */
    @Override
    public void handleCommunityLogout(String communityId) {
        super.handleCommunityLoginLogout(false, communityId);
        markSipServiceAvailability(communityId, false);
    }
    
    /**
     * Handles an alert for an incoming SIP leg whose id is callId; data must be null or a HashMap
     * carrying the place id. Once the place's properties are present, the leg is connected with a
     * listener proxy that maps its events back to the place id; if they do not arrive within the
     * wait, the leg is rejected. Returns false when data or the place id is missing or unreadable,
     * and true once a place id is found, including on failure, which also dispatches a severe
     * service error.
     */
    @Override
    public boolean handleAlerting(String callId, Object data) {
        boolean rc = false;
        Map map = (HashMap) data;
        if (map != null) {
            try {
                String placeId = (String) map.get(PARAM_PLACE_ID);
                if (placeId != null) {
                    try {
                        // The unlocked check lets a place whose properties are already stored skip
                        // the lock and the wait entirely.
                        if (!callProperties.containsKey(placeId)) {
                            synchronized (callProperties) {
                                long deadline = System.currentTimeMillis() + 5 * 1000; // 5 seconds
                                long remaining = 5 * 1000;
                                while (!callProperties.containsKey(placeId) && remaining > 0) {
                                    // Waits up to 5000 ms for startCall or telephonyInviteIncoming
                                    // to store this place's properties and call notify. A notify
                                    // for a different place resumes the wait for the time left,
                                    // so the lookup below comes back empty only after the timeout.
                                    // An empty result rejects the call. The key is checked again
                                    // inside the lock so that a notify sent between the first
                                    // check and the wait is not missed.
                                    callProperties.wait(remaining);
                                    remaining = deadline - System.currentTimeMillis();
                                }
                            }
                        }
                        Properties props = callProperties.get(placeId);
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CNAME, "handleAlerting", "callId=" + callId + " placeId=" + placeId + " props=" + props);
                        }
                        if (props != null) {
                            // Gives the place's conference CallId the SIP leg's id as its
                            // connection id. From now on provider.getCallId(cid.getConnectionId())
                            // finds this leg, and resolveCallId maps the leg's id back to the
                            // place id.
                            CallId cid = (CallId) callIds.get(placeId);
                            cid.setConnectionId(callId);
                            // The arguments are the SIP leg id and the place id; events the SIP
                            // provider raises for the leg are re-tagged with the place id and
                            // dispatched here.
                            CallListener proxy = createCallListenerProxy(callId, placeId);
                            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                            CallOptions options = getSIPSoftphoneServiceProvider().createCallOptions(props, proxy);
                            Call call = getCall(cid);
                            // When the conference call is not already audio plus video, a
                            // CallMedia value of 3 in the stored properties asks for video on the
                            // leg; for example, CallMedia 1 leaves the options as created. A
                            // missing CallMedia makes parseInt throw, which lands in the catch
                            // below.
                            if (call != null && call.getMediaFlag() != Call.MEDIA_FLAG_VALUE_AUDIO_VIDEO) {
                                if (Integer.parseInt(props.getProperty("CallMedia")) == 3) {
                                    options.setVideoCall(true);
                                }
                            }
                            provider.connectIncomingCall(callId, options);
                        } else {
                            // No properties arrived within the wait, so the SIP leg is turned
                            // down.
                            getSIPSoftphoneServiceProvider().rejectIncomingCall(callId);
                        }
                        rc = true;
                    } catch (Throwable t) {
                        LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", t.toString(), t); //$NON-NLS-1$
                        String errorId = "com.ibm.telephony.conferencing.error.GeneralException"; //$NON-NLS-1$
                        String errorText = getErrorMessageText(errorId);
                        sendServiceErrorEvent(errorId, Errors.unknown_service_error, errorText);
                        rc = true;
                    } finally {
                        rc = true;
                    }
                }
            } catch (Throwable t) {
                LOGGER.logp(Level.SEVERE, CNAME, "handleAlerting", t.toString(), t); //$NON-NLS-1$
            }
        }
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleAlerting",  //$NON-NLS-1$
                    "callId=" + callId + " data=" + data +  //$NON-NLS-1$ //$NON-NLS-2$
                    " rc=" + rc); //$NON-NLS-1$
        return rc;
    }

    /**
     * Handles no events: it only logs the type and data, then returns false to report the event as
     * not handled.
     */
    @Override
    public boolean handleEvent(String type, Object data) {
        boolean rc = false;
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleEvent",  //$NON-NLS-1$
                    "callId=" + type +  //$NON-NLS-1$
                    " data=" + data +  //$NON-NLS-1$
                    " rc=" + rc); //$NON-NLS-1$
        return rc;
    }

    /**
     * Handles a message whose data map may carry sutLiteMessage and sutLiteId. A missing message
     * is only logged and returns false. An empty message is a cancel: it sends status 5 for the
     * map's place id and returns true only when that place id is valid. Any other message is read
     * as an XML properties document describing an invitation. Parse failures and other errors are
     * logged at SEVERE and return false.
     */
    @Override
    public boolean handleMessage(String callId, Object data) {
        boolean rc = false;
        String message = null;
        String sutLiteId = null;
        try {
            if (data != null) {
                Map map = (HashMap) data;
                message = (String) map.get("sutLiteMessage"); //$NON-NLS-1$
                sutLiteId = (String) map.get("sutLiteId"); //$NON-NLS-1$

                if (message == null) {
                    if (LOGGER.isLoggable(Level.FINE))
                        LOGGER.logp(Level.FINE, CNAME, "handleMessage", "unhandled message callId=" + callId + " content=" + message); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (message.isEmpty()) { // cancel message
                    String placeId = (String) map.get(PARAM_PLACE_ID);
                    if (isValid(placeId)) {
                        sendInvitationResponse(placeId, 5, null);
                        rc = true;
                    }
                } else {
                    // Properties.loadFromXML expects the java.util.Properties XML format; the
                    // bytes come from getBytes, which uses the platform default charset.
                    Properties props = new Properties();
                    props.loadFromXML(new ByteArrayInputStream(message.getBytes()));
                    if (LOGGER.isLoggable(Level.FINE))
                        LOGGER.logp(Level.FINE, CNAME, "handleMessage", "callId=" + callId + //$NON-NLS-1$ //$NON-NLS-2$
                                " properties=" + props); //$NON-NLS-1$

                    // Keeps sutLiteId on the invitation so sendTelephonyInvitationResponse can
                    // address its reply to it.
                    TelephonyInviteInfo info = TelephonyInviteInfo.fromProperties(props);
                    info.putField("sutLiteId", sutLiteId);

                    // save information from the SIP/SC message
                    String communityId = getCommunityId(info.getCommunityHosts());
                    // Stores the invitation before the policy check, so a later invitation
                    // response for the place can still find it even when the invite is not raised
                    // below.
                    callInvitations.put(info.getPlaceId(), info);

                    // The invite is surfaced only when both the A/V policy and the SIP trunking
                    // policy allow it; otherwise the message is only recorded and the method still
                    // returns true.
                    boolean areMultipartyCallsAllowed = isAVEnabled(communityId);
                    boolean allowP2PCalls = isSIPTrunkingEnabled(communityId);
                    
                    if (areMultipartyCallsAllowed && allowP2PCalls) {
                        // The contact id falls back first to the invitation message and then to
                        // the contact id of the person found by display name in the resolved
                        // community.
                        String contactId = info.getContactId();
                        if (contactId == null)
                            contactId = info.getMessage();
                        if (contactId == null)
                            contactId = ((Person) PeopleUtil.getPerson(info.getDisplayName(), communityId)).getContactId();
                        
                        // The caller name passed on is the lower-cased name of a contact matching
                        // the invitation's display name, or the lower-cased display name when
                        // nothing matches.
                        telephonyInviteIncoming(communityId,
                                        contactId,
                                        getDisplayName(info.getDisplayName()),
                                        info.getPlaceId(),
                                        info.getMessage(),
                                        info.getNumInvitees(),
                                        info.getProductRelease(),
                                        info.getMediaFlag(),
                                        info.getMeetingRoomId(),
                                        info.getServiceProviderId(),
                                        info.getModeratorId(),
                                        info.getEncryptionKey()
                                        );

                    }
                    rc = true;
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "handleMessage", t.getMessage(), t); //$NON-NLS-1$
        }
        return rc;
    }

    /**
     * Announces that a service registered for a community. The service provider id comes from
     * props, with the STI service mapped to null. With sip.enabled false or absent, the softphone
     * service is announced available and the softphone capability is registered; with sip.enabled
     * true nothing is done but true is still returned. Example: ServiceProviderId X without
     * sip.enabled gives an event, a capability and true; the STI id gives false.
     */
    @Override
    public boolean handleRegistered(String communityId, Properties props) {
        boolean rc = false;
        int maximumUsers = 0;
        String serviceProviderId = getServiceProviderId(communityId, props);
        boolean areMultipartyCallsAllowed = Boolean.parseBoolean(props.getProperty("sip.enabled", Boolean.FALSE.toString()));
        
        if (serviceProviderId != null && (!areMultipartyCallsAllowed)) {
            sendServiceAvailabilityEvent("typeSoftphone", communityId, serviceProviderId, true);
            
            String capabilityId = "com.ibm.st.capSoftphone"; //$NON-NLS-1$
            CapabilityUtil.registerCapability(capabilityId, Boolean.TRUE.toString(), Activator.PLUGIN_ID, communityId);
            
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "handleRegistered",
                        "registered " + capabilityId + " for communityId=" + communityId);
            rc = true;
        } else rc = (serviceProviderId != null) && areMultipartyCallsAllowed;
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleRegistered",
                    "rc=" + rc +
                    " serviceProviderId=" + serviceProviderId +
                    " communityId=" + communityId +
                    " props=" + LoggingUtil.getPropertiesAsString(props));
        return rc;
    }

    /**
     * Mirror of handleRegistered. For a non-STI provider without sip.enabled, it announces the
     * softphone service unavailable, unregisters the capability and removes the endpoint from the
     * SIP softphone provider when one is present. With sip.enabled true it only returns true.
     */
    @Override
    public boolean handleUnregistered(String communityId, Properties props) {
        boolean rc = false;
        int maximumUsers = 0;
        String serviceProviderId = getServiceProviderId(communityId, props);
        boolean areMultipartyCallsAllowed = Boolean.parseBoolean(props.getProperty("sip.enabled", Boolean.FALSE.toString()));

        if (serviceProviderId != null && (!areMultipartyCallsAllowed)) {
            sendServiceAvailabilityEvent("typeSoftphone", communityId, serviceProviderId, false);
            
            String capabilityId = "com.ibm.st.capSoftphone"; //$NON-NLS-1$
            CapabilityUtil.unregisterCapability(capabilityId, communityId);
            
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "handleUnregistered",
                        "unregistered " + capabilityId + " for communityId=" + communityId);
            
            if (getSIPSoftphoneServiceProvider() != null)
                getSIPSoftphoneServiceProvider().removeEndpoint(props);
            
            rc = true;
        } else rc = (serviceProviderId != null) && areMultipartyCallsAllowed;
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleUnregistered",
                    "rc=" + rc +
                    " serviceProviderId=" + serviceProviderId +
                    " communityId=" + communityId +
                    " props=" + LoggingUtil.getPropertiesAsString(props));
        return rc;
    }

    /**
     * Reports the generic call service type constant from CallServiceProvider.
     */
    @Override
    public String getServiceType() {
        return CallServiceProvider.SERVICE_TYPE;
    }

    /**
     * Supplies no softphone configuration for any community; callers always receive null.
     */
    @Override
    public Properties getSoftphoneConfiguration(String communityId) {
        return null;
    }

    /**
     * Decides whether a configured service can carry the call described by options. Properties are
     * read only when there is at least one address and options are non-null; otherwise the result
     * is false. The configuration is looked up in the internal or the external map by the key
     * built from community id and ServiceProviderId. The result is true exactly when a
     * configuration is found and not discarded below.
     */
    @Override
    public boolean isCallable(List addresses, CallOptions options) {
        Properties props = null;
        Properties config = null;
        if (addresses.size() > 0 && options != null) props = options.getProperties();
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "isCallable",
                    "addresses=" + addresses +
                    " props=" + props);
        }
        if (props != null) {
            // Properties is a Hashtable, so this non-string value is read with get; a null list
            // makes checkAddresses return no error.
            List expectedAddresses = (List) props.get("ExpectedConferenceAddresses");
            String communityId = getCommunityId(props);
            String serviceProviderId = props.getProperty("ServiceProviderId", "");
            String key = getServiceKey(communityId, serviceProviderId);
            if (isInternalServiceProviderId(serviceProviderId)) {
                config = (Properties) getInternalServiceConfigs().get(key);
                String errorText = checkAddresses(expectedAddresses, serviceProviderId);
                if (errorText != null) {
                    sendServiceErrorEvent(errorText, errorText, errorText);
                    throw new IllegalArgumentException(errorText);
                }
                // An internal configuration is dropped, making the call not callable, when its
                // ConferenceServerInstalled flag is not true or the SIP softphone service is
                // unavailable.
                if (config != null) {
                    if (!Boolean.valueOf(config.getProperty("com.ibm.telephony.conferencing.property.ConferenceServerInstalled")).booleanValue() || !getSIPSoftphoneServiceProvider().isServiceAvailable()) {
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.logp(Level.FINE, CNAME, "isCallable", "Internal A/V not supported config="+LoggingUtil.getPropertiesAsString(config));
                        }
                        config = null;
                    }
                }
            } else {
                // External providers only need a configuration stored under the same key.
                config = (Properties) getExternalServiceConfigs().get(key);
            }
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CNAME, "isCallable",
                        "serviceKey=" + key +
                        " internal service keys=" + getInternalServiceConfigs().keySet() +
                        " external service keys=" + getExternalServiceConfigs().keySet() +
                        " config=" + LoggingUtil.getPropertiesAsString(config));
            }
        }
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "isCallable", "config=" + LoggingUtil.getPropertiesAsString(config));
        return (config != null);
    }

    /**
     * A call id is valid when it is registered in callIds or the base class accepts it. A null id
     * gives false, and lookup errors are logged at FINEST and also give false.
     */
    @Override
    public boolean isValid(String callId) {
        boolean rc = false;
        try {
            rc = (callId != null) && (getCallId(callId) != null || isCallIdValid(callId));
        } catch (TelephonyServiceException e) {
            LOGGER.logp(Level.FINEST, CNAME, "isValid", e.getMessage(), e);
        }
        return rc;
    }

    /**
     * Object form: containsValue scans every registered CallId with equals before falling back to
     * the base class check.
     */
    @Override
    public boolean isValid(CallId callId) {
        return (callId != null) && (callIds.containsValue(callId) || isCallIdValid(callId));
    }

    /**
     * No local host address is offered for any community.
     */
    @Override
    public String getLocalHostAddress(String communityId) {
        return null;
    }

    /**
     * Builds the settings for the SIP leg whose id is callId. resolveCallId maps the leg id to its
     * place id; the stored call properties are then laid over a clone of the call's configuration,
     * and community preferences and derived media keys are added. An unknown leg gives null, and
     * any error is logged and returns whatever was built so far.
     */
    @Override
    public Properties getProperties(String callId) {
        Properties props = null;
        try {
            String placeId = resolveCallId(callId);
            Call call = null;
            CallId cid = null;
            if (placeId != null) {
                props = (Properties) callProperties.get(placeId);
                cid = getCallId(placeId);
                call = getCall(cid);
                Properties config = getConfig(cid);
                // Without a configuration, props stays the stored object itself, so the settings
                // below are written into the callProperties entry.
                if (props != null && config != null) {
                    Properties newProps = (Properties) config.clone();
                    newProps.putAll(props);
                    props = newProps;
                }
            }
            // Media keys are derived only when the conference call also exists.
            if (props != null && call != null) {
                String communityId = getCommunityId(props);
                String str = null;
                if (communityId != null) {
                    // Community preferences overwrite any equal keys already taken from the
                    // configuration or the call properties.
                    props.putAll(Preferences.getPreferences().getProperties(communityId));
                    str = props.getProperty("media.session.audio.codecs");
                    // Any codec list naming G729, in any letter case, is replaced whole by a fixed
                    // list. For example, 'PCMU g729' becomes the fixed list, while 'PCMU PCMA'
                    // stays.
                    if (str.toUpperCase().contains("G729")) {
                        str = "ISAC iLBC G7221-32 G7221-24 G7221-16 PCMU PCMA telephone-event CN";
                        props.setProperty("media.session.audio.codecs", str);
                        if (LOGGER.isLoggable(Level.FINE))
                            LOGGER.logp(Level.FINE, CNAME, "getProperties", "callId=" + callId + " " + "media.session.audio.codecs" + '=' + str);
                    }
                }
                // Video follows CallMedia: 3 gives true, any other number gives false, and a
                // missing value throws into the catch.
                props.setProperty("media.session.video", String.valueOf(Integer.parseInt(props.getProperty("CallMedia")) == 3));
                // ICE is turned on exactly when NAT traversal is configured.
                props.setProperty("media.session.ice.enabled", props.getProperty("nat.enabled")); //$NON-NLS-1$
                if (call.getEncryptionKey() != null) props.setProperty("EncryptionKey", call.getEncryptionKey()); //$NON-NLS-1$
                String serviceProviderId = call.getRealServiceProviderId();
                // Packet loss signalling for video is on for calls through an external provider
                // and for SIP trunk calls.
                props.setProperty("media.session.video.signal.packet.loss", String.valueOf(!isInternalServiceProviderId(serviceProviderId) || isSIPTrunkCall(cid))); //$NON-NLS-1$
                // Signal mute is allowed for external providers, for trunk calls, or when
                // enable.signal.mute is true; each medium then also needs its own flag. Example:
                // an internal non-trunk call with enable.signal.mute=true,
                // enable.signal.mute.audio=true and no video flag gives true for audio and false
                // for video. The same value goes to both the sip and the media.session keys.
                boolean usePacketSignalMute = !isInternalServiceProviderId(serviceProviderId) || call.isSIPTrunkCall() || Boolean.parseBoolean(props.getProperty("enable.signal.mute", Boolean.FALSE.toString()));
                str = String.valueOf(usePacketSignalMute && Boolean.parseBoolean(props.getProperty("enable.signal.mute.audio", Boolean.FALSE.toString())));
                props.setProperty("sip.signal.mute.audio", str);
                props.setProperty("media.session.audio.signal.mute", str);
                str = String.valueOf(usePacketSignalMute && Boolean.parseBoolean(props.getProperty("enable.signal.mute.video", Boolean.FALSE.toString())));
                props.setProperty("sip.signal.mute.video", str);
                props.setProperty("media.session.video.signal.mute", str);
                // Splits the EncryptionKey set above, if any, into separate audio and video crypto
                // values.
                addEncryptionKey(props, false);
                props.setProperty("media.session.placeid", placeId);
                // Inactive video is stopped for internal non-trunk calls on a media server version
                // of 852 or lower. Otherwise, with NAT enabled, it is stopped unless
                // enable.nat.remove.video is true. Example: an external provider with nat.enabled
                // true and no remove flag gives true; NAT off gives false.
                int serverVersion = Util.getMediaServerVersion(props);
                boolean mediaStopInactiveVideo = (isInternalServiceProviderId(serviceProviderId) && !call.isSIPTrunkCall() && serverVersion <= 852);
                if (!mediaStopInactiveVideo && Boolean.parseBoolean(props.getProperty("nat.enabled")))
                    mediaStopInactiveVideo = !Boolean.parseBoolean(props.getProperty("enable.nat.remove.video", Boolean.FALSE.toString()));
                props.setProperty("media.session.video.inactive.stop", String.valueOf(mediaStopInactiveVideo));
                // Auto mute applies to audio and video alike when the call has AutoMute set and
                // the local user is not its moderator.
                boolean isAutoMuted = isAutoMuted(cid);
                props.setProperty("media.session.audio.automute", String.valueOf(isAutoMuted));
                props.setProperty("media.session.video.automute", String.valueOf(isAutoMuted));
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "getProperties", t.toString(), t); //$NON-NLS-1$
        }
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.logp(Level.FINEST, CNAME, "getProperties", "props="+LoggingUtil.getPropertiesAsString(props));
        return props;
    }

    /**
     * Pauses each registered call whose id differs from callId, which is compared with the
     * conference-side id. A call is paused only when it is not already paused and is either an
     * internal A/V call or has a SIP leg. Keys are snapshotted first because callIds can change
     * while the loop runs; exceptions are logged at FINER.
     */
    @Override
    public void pauseOtherSoftphoneCalls(String callId) {
        try {
            Object[] keys = callIds.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                CallId cid = (CallId) callIds.get(keys[i]);
                if (cid == null) continue;
                if (!cid.getId().equals(callId)) {
                    Call call = getCall(cid);
                    boolean isPaused = (call != null) ? call.isPaused() : false;
                    boolean isInternalAVCall = isInternalAVCall(cid);
                    CallId proxiedCallId = getSIPSoftphoneServiceProvider().getCallId(cid.getConnectionId());
                    if (LOGGER.isLoggable(Level.FINE)) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("callId=").append(callId);
                        sb.append(" call=").append(call);
                        sb.append(" isPaused=").append(isPaused);
                        sb.append(" internalAV=").append(isInternalAVCall);
                        sb.append(" proxiedCallId=");
                        if (proxiedCallId != null) sb.append(proxiedCallId.getId());
                        else sb.append(proxiedCallId);
                        LOGGER.logp(Level.FINE, CNAME, "pauseOtherSofpthoneCalls", sb.toString());
                    }
                    if (!isPaused && (isInternalAVCall || proxiedCallId != null)) {
                        pauseCall(cid);
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.FINER, CNAME, "pauseOtherSofpthoneCalls", t.toString(), t); //$NON-NLS-1$
        }
    }

    /**
     * Passes a new login token to the SIP softphone provider for each internal configuration that
     * is a SIP configuration of this community, updating its registration. Values are copied into
     * a list before iterating, and the token itself is not logged, only whether it is present.
     */
    @Override
    public void handleTokenGenerated(String communityId, String loginToken) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "handleTokenGenerated", "communityId=" + communityId + " loginToken=" + (loginToken != null ? "<hidden>" : null));
        List configs = new ArrayList();
        configs.addAll(getInternalServiceConfigs().values());
        for (int i = 0; i < configs.size(); i++) {
            Properties config = (Properties) configs.get(i);
            if (isSIPConfig(communityId, config)) {
                if (config.getProperty("communityId").equals(communityId)) {
                    getSIPSoftphoneServiceProvider().updateRegistration(config, loginToken);
                }
            }
        }
    }

    /**
     * Writes a diagnostic dump: all service configurations with their community preferences, then
     * the registered calls, the stored call properties and the pending invitations, each separated
     * by a rule line. The arrays are snapshots of the maps. A failure on one call's details is
     * logged and the dump goes on; any other failure ends it and is logged at FINER.
     */
    @Override
    public void writeSummary(PrintWriter pw) {
        try {  
            pw.println("TCSPI Service Configurations:");
            pw.println("=============================================");
            List configs = new ArrayList();
            configs.addAll(getInternalServiceConfigs().values());
            configs.addAll(getExternalServiceConfigs().values());
            for (int i = 0; i < configs.size(); i++) {
                Properties config = (Properties) configs.get(i);
                String communityId = config.getProperty("communityId");
                String communityHost = CommunityUtil.getCommunityHost(communityId);
                String serviceId = config.getProperty("ServiceProviderId");
                pw.println("community=" + communityHost +
                        " communityId=" + communityId +
                        " serviceId=" + serviceId);
                pw.println(LoggingUtil.getPropertiesAsString(config));
                pw.println("Preferences:");
                pw.println("------------");
                pw.println(LoggingUtil.getPropertiesAsString(Preferences.getPreferences().getProperties(communityId)));
                pw.println("_____________________________________________");
            }
            pw.println();
            pw.println("TCSPI Calls:");
            pw.println("=============================================");
            CallId[] cids = (CallId[]) callIds.values().toArray(new CallId[callIds.size()]);
            for (int i = 0; i < cids.length; i++) {
                CallId cid = cids[i];
                pw.println("callId=" + cid.getId());
                pw.println("connectionId=" + cid.getConnectionId());
                try {
                    pw.println(LoggingUtil.getMapAsString(getCall(cid), false));
                } catch (TelephonyServiceException e) {
                    LOGGER.logp(Level.SEVERE, CNAME, "writeSummary", e.toString(), e);
                }
                pw.println("_____________________________________________");
            }
            pw.println();
            pw.println("TCSPI Call Properties:");
            pw.println("=============================================");
            Properties[] cfgs = (Properties[]) callProperties.values().toArray(new Properties[callProperties.size()]);
            for (int i = 0; i < cfgs.length; i++) {
                pw.println(LoggingUtil.getMapAsString(cfgs[i], false));
                pw.println("_____________________________________________");
            }
            pw.println();
            pw.println("TCSPI Call Invitations:");
            pw.println("=============================================");
            TelephonyInviteInfo[] invites = (TelephonyInviteInfo[]) callInvitations.values().toArray(new TelephonyInviteInfo[callInvitations.size()]);
            for (int i = 0; i < invites.length; i++) {
                pw.println(invites[i]);
                pw.println("_____________________________________________");
            }
            pw.println();
        } catch (Throwable t) {
            LOGGER.logp(Level.FINER, CNAME, "writeSummary", t.toString(), t); //$NON-NLS-1$
        }
    }

    /**
     * The video limits, device controllers, players, recording types and ports below are answered
     * directly by the SIP softphone provider, without involving the conference call.
     */
    @Override
    public int getMaximumVideoUsers() throws TelephonyServiceException {
        return getSIPSoftphoneServiceProvider().getMaximumVideoUsers();
    }
    
    @Override
    public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
        return getSIPSoftphoneServiceProvider().getVideoChatDeviceController();
    }

    /**
     * Looks up the SIP leg for the call's connection id and, when there is none, passes the
     * conference CallId itself to the SIP provider.
     */
    @Override
    public AudioVideoDeviceController getAudioVideoDeviceController( CallId callId) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        if(proxiedCallId == null)
            proxiedCallId = callId;
        return provider.getAudioVideoDeviceController(proxiedCallId);
    }

    @Override
    public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
        return getSIPSoftphoneServiceProvider().getVideoPlayer(callId);
    }

    @Override
    public List getVideoRecordingFileTypes() throws TelephonyServiceException {
        return getSIPSoftphoneServiceProvider().getVideoRecordingFileTypes();
    }

    /**
     * Audio mute goes through muteParticipant, which updates the conference and, for the local
     * user, the SIP leg.
     */
    @Override
    public void muteParticipantAudio(CallId callId, String usr) throws TelephonyServiceException {
        muteParticipant(callId, usr);
    }

    /**
     * Marks the local user's MutedVideo property as SelfMuted on the conference call, then mutes
     * video for usr on the SIP leg found through the connection id.
     */
    @Override
    public void muteParticipantVideo(CallId callId, String usr) throws TelephonyServiceException {
        Call call = getCall(callId);
        call.setParticipantProperty(call.getLocalUserId(), "com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.property.Muted.SelfMuted");

        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.muteParticipantVideo(proxiedCallId, usr);
    }

    @Override
    public void setVideoPort(String port) throws TelephonyServiceException {
        getSIPSoftphoneServiceProvider().setVideoPort(port);
    }

    /**
     * Local and remote video start on the SIP leg found through the conference call's connection
     * id, with no fallback when the lookup finds no leg.
     */
    @Override
    public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.startLocalVideo(proxiedCallId,canvas);
    }

    @Override
    public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.startRemoteVideo(proxiedCallId,canvas);
    }

    /**
     * Starts video for a valid call. An audio-only conference call is upgraded to audio plus
     * video, the conference is told the local user starts video, and the SIP leg starts rendering
     * into the two canvases. Unknown call ids do nothing.
     */
    @Override
    public void startVideo(CallId callId, Canvas local, Canvas remote) throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "startVideo", "callId=" + callId.getId());
            Call call = getCall(callId);
            if (call.getMediaFlag() == Call.MEDIA_FLAG_VALUE_AUDIO_ONLY) call.setMediaFlag(Call.MEDIA_FLAG_VALUE_AUDIO_VIDEO);
            call.mediaControl(call.getLocalUserId(), Call.MediaControlAction.START, Call.MediaType.VIDEO);
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.startVideo(proxiedCallId,local,remote);
            // If a moderator has silenced the local user's video, video is muted again right away,
            // so the silence stays in effect after starting.
            if ("com.ibm.telephony.conferencing.property.Muted.Silenced".equals(call.getParticipantProperty(call.getLocalUserId(), "com.ibm.telephony.conferencing.property.SilencedVideo")))
                muteParticipantVideo(callId, call.getLocalUserId());
        }
    }

    @Override
    public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.stopLocalVideo(proxiedCallId);
    }
    
    @Override
    public List<String> getAllowedVideoLayouts(CallId callId, boolean liveStreams)
            throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        return provider.getAllowedVideoLayouts(proxiedCallId, liveStreams);
    }

    @Override
    public void setVideoLayout(CallId callId, String currentVideoLayout) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.setVideoLayout(proxiedCallId,currentVideoLayout);     
    }

    @Override
    public void stopRemoteVideo(CallId callId) throws TelephonyServiceException {
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.stopRemoteVideo(proxiedCallId);
    }

    /**
     * Reverse of startVideo: an audio plus video conference call drops to audio only, the
     * conference is told video stops, and the SIP leg stops video. Unknown ids do nothing.
     */
    @Override
    public void stopVideo(CallId callId) throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "stopVideo", "callId=" + callId.getId());
            Call call = getCall(callId);
            if (call.getMediaFlag() == Call.MEDIA_FLAG_VALUE_AUDIO_VIDEO) call.setMediaFlag(Call.MEDIA_FLAG_VALUE_AUDIO_ONLY);
            call.mediaControl(call.getLocalUserId(), Call.MediaControlAction.STOP, Call.MediaType.VIDEO);
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.stopVideo(proxiedCallId);
        }
    }

    @Override
    public void unmuteParticipantAudio(CallId callId, String usr) throws TelephonyServiceException {
        unmuteParticipant(callId, usr);
    }

    /**
     * Marks the local user's MutedVideo as UnMuted on the conference call, then unmutes video for
     * usr on the SIP leg.
     */
    @Override
    public void unmuteParticipantVideo(CallId callId, String usr) throws TelephonyServiceException {
        Call call = getCall(callId);
        call.setParticipantProperty(call.getLocalUserId(), "com.ibm.telephony.conferencing.property.MutedVideo", "com.ibm.telephony.conferencing.property.Muted.UnMuted");

        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
        provider.unmuteParticipantVideo(proxiedCallId, usr);
    }

    @Override
    public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
        return getSIPSoftphoneServiceProvider().getVoiceChatDeviceController();
    }

    @Override
    public void setAudioPort(String port) throws TelephonyServiceException {
        getSIPSoftphoneServiceProvider().setAudioPort(port);
    }

    /**
     * Looks only in this provider's callIds map; a null id gives null rather than an exception.
     */
    @Override
    public CallId getCallId(String callId) throws TelephonyServiceException {
        return (callId != null) ? (CallId) callIds.get(callId) : null;
    }

    /**
     * Answers a capability for one registered call; an unknown call goes to ExceptionThrower with
     * InactiveCallException. DTMF, audio, video, sipUri, disconnectCall and addParticipant follow
     * this provider's rules. Any other capability is true when the base class supports it;
     * otherwise, for SIP-enabled calls, the SIP leg answers.
     */
    @Override
    public boolean isCapabilitySupported(String capabilityId, CallId callId) throws TelephonyServiceException {
        boolean rc = false;
        if (isValid(callId)) {
            // DTMF needs a SIP trunk call or a telephone call, and then the SIP leg itself must
            // support it.
            if ("dtmfDigits".equals(capabilityId) || "dtmfEvent".equals(capabilityId)) {
                rc = isSIPTrunkCall(callId) || callId.isTelephoneCall() ;
                if (rc) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    // callId is reused to hold the SIP leg id from here on.
                    callId = provider.getCallId(callId.getConnectionId());
                    rc = provider.isCapabilitySupported(capabilityId, callId);
                }
            } else if ("audio".equals(capabilityId)) {
                //TCSPI supports audio
                rc = isSIPEnabled(callId);
            } else if ("video".equals(capabilityId) || "videoDeviceControl".equals(capabilityId)) {
               // Internal A/V calls only need a video device controller; external ones also need
               // VideoConferenceEnabled in their configuration.
               if (isInternalAVCall(callId)) {
                   rc = getVideoChatDeviceController() != null; 
               } else {
                   Properties props = getConfig(callId);
                   rc = getVideoChatDeviceController() != null && Boolean.parseBoolean(props.getProperty("VideoConferenceEnabled", Boolean.FALSE.toString()));
               }
            } else if ("sipUri".equals(capabilityId)) {
                // A SIP URI can be used on SIP trunk calls and on SIP-enabled calls through an
                // external provider.
                rc = isSIPTrunkCall(callId) || (!isInternalAVCall(callId) && isSIPEnabled(callId));
            } else if ("disconnectCall".equals(capabilityId)) {
                rc = true;
            } else if ("addParticipant".equals(capabilityId)) {
                // Checks for room for one more participant. The limit comes from the configuration
                // by media flag, defaulting to the SIP provider's video user limit, and stays at
                // getMaximumUsers for other flags. Example: audio only with
                // MaximumAudioConferenceUsers=6 gives true at 5 participants and false at 6. Trunk
                // calls and calls without a configuration give false.
                Call call = getCall(callId);
                int myMaximumUsers = getMaximumUsers();
                Properties props = getConfig(callId);
                if (props != null && !isSIPTrunkCall(callId)) {
                    switch (call.getMediaFlag()) {
                    case Call.MEDIA_FLAG_VALUE_AUDIO_ONLY:
                        myMaximumUsers = Integer.parseInt(props.getProperty("MaximumAudioConferenceUsers", String.valueOf(getMaximumVideoUsers())));
                        break;
                    case Call.MEDIA_FLAG_VALUE_VIDEO_ONLY:
                    case Call.MEDIA_FLAG_VALUE_AUDIO_VIDEO:
                        myMaximumUsers = Integer.parseInt(props.getProperty("MaximumVideoConferenceUsers", String.valueOf(getMaximumVideoUsers())));
                        break;
                    }
                    rc = call.getParticipantCount() < myMaximumUsers;
                } else rc = false;
            } else if (TCSPIMfwSoftphoneServiceProvider.super.isCapabilitySupported(capabilityId, callId)) {
                rc = true;
            } else if (isSIPEnabled(callId)) {
                AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                callId = provider.getCallId(callId.getConnectionId());
                rc = provider.isCapabilitySupported(capabilityId, callId);
            }
        } else ExceptionThrower.throwServiceException(new InactiveCallException(Errors.inactive_call));
        return rc;
    }

    /**
     * Answers a capability without a call, across all configurations. Audio is true with any
     * internal configuration, otherwise when any external one has SIPConferenceEnabled. Video
     * needs a device controller plus, without internal configurations, VideoConferenceEnabled on
     * some external one; errors give false. sipUri follows the default community's SIP trunking
     * policy, then any SIP-enabled external configuration. disconnectCall is always true, and the
     * rest is the base class's answer.
     */
    @Override
    public boolean isCapabilitySupported(String capabilityId) {
        boolean rc = false;
        if ("audio".equals(capabilityId)) {
            if (getInternalServiceConfigs().size() <= 0) {
                List configs = new ArrayList();
                configs.addAll(getExternalServiceConfigs().values());
                for (int i = 0; i < configs.size() && !rc; i++)
                    rc = Boolean.parseBoolean(((Properties) configs.get(i)).getProperty("SIPConferenceEnabled", Boolean.FALSE.toString()));
            } else rc = true;
        } else if ("video".equals(capabilityId) || "videoDeviceControl".equals(capabilityId)) {
            try {
                if (getInternalServiceConfigs().size() <= 0) {
                    List configs = new ArrayList();
                    configs.addAll(getExternalServiceConfigs().values());
                    for (int i = 0; i < configs.size() && !rc; i++) {
                        Properties props = (Properties) configs.get(i);
                        rc = (getVideoChatDeviceController() != null) && Boolean.parseBoolean(props.getProperty("VideoConferenceEnabled", Boolean.FALSE.toString()));
                    }
                } else {
                    rc = getVideoChatDeviceController() != null;
                }
            } catch (Throwable t) {
                LOGGER.logp(Level.FINE, CNAME, "isCapabilitySupported", t.getMessage(), t);
            }
        } else if ("sipUri".equals(capabilityId)) {
            rc = isSIPTrunkingEnabled(CommunityUtil.getDefaultCommunityId());
            if (!rc) {
                List configs = new ArrayList();
                configs.addAll(getExternalServiceConfigs().values());
                for (int i = 0; i < configs.size() && !rc; i++)
                    rc = Boolean.parseBoolean(((Properties) configs.get(i)).getProperty("SIPConferenceEnabled", Boolean.FALSE.toString()));
            }
        } else if ("disconnectCall".equals(capabilityId)) {
            rc = true;
        } else rc = TCSPIMfwSoftphoneServiceProvider.super.isCapabilitySupported(capabilityId);
        return rc;
    }

    /**
     * Only logs the call before the base class broadcasts its capabilities.
     */
    @Override
    public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "broadcastSupportedCapabilities", "callId=" + (callId != null ? callId.getId() : null));
        super.broadcastSupportedCapabilities(callId);
    }

    /**
     * Starts from the conference call's own capability set and, for SIP-enabled calls with a leg,
     * adds the SIP leg's set. Each capability in dcmp is then decided by the per-call
     * isCapabilitySupported and added or removed, so for these seven this provider's answer wins
     * over both sets.
     */
    @Override
    public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
        Set rc = null;
        String[] dcmp = {"dtmfDigits", "dtmfEvent",
                         "audio", "video", "videoDeviceControl",
                         "sipUri", "disconnectCall"};
        if (isValid(callId)) {
            rc = getCall(callId).getSupportedCapabilities();
            if (isSIPEnabled(callId)) {
                AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                if (proxiedCallId != null) rc.addAll(provider.getSupportedCapabilities(proxiedCallId));
            }
            for (int i = 0; i < dcmp.length; i++) {
                String capabilityId = dcmp[i];
                if (isCapabilitySupported(capabilityId, callId)) rc.add(capabilityId);
                else rc.remove(capabilityId);
            }
        } else ExceptionThrower.throwServiceException(new InactiveCallException(Errors.inactive_call));
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "getSupportedCapabilities", "callId=" + callId.getId() + " capabilities=" + rc);
        return rc;
    }

    /**
     * Adds participants to a valid call after checking each address against its community's
     * configuration. A service error is dispatched instead of adding only when the call is
     * SIP-enabled and an address is refused; otherwise the base class adds them all. Only external
     * providers refuse addresses, in checkAddress.
     */
    @Override
    public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException {
      String cId = callId.getId();
      if (isValid(cId)) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "addParticipants", 
                    "callId=" + cId +
                    " addresses=" + addresses);
        }
        boolean isSIPEnabled = isSIPEnabled(callId);
        String serviceProviderId = getServiceProviderId(callId);
        String errorText = checkAddresses(addresses, serviceProviderId);
        if (isSIPEnabled && (!isSIPEnabled || errorText != null))
            sendServiceErrorEvent(errorText, errorText, errorText);
        else super.addParticipants(callId, addresses);
        }
    }
    
    /**
     * Removes a participant from a valid call through the base class, logging its errors. When the
     * participant is the local user, the call's entries are dropped even if that removal failed,
     * and the SIP leg is left; failures there are logged at FINE.
     */
    @Override
    public void removeParticipant(CallId callId, String addressUri) throws TelephonyServiceException {
        String cId = callId.getId();
        if (isValid(cId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "removeParticipant",
                        "callId=" + callId.getId() +
                        " participantId=" + addressUri);

            try {
                super.removeParticipant(callId, addressUri);
            } catch (Throwable e) {
                LOGGER.logp(Level.SEVERE, CNAME, "removeParticipant", e.getMessage(), e);
            } finally {
                if (addressUri.equals(getLocalUserId())) {
                    callIds.remove(cId);
                    callProperties.remove(cId);
                }
            }
            try {
                if (addressUri.equals(getLocalUserId())) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                    provider.leaveCall(proxiedCallId);
                }
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "removeParticipant", e.getMessage(), e);
            } finally {
                if (addressUri.equals(getLocalUserId())) callProperties.remove(cId);
            }
        }
    }

    /**
     * Disconnecting means the local user leaving through removeParticipant, which also drops the
     * call's entries and leaves the SIP leg.
     */
    @Override
    public void disconnectCall(CallId callId) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "disconnectCall",
                    "callId=" + callId);
        }
        removeParticipant(callId, getLocalUserId());
    }

    /**
     * Registers the CallId the base class returns under the given id, which makes it valid for the
     * methods here.
     */
    @Override
    public CallId acceptIncomingCall(String callId) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "acceptIncomingCall", "callId=" + callId);
        CallId rc = super.acceptIncomingCall(callId);
        callIds.put(callId, rc);
        return rc;
    }

    /**
     * Merges config options into the options' properties before the base class connects; the call
     * is registered only after the connect returns without throwing.
     */
    @Override
    public void connectCall(CallId callId, CallOptions options) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "connectCall",
                "callId=" + callId +
                " options=" + options);
        Properties props = options.getProperties();
        if (props != null) addConfigOptions(props, false);
        super.connectCall(callId, options);
        callIds.put(callId.getId(), callId);
    }

    /**
     * Same as connectCall but for an incoming id: options are enriched, the base class connects,
     * and the returned CallId is registered under callId.
     */
    @Override
    public CallId connectIncomingCall(String callId, CallOptions options) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "connectIncomingCall",
                    "callId=" + callId + 
                    " options="+ options);
        Properties props = options.getProperties();
        addConfigOptions(props, false);
        CallId rc = super.connectIncomingCall(callId, options);
        callIds.put(callId, rc);
        return rc;
    }

    /**
     * Ends a valid call. The base class ends the conference, the entries are dropped in finally
     * even when that fails, and then the SIP leg is ended, with its errors logged at FINE. Because
     * isValid runs first, a second call for the same id does nothing unless the base class still
     * knows it.
     */
    @Override
    public void endCall(CallId callId) throws TelephonyServiceException {
        String cId = callId.getId();
        if (isValid(cId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "endCall", "callId=" + callId.getId());
            try {
                super.endCall(callId);
            } catch (Throwable e) {
                LOGGER.logp(Level.SEVERE, CNAME, "endCall", e.getMessage(), e);
            } finally {
                callIds.remove(cId);
                callProperties.remove(cId);
            }
            try {
                AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                provider.endCall(proxiedCallId);
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "endCall", e.getMessage(), e);
            }
        }
    }

    /**
     * Same sequence as endCall, but the conference call and the SIP leg are left rather than
     * ended.
     */
    @Override
    public void leaveCall(CallId callId) throws TelephonyServiceException {
        String cId = callId.getId();
        if (isValid(cId)) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "leaveCall", "callId=" + callId.getId());
            try {
                super.leaveCall(callId);
            } catch (Throwable e) {
                LOGGER.logp(Level.SEVERE, CNAME, "leaveCall", e.getMessage(), e);
            } finally {
                callIds.remove(cId);
                callProperties.remove(cId);
            }
            try {
                AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                provider.leaveCall(proxiedCallId);
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "leaveCall", e.getMessage(), e);
            }
        }
    }

    /**
     * Starts an outgoing call; options must carry properties. Config options and a fresh
     * encryption key are merged in, the base class starts the call, and the new call is
     * registered. Its properties are stored under the lock with notifyAll so that a handleAlerting
     * waiting for this place wakes. callIds is filled first because the woken alert reads it. SIP
     * trunk calls also get a PassCodeListener.
     */
    @Override
    public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
        Properties props = options.getProperties();
        if (LOGGER.isLoggable(Level.FINE)) {
            Properties config = getConfig(props);
            LOGGER.logp(Level.FINE, CNAME, "startCall",
                "props="+props +
                " config=" + LoggingUtil.getPropertiesAsString(config) +
                " initialAddresses=" + addresses +
                " options=" + options +
                " callIds="+callIds);
        }
        addConfigOptions(props,true);
        CallId rc = super.startCall(addresses, options);
        callIds.put(rc.getId(), rc);
        synchronized (callProperties) {
            callProperties.put(rc.getId(), props);
            callProperties.notifyAll();
        }
        if (isSIPTrunkCall(rc)) addListener(new PassCodeListener(rc.getId(), options));
        return rc;
    }

    /**
     * Mutes in the conference first; the SIP leg is muted only when usr is the local user id of a
     * configured community.
     */
    @Override
    public void muteParticipant(CallId callId, String usr) throws TelephonyServiceException {
        TCSPIMfwSoftphoneServiceProvider.super.muteParticipant(callId, usr);
        if (isLocalParticipant(usr)) {
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.muteParticipant(proxiedCallId, usr);
        }
    }

    /**
     * Unmutes in the conference first; the SIP leg is unmuted only for a local user.
     */
    @Override
    public void unmuteParticipant(CallId callId, String usr) throws TelephonyServiceException {
        TCSPIMfwSoftphoneServiceProvider.super.unmuteParticipant(callId, usr);
        if (isLocalParticipant(usr)) {
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.unmuteParticipant(proxiedCallId, usr);
        }
    }

    /**
     * Recording runs on the SIP leg; a call with no leg for its connection id raises
     * InvalidParameterException.
     */
    @Override
    public void startRecording(CallId callId, CallRecordingOptions options) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "startRecording", "callId=" + callId.getId() + " options=" + options);
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId cid = provider.getCallId(callId.getConnectionId());
        if (cid != null) {
            provider.startRecording(cid, options);
        } else throw new InvalidParameterException(Errors.invalid_parameter);
    }

    /**
     * Stops recording on the SIP leg, raising the same InvalidParameterException when no leg
     * exists.
     */
    @Override
    public void stopRecording(CallId callId) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "stopRecording", "callId=" + callId.getId());
        AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
        CallId cid = provider.getCallId(callId.getConnectionId());
        if (cid != null) provider.stopRecording(cid);
        else throw new InvalidParameterException(Errors.invalid_parameter);
    }

    /**
     * Available when the base class says so, or otherwise when at least one internal configuration
     * exists and the SIP softphone service is up.
     */
    @Override
    public boolean isServiceAvailable() {
        boolean rc = TCSPIMfwSoftphoneServiceProvider.super.isServiceAvailable();
        if (!rc) {
            rc = getInternalServiceConfigs().size() > 0 && getSIPSoftphoneServiceProvider().isServiceAvailable();
        }
        return rc;
    }    

    /**
     * Only logs the community before the base class requests its provider properties.
     */
    @Override
    public void requestProviderProperties(String communityId) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "requestProviderProperties", "communityId=" + communityId);
        super.requestProviderProperties(communityId);
    }

    /**
     * Handles three commands whose options must be an array and passes any other command to the
     * base class. resolveEndpointAddress returns, for a computer endpoint, the matching
     * configuration's SIP user name when it differs from the endpoint's own address, else null.
     * resolveCallServiceProviderProperties takes {serviceProviderId, communityId} and returns that
     * configuration. resolveCallServiceProviderCapability takes {serviceProviderId, communityId,
     * capabilityId} and returns a Boolean only when the configuration exists. Wrong array lengths
     * give null.
     */
    @Override
    public Object executeCommand(String commandId, Object options, CallId callId, String addressUri) throws TelephonyServiceException {
        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append("commandId=").append(commandId);
            sb.append(" options=");
            if (options != null && options instanceof Object[]) sb.append(Arrays.toString((Object[])options));
            else sb.append(options);
            sb.append(" callId=");
            if (callId != null) sb.append(callId.getId());
            sb.append(" participantId=").append(addressUri);
            LOGGER.logp(Level.FINE, CNAME, "executeCommand", sb.toString());
        }
        Object rc = null;
        if (commandId != null && commandId.equals("resolveEndpointAddress") && options != null
                && options.getClass().isArray()) {
            EndpointDescriptor d = null;
            Properties props = null;
            Object[] data = (Object[]) options;
            // When the array holds several descriptors or options, the last of each kind wins;
            // CallOptions are turned into their configuration.
            for (int i = 0; i < data.length; i++) {
                Object o = data[i];
                if (o instanceof EndpointDescriptor) d = (EndpointDescriptor) o;
                else if (o instanceof CallOptions) props = getConfig(((CallOptions) o).getProperties());
            }
            // Without CallOptions, the configuration of the given call is used.
            if (props == null && callId != null) props = getConfig(callId);
            if (d != null && d.isComputer() && props != null) {
                // A configuration without sip.user.name is swapped for the internal one under the
                // same key when present; processAVStateChange writes sip.user.name into internal
                // configurations.
                if (!props.containsKey("sip.user.name")) {
                    String key = getServiceKey(getCommunityId(props), props.getProperty("ServiceProviderId", ""));
                    props = getInternalServiceConfigs().containsKey(key) ? (Properties) getInternalServiceConfigs().get(key) : props;
                }
                String uri = props.getProperty("sip.user.name");
                // Example: a descriptor with address A and a configuration user name B returns B;
                // a user name equal to A returns null.
                if (uri != null && !uri.equals(d.getAddressUri())) rc = uri;
            }
        } else if (commandId != null && commandId.equals("resolveCallServiceProviderProperties") && (options != null) && options.getClass().isArray()) {
            Object[] data = (Object[]) options;
            if (data.length == 2) rc = getConfig(data[0].toString(), data[1].toString());
        } else if (commandId != null && commandId.equals("resolveCallServiceProviderCapability") && (options != null) && options.getClass().isArray()) {
            Object[] data = (Object[]) options;
            if (data.length == 3) {
                String serviceProviderId = data[0].toString();
                String communityId = data[1].toString();
                String capabilityId = data[2].toString();
                // The Boolean comes from the call-independent isCapabilitySupported; the
                // identifiers only decide whether a configuration exists.
                if (getConfig(serviceProviderId, communityId) != null) rc = Boolean.valueOf(isCapabilitySupported(capabilityId));
            }
        } else {
            rc = super.executeCommand(commandId, options, callId, addressUri);
        }
        return rc;
    }

    /**
     * Pause the call.
     * @param callId
     * @throws TelephonyServiceException
     */
    @Override
    public void pauseCall(CallId callId) throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "pauseCall", "callId=" + callId.getId());
            // Pauses the conference call and the SIP leg in separate try blocks, so an error on
            // one side is logged and the other is still attempted. The leg is touched only for
            // SIP-enabled calls, and unknown ids do nothing.
            try {
                super.pauseCall(callId);
            } catch (Throwable e) {
                LOGGER.logp(Level.SEVERE, CNAME, "pauseCall", e.getMessage(), e);
            }
            try {
                if (isSIPEnabled(callId)) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                    provider.pauseCall(proxiedCallId);
                }
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "pauseCall", e.getMessage(), e);
            }
        }
    }
    
    /**
     * Resume the call.
     * @param callId
     * @throws TelephonyServiceException
     */
    @Override
    public void resumeCall(CallId callId) throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "resumeCall", "callId=" + callId.getId());
            // As in pauseCall, resumes the conference call and then the SIP leg of a SIP-enabled
            // call, each with its own error logging.
            try {
                super.resumeCall(callId);
            } catch (Throwable e) {
                LOGGER.logp(Level.SEVERE, CNAME, "resumeCall", e.getMessage(), e);
            }
            try {
                if (isSIPEnabled(callId)) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
                    provider.resumeCall(proxiedCallId);
                }
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "resumeCall", e.getMessage(), e);
            }
        }
    }

    /**
     * Sends digits only to the SIP leg of a valid, SIP-enabled call; errors are logged at FINE and
     * not passed to the caller.
     */
    @Override
    public void sendDtmfDigits(CallId callId, String digits)
            throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "sendDtmfDigits",
                        "callId=" + callId.getId());
            try {
                if (isSIPEnabled(callId)) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    CallId proxiedCallId = provider.getCallId(callId
                            .getConnectionId());
                    provider.sendDtmfDigits(proxiedCallId, digits);
                }
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "sendDtmfDigits", e.getMessage(),
                        e);
            }
        }
    }

    /**
     * DTMF events take the same path as digits: valid, SIP-enabled calls only, with errors logged
     * rather than thrown.
     */
    @Override
    public void sendDtmfEvent(CallId callId, int event)
            throws TelephonyServiceException {
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "sendDtmfEvent",
                        "callId=" + callId.getId());
            try {
                if (isSIPEnabled(callId)) {
                    AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                    CallId proxiedCallId = provider.getCallId(callId
                            .getConnectionId());
                    provider.sendDtmfEvent(proxiedCallId, event);
                }
            } catch (Throwable e) {
                LOGGER.logp(Level.FINE, CNAME, "sendDtmfEvent", e.getMessage(),
                        e);
            }
        }
    }
 
    /**
     * Logs, then lets the base class reject the incoming call.
     */
    @Override
    public void rejectIncomingCall(String callId) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "rejectIncomingCall", "callId=" + callId);
        TCSPIMfwSoftphoneServiceProvider.super.rejectIncomingCall(callId);
    }

    /**
     * Conference invitations arriving as CallInvite are always refused right away. The decline is
     * logged as a warning naming the local person and, at FINE, with the invitation's details.
     */
    public void conferenceCallIncoming(CallInvite cinv) {
        // reject the invitation
        cinv.reject();
        // WARNING: declined the invitation
        String contactAddress = PeopleUtil.getLocalPerson(cinv.getCommunityId()).toString();
        LOGGER.logp(Level.WARNING, CNAME, "conferenceCallIncoming", NLS.bind(Messages.declined_the_invitation, contactAddress));
        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append("rejecting conference call");
            sb.append(" placeId=").append(cinv.getPlaceId());
            sb.append(" communityId=").append(cinv.getCommunityId());
            sb.append(" owner=").append(cinv.getCallOwner());
            sb.append(" inviter=").append(cinv.getInviter());
            sb.append(" invitation message=").append(cinv.getInvitationMessage());
            sb.append(" localPerson=").append(contactAddress);
            LOGGER.logp(Level.FINE, CNAME, "conferenceCallIncoming", sb.toString());
        }
    }

    /**
     * Passes an invitation to the base class only when it has no service provider id and a message
     * not starting with STI_PREFIX, or has the internal provider id, or a provider with an
     * external configuration under the community's key; otherwise null is returned and nothing is
     * stored. An accepted invite stores the call properties for the place and wakes
     * handleAlerting. Any other status drops a registered CallId for the place and sends the
     * invitation response.
     */
    @Override
    public TelephonyInvite telephonyInviteIncoming(String communityId,
            String contactId, String callerName, String placeId, String message,
            int numInvitees, String productRelease, int mediaFlag,
            String meetingRoomId, String serviceProviderId,
            String moderatorId, String encryptionKey) {
        TelephonyInvite telInvite = null;
        String key = getServiceKey(communityId, serviceProviderId);
        // Example: a null provider id with the message 'hello' is passed on; a null provider id
        // with a message starting with STI_PREFIX is not, and neither is an unknown external
        // provider id.
        if ((serviceProviderId == null && !isSutMessage(message)) ||
            (serviceProviderId != null && (isInternalServiceProviderId(serviceProviderId) || getExternalServiceConfigs().containsKey(key)))) {
            telInvite = super.telephonyInviteIncoming(communityId, contactId, callerName, placeId, message, numInvitees, productRelease, mediaFlag, meetingRoomId, serviceProviderId, moderatorId, encryptionKey);
        }

        if (telInvite != null && telInvite.getStatus() == TelephonyInvite.INVITE_ACCEPTED) {
            Properties props = getCallProperties(communityId, contactId, callerName, placeId, message, numInvitees, productRelease, mediaFlag, meetingRoomId, serviceProviderId, moderatorId, encryptionKey);
            synchronized (callProperties) {
                callProperties.put(placeId, props);
                callProperties.notifyAll();
            }
        } else if (telInvite != null) {
            try {
                CallId cid = getCallId(placeId);
                if (cid != null) callIds.remove(cid.getId());
            } catch (TelephonyServiceException ignore) {
                LOGGER.logp(Level.FINEST, CNAME, "telephonyInviteIncoming", ignore.getMessage(), ignore);
            }
            // Turns the status into a sipfrag reply to the invitation stored by handleMessage, if
            // one is still pending.
            sendTelephonyInvitationResponse(placeId, telInvite.getStatus());
        }
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "telephonyInviteIncoming",
                "communityId=" + communityId +
                " contactId=" + contactId +
                " callerName=" + callerName +
                " placeId=" + placeId +
                " message=" + message +
                " numInvitees=" + numInvitees +
                " productRelease=" + productRelease +
                " mediaFlag=" + mediaFlag +
                " meetingRoomId=" + meetingRoomId +
                " serviceProviderId=" + serviceProviderId +
                " moderatorId=" + moderatorId +
                " encryptionKey=" + (encryptionKey != null ? "<hidden>" : null) +
                " telephonyInvite=" + telInvite +
                " callIds=" + callIds);
        return telInvite;
    }

    /**
     * Logs the event, always hands it to the base class, and then follows up on events whose call
     * id is registered here. Terminations, and service errors of any severity except info,
     * schedule a cleanup check. Other events are mirrored onto the SIP leg: layout changes,
     * property changes, moderator mute and unmute as Silenced or SilencedVideo values, a remote
     * participant leaving, which also schedules cleanup, and callReady, which replays all
     * participant properties.
     */
    @Override
    protected void dispatchEvent(CallEvent evt) {
        String callId = evt.getCallId();
        String eventType = evt.getEventType();
        String participantId = evt.getParticipantId();
        boolean dispatch = true;
        if (LOGGER.isLoggable(Level.FINE)) {
            boolean loggable = true;
            // Talking start and end events are logged only when FINEST is enabled; all other
            // events are logged at FINE.
            if ("participantBeginTalking".equals(eventType) ||
                    "participantEndTalking".equals(eventType)) {
                loggable = LOGGER.isLoggable(Level.FINEST);
            }
            if (loggable) {
                StringBuffer sb = new StringBuffer();
                sb.append("callId=").append(callId);
                sb.append(" eventType=").append(eventType);
                try {
                    if (evt instanceof ServiceEvent) {
                        ServiceEvent serviceEvent = (ServiceEvent) evt;
                        sb.append(" providerId=");
                        sb.append(serviceEvent.getProviderId());
                        sb.append(" serviceType=").append(serviceEvent.getServiceType());
                        sb.append(" communityHost=").append(CommunityUtil.getCommunityHost(serviceEvent.getCommunityId()));
                        sb.append(" communityId=").append(serviceEvent.getCommunityId());
                    } else if (evt instanceof ProviderPropertiesEvent) {
                        Properties props = ((ProviderPropertiesEvent) evt).getProperties();
                        sb.append(" providerId=");
                        sb.append(props.getProperty("ServiceProviderId"));
                        sb.append(" props=").append(LoggingUtil.getPropertiesAsString(props));
                    } else {
                        sb.append(" participantId=").append(participantId);
                        CallId cid = getCallId(callId);
                        if (cid != null) {
                            sb.append(" providerId=");
                            sb.append(getServiceProviderId(cid));
                        }
                    }
                } catch (Throwable ignore) {
                    LOGGER.logp(Level.FINEST, CNAME, "dispatchEvent", ignore.getMessage(), ignore);
                }
                sb.append(" reason=").append(evt.getReason());
                sb.append(" details=").append(evt.getDetails());
                sb.append(" providerData=").append((Object) evt.getProviderData());
                LOGGER.logp(Level.FINE, CNAME, "dispatchEvent", sb.toString());
            }
        }
        if (dispatch) {
            super.dispatchEvent(evt);
        }
        try {
            CallId cid = getCallId(callId);
            // Events whose id is not in callIds, including those with a null call id, get no
            // follow-up.
            if (cid == null) { }
            else if ("callTerminated".equals(eventType) ||
                    (evt instanceof ServiceErrorEvent && !((ServiceErrorEvent)evt).getSeverity().equals("info"))) {
                cleanupCall(cid);
            } else {
                AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
                CallId proxiedCallId = provider.getCallId(cid.getConnectionId());
                if ("providerVideoLayoutChange".equals(eventType)) {
                    provider.setVideoLayout(proxiedCallId, ((VideoEvent) evt).getVideoLayouts().toArray());
                } else if ("participantPropertyChange".equals(eventType)) {
                    proxyParticipantProperty(cid, proxiedCallId, participantId, ((PropertyChangeEvent)evt).getPropertyName(), (String)((PropertyChangeEvent)evt).getPropertyValue());
                } else if ("participantMutedByModerator".equals(eventType)) {
                    proxyParticipantProperty(cid, proxiedCallId, participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
                } else if ("participantVideoMutedByModerator".equals(eventType)) {
                    proxyParticipantProperty(cid, proxiedCallId, participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced");
                } else if ("participantUnmutedByModerator".equals(eventType)) {
                    proxyParticipantProperty(cid, proxiedCallId, participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
                } else if ("participantVideoUnmutedByModerator".equals(eventType)) {
                    proxyParticipantProperty(cid, proxiedCallId, participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
                } else if ("participantDisconnected".equals(eventType)) {
                    // A leg must exist and the disconnected participant must not be local;
                    // shouldEndCall then decides whether the call ends.
                    if (proxiedCallId != null && !isLocalParticipant(participantId)) cleanupCall(cid);
                } else if ("callReady".equals(eventType)) {
                    proxyProperties(cid);
                }
            }
        } catch (Throwable ignore) {
            LOGGER.logp(Level.FINEST, CNAME, "dispatchEvent", ignore.getMessage(), ignore);
        }
    }
    
    /**
     * For a key with an internal configuration, that configuration's TelephoneConferenceEnabled
     * and ComputerEndpointAddressUri overwrite differing incoming values, keeping the state set
     * locally. For the internal provider id, sip.register.remove.bindings is set true when the
     * media server version is 852 or lower. The adjusted props then go to the base class.
     */
    @Override
    public void setProviderProperties(String communityId, String serviceProviderId, Properties props) {
        String key = getServiceKey(communityId, serviceProviderId);
        Properties config = (Properties) getInternalServiceConfigs().get(key);
        if (config != null) {
            if (LOGGER.isLoggable(Level.FINE)) {
                StringBuffer sb = new StringBuffer();
                sb.append("communityId=").append(communityId);
                sb.append(" serviceProviderId=").append(serviceProviderId);
                sb.append(" providerProperties=").append(LoggingUtil.getPropertiesAsString(props));
                sb.append(" props=").append(LoggingUtil.getPropertiesAsString(config));
                LOGGER.logp(Level.FINE, CNAME, "setProviderProperties", sb.toString());
            }
            String[] names = {"TelephoneConferenceEnabled", "ComputerEndpointAddressUri"};
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String internalValue = props.getProperty(name);
                String value = config.getProperty(name);
                if (value != null && !value.equals(internalValue)) props.setProperty(name, value);
            }
        }
        
        if (isInternalServiceProviderId(serviceProviderId)) {
            int serverVersion = Util.getMediaServerVersion(props);
            props.setProperty("sip.register.remove.bindings", String.valueOf(serverVersion <= 852));
        }
        super.setProviderProperties(communityId, serviceProviderId, props);
    }

    /**
     * When a community becomes unavailable, each registered call of that community that is not a
     * SIP conference is left if its community is logged out. The key snapshot lets leaveCall
     * remove entries while the loop runs. The base class is told afterwards.
     */
    @Override
    protected void markServiceAvailability(String communityId, boolean available) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "markServiceAvailability", "communityId=" + communityId + " available=" + available);
        }
        
        if (!available) {
            Object[] keys = callIds.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                CallId cid = (CallId) callIds.get(keys[i]);
                try {
                    if (cid != null) {
                        Call call = getCall(cid);
                        if (call != null && isCommunityLoggedOut(call.getCommunityId())) {
                            if (!call.isSIPConference() && communityId.equals(call.getCommunityId()))
                                leaveCall(cid);
                        }
                    }
                } catch (TelephonyServiceException e) {
                    LOGGER.logp(Level.FINE, CNAME, "markServiceAvailability", e.getMessage(), e);
                }
            }
        }
        TCSPIMfwSoftphoneServiceProvider.super.markServiceAvailability(communityId, available);
    }
    
    /**
     * Runs the base handling first, then passes only the given configuration through the A/V and
     * SIP trunking state changes.
     */
    @Override
    protected void markServiceAvailability(String communityId, boolean available, Properties props) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "markServiceAvailability", "communityId=" + communityId +
                " serviceProviderId=" + props.getProperty("ServiceProviderId", "") + " serviceConfig=" + LoggingUtil.getPropertiesAsString(props) + " available=" + available);
        super.markServiceAvailability(communityId, available, props);
        processServiceStateChange(Arrays.asList(new Properties[] { props }), available, communityId);
    }
    
    /**
     * Runs the base handling first. On loss of SIP service, the community's SIP conference calls
     * are left; then all internal configurations of the community are re-evaluated.
     */
    @Override
    protected void markSipServiceAvailability(String communityId, boolean available) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "markSipServiceAvailability",
                    "communityId=" + communityId + " available=" + available);
        }
        super.markSipServiceAvailability(communityId, available);
        if (!available) {
            Object[] keys = callIds.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                CallId cid = (CallId) callIds.get(keys[i]);
                try {
                    if (cid != null) {
                        Call call = getCall(cid);
                        if (call != null && call.isSIPConference() && communityId.equals(call.getCommunityId()))
                            leaveCall(cid);
                    }
                } catch (TelephonyServiceException e) {
                    LOGGER.logp(Level.FINE, CNAME, "markSipServiceAvailability", e.toString(), e);
                }
            }
        }
        processServiceStateChange(null, available, communityId);
    }

    /**
     * Reacts to the A/V policy and the SIP trunking policy after the base class has seen the
     * change. A Boolean, or an Integer above 0, means enabled; other types are ignored. For
     * example, Integer 0 unregisters and Integer 1 registers. Each internal configuration of the
     * community is then switched with processAVStateChange or processSIPTrunkingStateChange;
     * errors are logged at FINE.
     */
    @Override
    protected void handlePolicyChanged(String communityId, Object policyId, Object policyValue) {
        if (LOGGER.isLoggable(Level.FINE)) {
            String host = CommunityUtil.getCommunityHost(communityId);
            LOGGER.logp(Level.FINE, CNAME, "handlePolicyChanged",
                        "communityHost=" + host +
                        " communityId=" + communityId +
                        " policyKey=" + policyId +
                        " policyValue=" + policyValue);
        }
        super.handlePolicyChanged(communityId, policyId, policyValue);
        try {
            if ("av.avCapAvailableThroughSMS".equals(policyId) ||
                "av.allowSIPTrunking".equals(policyId)) {
                if (policyValue != null && (policyValue instanceof Boolean || policyValue instanceof Integer)) {
                    boolean doIt = (policyValue instanceof Boolean) ? ((Boolean) policyValue).booleanValue()
                                  : ((Integer) policyValue).intValue() > 0;
                    // When Preferences.isForceAVPolicies and Preferences.isSmartCloud both hold
                    // for the community, the A/V policy is overwritten with the integer 2 and
                    // treated as enabled, whatever value arrived.
                    if ("av.avCapAvailableThroughSMS".equals(policyId)) {
                        if (Preferences.isForceAVPolicies() && Preferences.isSmartCloud(communityId)) {
                            MediaPolicyResolver resolver = MediaPolicyResolver.getInstance();
                            resolver.setMediaPolicy(communityId, (String)policyId, new Integer(2), Policy.ATTR_TYPE_INT);
                            doIt = true;
                        }
                    }
                    List configs = new ArrayList();
                    configs.addAll(getInternalServiceConfigs().values());
                    for (int i = 0; i < configs.size(); i++) {
                        Properties config = (Properties) configs.get(i);
                        if (config.get("communityId").equals(communityId)) {
                            if ("av.avCapAvailableThroughSMS".equals(policyId)) {
                                processAVStateChange(doIt, communityId, config);
                            } else if ("av.allowSIPTrunking".equals(policyId)) {
                                processSIPTrunkingStateChange(doIt, communityId, config);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOGGER.logp(Level.FINE, CNAME, "handlePolicyChanged", e.toString(), e);
        }
    }

    /**
     * Re-applies A/V and SIP trunking state for one community's configurations, taking all
     * internal configurations when configs is null. Disabling always applies; enabling applies
     * each part only when its policy allows it. Example: available true with A/V allowed but
     * trunking not allowed registers A/V and leaves trunking alone.
     */
    private void processServiceStateChange(List<Properties> configs, boolean available, String communityId) {
        if (configs == null) {
            configs = new ArrayList();
            configs.addAll(getInternalServiceConfigs().values());
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            String host = CommunityUtil.getCommunityHost(communityId);
            LOGGER.logp(Level.FINE, CNAME, "processServiceStateChange",
                    "enabled=" + available +
                    " communityHost=" + host +
                    " communityId=" + communityId +
                    " configs.size=" + configs.size());
        }
        for (int i = 0; i < configs.size(); i++) {
            Properties config = (Properties) configs.get(i);
            if (config.get("communityId").equals(communityId)) {
                if ((available && isAVEnabled(communityId)) || ! available)
                    processAVStateChange(available, communityId, config);
                if ((available && isSIPTrunkingEnabled(communityId)) || ! available)
                    processSIPTrunkingStateChange(available, communityId, config);
            }
        }
    }

    /**
     * Switches computer A/V for one SIP configuration of the community; other configurations are
     * skipped. After the proxy address is recorded, the shared configuration is updated in place
     * with the community's computer address as sip.user.name and with community.id. Enabling
     * registers with the SIP provider and starts provisioning. Disabling unregisters and removes
     * the provisioned user, the preferred room and the community from vmManager.
     */
    private void processAVStateChange(boolean enabled, String communityId, Properties config) {
        if (LOGGER.isLoggable(Level.FINE)) {
            String host = CommunityUtil.getCommunityHost(communityId);
            LOGGER.logp(Level.FINE, CNAME, "processAVStateChange",
                    "enabled=" + enabled + 
                    " communityHost=" + host +
                    " communityId=" + communityId +
                    " config=" + LoggingUtil.getPropertiesAsString(config));
        }
        try {
            if (isSIPConfig(communityId, config)) {
                TelephonyCoreUtil.addProxyAddress(communityId, config.getProperty("sip.proxy.address", ""));
                config.setProperty("sip.user.name", TelephonyCoreUtil.createComputerAddressUri(communityId));
                config.setProperty("community.id", communityId);

                if(enabled){
                    getSIPSoftphoneServiceProvider().register(config);
                    startProvisioning(communityId, config);
                }
                else{
                    getSIPSoftphoneServiceProvider().unregister(config);
                    vmManager.removeProvisionedUser(communityId);
                    String commHostname =  vmManager.getCommunityHostName(communityId);
                    vmManager.removePreferredVMRoom(commHostname);
                    vmManager.removeVMGRCommunity(communityId);}
            }
        } catch(Throwable t) {
            // On failure, the disable cleanup is repeated. When enabling, a service error is
            // dispatched: its error id and details use the generic text without details, and its
            // reason carries the exception message; a TelephonyRuntimeException's plain message is
            // used for all three.
            LOGGER.logp(Level.SEVERE, CNAME, "processAVStateChange", NLS.bind(LogMessages.warn_problem_softphone_configuration, t.toString()), t);
            if(!enabled){
                getSIPSoftphoneServiceProvider().unregister(config);
                vmManager.removeProvisionedUser(communityId);
                String commHostname =  vmManager.getCommunityHostName(communityId);
                vmManager.removePreferredVMRoom(commHostname);
                vmManager.removeVMGRCommunity(communityId);}
            if (enabled) {
                String details = t.getMessage() != null && !t.getMessage().equals("") ? t.getMessage() : t.toString();
                String errorText = t instanceof TelephonyRuntimeException ? t.getMessage() : NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_initialize_softphone, new Object[] { Messages.computer_audio_video, Messages.audio_video, Messages.audio_video, "" });
                sendServiceErrorEvent(errorText, errorText, t instanceof TelephonyRuntimeException ? t.getMessage() : NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_initialize_softphone, new Object[] { Messages.computer_audio_video, Messages.audio_video, Messages.audio_video, details }));
            }
        }
    }
    
    /**
     * Switches SIP trunking for one configuration. For the internal provider with A/V enabled,
     * enabling needs sip.proxy.address and then sets TelephoneConferenceEnabled, registers the
     * trunking configuration and announces telephony available. Disabling clears the flag,
     * unregisters, and announces unavailable only if the flag was true before. Any other provider,
     * or A/V off, is always forced off and announced unavailable. Errors are logged and, when
     * enabling, reported as a service error.
     */
    private void processSIPTrunkingStateChange(boolean enabled, String communityId, Properties config) {
        if (LOGGER.isLoggable(Level.FINE)) {
            String host = CommunityUtil.getCommunityHost(communityId);
            LOGGER.logp(Level.FINE, CNAME, "processSIPTrunkingStateChange",
                    "enabled=" + enabled + 
                    " communityHost=" + host +
                    " communityId=" + communityId +
                    " config=" + LoggingUtil.getPropertiesAsString(config));
        }
        try {
            String serviceProviderId = getServiceProviderId(communityId, config);
            if (isInternalServiceProviderId(serviceProviderId) && isAVEnabled(communityId)) {
                boolean doNotify = Boolean.parseBoolean(config.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString()));
                if (enabled) {
                    if (config.getProperty("sip.proxy.address") != null) {
                        config.setProperty("TelephoneConferenceEnabled", String.valueOf(true));
                        Properties props = getSIPTrunkingConfig(communityId, config);
                        getSIPSoftphoneServiceProvider().register(props);
                        sendServiceAvailabilityEvent("typeTelephony", communityId, serviceProviderId, true);
                    }
                } else {
                    config.setProperty("TelephoneConferenceEnabled", String.valueOf(false));
                    Properties props = getSIPTrunkingConfig(communityId, config);
                    getSIPSoftphoneServiceProvider().unregister(props);
                    if (doNotify) {
                        sendServiceAvailabilityEvent("typeTelephony", communityId, serviceProviderId, false);
                    }
                } 
            } else {
                config.setProperty("TelephoneConferenceEnabled", String.valueOf(false));
                Properties props = getSIPTrunkingConfig(communityId, config);
                getSIPSoftphoneServiceProvider().unregister(props);
                sendServiceAvailabilityEvent("typeTelephony", communityId, serviceProviderId, false);
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "processSIPTrunkingStateChange", NLS.bind(LogMessages.warn_problem_softphone_configuration, t.toString()), t);
            if (enabled) {
                String details = t.getMessage() != null && !t.getMessage().equals("") ? t.getMessage() : t.toString();
                String errorText = t instanceof TelephonyRuntimeException ? t.getMessage() : NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_initialize_softphone, new Object[] { Messages.computer_as_phone, Messages.computer_as_phone, Messages.computer_as_phone, "" });
                sendServiceErrorEvent(errorText, errorText, t instanceof TelephonyRuntimeException ? t.getMessage() : NLS.bind(com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_initialize_softphone, new Object[] { Messages.computer_as_phone, Messages.computer_as_phone, Messages.computer_as_phone, details }));
            }
        }
    }

    /**
     * Builds the trunking registration from a clone, so the shared configuration keeps the
     * computer address as its sip.user.name. The clone instead uses the local person's telephone
     * alias and sip.enabled true.
     */
    protected Properties getSIPTrunkingConfig(String communityId, Properties config) throws Exception{
        Properties props = (Properties) config.clone();
        TelephonyCoreUtil.addProxyAddress(communityId, props.getProperty("sip.proxy.address"));
        props.setProperty("sip.user.name", getTelephoneAlias(PeopleUtil.getLocalPerson(communityId), true));
        props.setProperty("community.id", communityId);
        props.setProperty("sip.enabled", Boolean.TRUE.toString());

        // SUTLite codec preferences override the default codec lists when set
        String SUTLiteCodecList = config.getProperty("av.SUTLiteAudioCodecPreferenceList", "");
        if(!SUTLiteCodecList.equals("")) {
            props.setProperty("av.audioCodecPreferenceList", config.getProperty("av.SUTLiteAudioCodecPreferenceList"));
        }
        
        String SUTLiteVideoCodecList = config.getProperty("av.SUTLiteVideoCodecPreferenceList", "");
        if(!SUTLiteVideoCodecList.equals("")) {
            props.setProperty("av.videoCodecPreferenceList", config.getProperty("av.SUTLiteVideoCodecPreferenceList"));
        }

        return props;
    }
    
    /**
     * Lets the base class answer first, then sends the matching sipfrag reply, if any, for the
     * stored invitation.
     */
    @Override
    protected void sendInvitationResponse(String placeId, int status, String conferenceUri) {
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "sendInvitationResponse",
                    "callId=" + placeId +
                    " status=" + status +
                    " addressUri=" + conferenceUri);
        super.sendInvitationResponse(placeId, status, conferenceUri);
        sendTelephonyInvitationResponse(placeId, status);
    }

    /**
     * Replies once to an invitation stored by handleMessage, removing it from callInvitations
     * whatever the status. Status 0 sends 486 Busy Here, 2 sends 408 Request Timeout and 3 sends
     * 488 Not Acceptable Here, as a message/sipfrag to the conference URI with the stored
     * sutLiteId. Any other status, or no stored invitation, sends nothing; send errors are logged
     * at FINE.
     */
    protected void sendTelephonyInvitationResponse(String placeId, int status) {
        String sutMsg = null;
        TelephonyInviteInfo invite = (TelephonyInviteInfo) callInvitations.remove(placeId);
        if (invite != null) {
            switch (status) {
            case 0:
                sutMsg = "SIP/2.0 486 Busy Here";
                break;
            case 2:
                sutMsg = "SIP/2.0 408 Request Timeout";
                break;
            case 3:
                sutMsg = "SIP/2.0 488 Not Acceptable Here";
                break;
            }
            if (sutMsg != null) {
                String message = null;
                try {
                    TelephonyCoreUtil.createTelephoneAddressUri(PeopleUtil.getLocalPerson(getCommunityId(invite.getCommunityHosts())));
                    message = getSIPSoftphoneServiceProvider().message(invite.getConferenceUri(), invite.getConferenceUri(), invite.getField("sutLiteId"), sutMsg, "message/sipfrag");
                } catch (Throwable e) {
                    LOGGER.logp(Level.FINE, CNAME, "sendTelephonyInvitationResponse", e.toString(), e);
                }
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CNAME, "sendTelephonyInvitationResponse",
                            "callId=" + placeId +
                            " response=" + message);
            }
        }
    }

    /************************************************************
     * Protected/Private methods                                *
     ************************************************************/
    
    protected boolean isSIPEnabled(CallId callId) throws TelephonyServiceException {
        // SIP media is available for internal-provider calls and, for other providers, when their
        // configuration has SIPConferenceEnabled; no call or no configuration gives false.
        boolean rc = false;
        Call call = getCall(callId);
        if (call != null) {
            if (isInternalServiceProviderId(call.getServiceProviderId())) 
                rc = true;
            else {
                Properties props = getConfig(callId);
                rc = (props != null) ? Boolean.parseBoolean(props.getProperty("SIPConferenceEnabled", Boolean.FALSE.toString())) : false;
            }
        }
        return rc;
    }

    /**
     * Uses the call's real service provider id rather than getServiceProviderId; a missing call
     * passes null on to the check.
     */
    protected boolean isInternalAVCall(CallId callId) throws TelephonyServiceException {
        return isInternalServiceProviderId(getRealServiceProviderId(callId));
    }

    /**
     * @param callId
     * @return true if the callId represents a SIP Trunking call
     */
    protected boolean isSIPTrunkCall(CallId callId) throws TelephonyServiceException {
        // A missing Call counts as not a trunk call.
        boolean rc = false;
        Call call = getCall(callId);
        if (call != null)
            rc = call.isSIPTrunkCall();
        return rc;
    }
    
    /**
     * @param callId of the call
     * @return true if this callId represents a conference call
     *              false otherwise
     */
    
    protected boolean isConferenceCall(CallId callId) throws TelephonyServiceException {
        boolean isConference = false;
        // Checks the CallId's own flag first and consults the Call only when the flag says no.
        isConference = (callId != null) ? callId.isConferenceCall() : false;
        if(!isConference){
            Call call = getCall(callId);
            isConference = ( call != null ) ?  call.isConferenceCall() : false;
        }
        return isConference;
    }
    
    /**
     * The call must exist. Returns true only when AutoMute is true on the call and the local user
     * is not its moderator; the moderator id is compared with equals.
     */
    protected boolean isAutoMuted(CallId callId) throws TelephonyServiceException {
        Call call = getCall(callId);
        String autoMuteEnabled = call.getProperty("com.ibm.telephony.conferencing.property.AutoMute", Boolean.FALSE.toString());
        if (Boolean.parseBoolean(autoMuteEnabled) && !call.getModeratorId().equals(call.getLocalUserId())) return true;
        else return false;
    }
    
    /**
     * A configuration counts as SIP when ConferenceServerInstalled is true, sip.proxy.address is
     * non-empty and its communityId equals the given one; null arguments give false.
     */
    protected boolean isSIPConfig(String communityId, Properties props) {
        boolean rc = false;
        if (communityId != null && props != null) {
            String avEnabled = props.getProperty("com.ibm.telephony.conferencing.property.ConferenceServerInstalled", Boolean.FALSE.toString());
            String proxyAddr = props.getProperty("sip.proxy.address", "");
            String cid = props.getProperty("communityId", "");
            rc = Boolean.parseBoolean(avEnabled) && !proxyAddr.equals("") && cid.equals(communityId);
        }
        return rc;
    }
    
    /**
     * Returns the value after key= in info, ending at the first ';' or '>', otherwise at a
     * carriage return or line feed, otherwise at the end. Example: 'x;placeid=p1;y' gives p1. For
     * the moderator key, the first %40 after index 0 becomes '@', so 'moderatorid=a%40b>' gives
     * a@b. A missing key gives null.
     */
    protected String getParameterFromInfo(String info, String key) {
        String rc = null;
        // parse info for ;key=value or <key=value>
        int len = key.length();
        int beg = info.indexOf(key+"=");
        if (beg >= 0) {
            beg += len + 1;
            int end = -1;
            // Indexes searched from beg are at least 1, so the > 0 tests mean found.
            int ndx = info.indexOf(';', beg);
            if (ndx > 0) end = ndx;
            ndx = info.indexOf('>', beg);
            if (ndx > 0 && (end < 0 || ndx < end)) end = ndx;
            if (end < 0) end = info.indexOf('\r' /* 13 */, beg);
            if (end < 0) end = info.indexOf('\n' /* 10 */, beg);
            if (end > 0) rc = info.substring(beg, end);
            else rc = info.substring(beg);
            if (rc != null && key.equals(PARAM_MODERATOR_ID)) {
                // decode an encoded '@' (%40) in the moderator id
                ndx = rc.indexOf("%40");
                rc = (ndx > 0) ? rc.substring(0,ndx) + '@' + rc.substring(ndx + 3) : rc;
            }
        }
        return rc;
    }

    /**
     * Takes the SIP softphone provider from Activator on each use; nothing here keeps a reference
     * to it.
     */
    AbstractSoftphoneServiceProvider getSIPSoftphoneServiceProvider() {
        return Activator.getSIPSoftphoneServiceProvider();
    }
    
    /**
     * Copies settings from the configuration matched by ServiceProviderId and communityId into the
     * call properties: ConferenceServerInstalled under a short key, plus the audio and video user
     * limits when non-empty. With encKeyOpt, as startCall uses it, an encryption key is also
     * generated. Without a configuration, only a FINE log is written.
     */
    protected void addConfigOptions(Properties props, boolean encKeyOpt) {
        // add ConferenceServerInstalled property
        Properties config = (Properties) getConfig(props);
        if (config != null) {
            String str = config.getProperty("com.ibm.telephony.conferencing.property.ConferenceServerInstalled");
            if (str != null) props.setProperty("ConferenceServerInstalled", str);
            str = config.getProperty("MaximumAudioConferenceUsers");
            if (str != null && str.length() > 0) props.setProperty("MaximumAudioConferenceUsers", str);
            str = config.getProperty("MaximumVideoConferenceUsers");
            if (str != null && str.length() > 0) props.setProperty("MaximumVideoConferenceUsers", str);
            if (encKeyOpt) addEncryptionKey(props, true);
        } else if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "addConfigOptions", "Did not find configuration association in " + props);
    }
    
    /**
     * With initiate true, creates EncryptionKey from the community preferences, but only when the
     * audio and video crypto suites are set and equal. The audio description is quoted, and the
     * video one is appended in quotes only when it differs. Example: descriptions A and B give
     * "A""B"; equal ones give "A". With initiate false, an existing key is split back at the
     * quotes into audio and video crypto values. Errors are logged at FINE.
     */
    private void addEncryptionKey(Properties props, boolean initiate) {
        try {
            if (initiate) {
                String communityId = props.getProperty("communityId");
                Properties communityProps = Preferences.getPreferences().getProperties(communityId);
                // verify proper configuration
                String audioCrypto = communityProps.getProperty("media.session.audio.crypto.suite", null);
                String videoCrypto = communityProps.getProperty("media.session.video.crypto.suite", null);
                String cryptoSuite = (audioCrypto != null && videoCrypto != null && audioCrypto.equals(videoCrypto)) ? audioCrypto : null;
                if (cryptoSuite != null) {
                    StringBuffer sb = new StringBuffer();
                    String sdp = Preferences.getPreferences().getProperties(communityId).getProperty("media.session.audio.crypto.params");
                    CryptoPolicy cp = new CryptoPolicy(cryptoSuite, sdp);
                    String audioSDP = cp.getSecureDescription();
                    cp.setSessionParams(communityProps.getProperty("media.session.video.crypto.params"));
                    String videoSDP = cp.getSecureDescription();
                    // audio part
                    sb.append('"').append(audioSDP).append('"');
                    // video part - only add when it differs from audio
                    if (!videoSDP.equals(audioSDP)) sb.append('"').append(videoSDP).append('"');
                    // add property key
                    props.setProperty("EncryptionKey", sb.toString());
    
                } else if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CNAME, "addEncryptionKey", "invalid configuration props=" + LoggingUtil.getPropertiesAsString(props) + " communityProps=" + LoggingUtil.getPropertiesAsString(communityProps));
            } else {
                String encKey = props.getProperty("EncryptionKey");
                if (encKey != null) {
                    // split apart audio and video key values
                    StringTokenizer st = new StringTokenizer(encKey, "\"");
                    // Quotes act as delimiters, so "A""B" yields A then B, and "A" yields A for
                    // both media.
                    String audioCrypt = st.nextToken();
                    String videoCrypt = (st.hasMoreTokens()) ? st.nextToken() : audioCrypt;
                    props.setProperty("media.session.audio.crypto.value", audioCrypt);
                    props.setProperty("media.session.video.crypto.value", videoCrypt);
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.FINE, CNAME, "addEncryptionKey", t.toString(), t);
        }
    }
    
    /**
     * Returns the first host in the collection that resolves to a non-empty community id, or null
     * for a null or empty collection.
     */
    private String getCommunityId(Collection<String> communityHosts) {
        String communityId = null;
        if (communityHosts != null && !communityHosts.isEmpty()) {
            for (Iterator itr = communityHosts.iterator(); itr.hasNext(); ) {
                String cid = getCommunityId((String) itr.next());
                if (cid != null && !cid.equals("")) {
                    communityId = cid;
                    break;
                }
            }
        }
        return communityId;
    }
    
    /**
     * Resolves a host string by community host, then by community name, and finally by substring
     * match in either direction against each community's host, id or server community id. Example:
     * a community host 'srv' matches the input 'srv2'. The first match wins, and no match gives
     * null.
     */
    private String getCommunityId(String communityHost) {
        String communityId = null;
        if (communityHost != null) {
            String[] cids = CommunityUtil.getCommunityIdsByHost(communityHost);
            if (cids != null && cids.length > 0) communityId = cids[0];
            else {
                // try community name
                String[] cns = CommunityUtil.getCommunityIdsByName(communityHost);
                if (cns != null && cns.length > 0) communityId = cns[0];
                else {
                    // search for host, id, server id substring
                    List configs = CommunityUtil.getAllCommunities();
                    for (int i = 0; i < configs.size(); i++) {
                        Community comm = (Community) configs.get(i);
                        String h = comm.getHost() != null ? comm.getHost() : "";
                        String i2 = comm.getId() != null ? comm.getId() : "";
                        String h2 = comm.getServerCommunityId() != null ? comm.getServerCommunityId() : "";
                        if ((!h.equals("") && (h.contains(communityHost) || communityHost.contains(h))) ||
                            (!i2.equals("") && (i2.contains(communityHost) || communityHost.contains(i2))) ||
                            (!h2.equals("") && (h2.contains(communityHost) || communityHost.contains(h2)))) {
                            communityId = comm.getId();
                            break;
                        }
                    }
                }
            }
        }
        return communityId;
    }
    
    /**
     * Takes the communityId property as an id when a community with that id exists, and otherwise
     * looks it up as a host; absent values give null.
     */
    private String getCommunityId(Properties props) {
        String cid = null;
        if (props != null) {
            String communityId = props.getProperty("communityId");
            if (communityId != null) {
                if (CommunityUtil.getCommunity(communityId) != null) cid = communityId;
                else {
                    String[] cids = CommunityUtil.getCommunityIdsByHost(communityId);
                    if (cids != null && cids.length > 0) cid = cids[0];
                }
            }
        }
        return cid;
    }
    
    /**
     * Maps a caller string to a lower-cased contact name. A contact whose name contains the string
     * wins at once; next comes a contact with a phone number equal to it. Failing both, numbers
     * starting with the string rank ahead of numbers merely containing it, with the most recently
     * seen prefix match first. With no match, the lower-cased input is returned. Example: input
     * 555, with contact a holding 5551234 and contact b holding 1555, gives a.
     */
    private String getDisplayName(String tel) {
        String name = null;
        boolean found = false;
        tel = tel.toLowerCase();
        List ids = new ArrayList(3);
        ContactMgr cm = ContactMgr.getInstance();
        Iterator itr = cm.getAllContacts().iterator();
        while (itr.hasNext() && !found) {
            Contact c = (Contact) itr.next();
            String n = c.getName();
            n = n.toLowerCase();
            if (n.contains(tel)) {
                found = true;
                name = n;
                break;
            }
            List nums = c.getPhoneNumbers();
            for (int j = 0; j < nums.size(); j++) {
                PhoneNumber pn = (PhoneNumber) nums.get(j);
                String str = pn.toString();
                str = str.toLowerCase();
                found = str.equals(tel);
                if (found) {
                    name = n;
                    break;
                }
                if (str.startsWith(tel)) ids.add(0,n);
                else if (str.contains(tel)) ids.add(n);
            }
        }
        if (!found && ids.size() > 0) name = (String) ids.get(0);
        else if (!found) name = tel;
        return name;
    }
    
    /**
     * True when the local user moderates the call; a null id, a missing call or any error gives
     * false.
     */
    private boolean isModerator(CallId callId) {
        boolean rc = false;
        try {
            if (callId != null) {
                Call call = getCall(callId);
                if (call != null)
                    rc = call.isModerator(call.getLocalUserId());
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "isModerator", t.toString(), t);
        }
        return rc;
    }
    
    /**
     * Compares usr, ignoring case, with the local user id of every community named by an internal
     * or external configuration; errors are logged and give false.
     */
    private boolean isLocalParticipant(String usr) {
        boolean rc = false;
        try {
            if (usr != null) {
                List configs = new ArrayList();
                configs.addAll(getInternalServiceConfigs().values());
                configs.addAll(getExternalServiceConfigs().values());
                for (int i = 0; i < configs.size() && !rc; i++) {
                    Properties config = (Properties) configs.get(i);
                    String communityId = getCommunityId(config);
                    CommunityInternal ci = CommunityUtil.getCommunity(communityId);
                    if (ci != null) {
                        String localId = CommunityUtil.getLocalUserId(ci);
                        if (localId != null && localId.equalsIgnoreCase(usr)) return true;
                    }
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "isLocalParticipant", t.toString(), t);
        }
        return rc;
    }
    
    /**
     * Runs the end decision on an Eclipse Job so the caller does not run endCall itself. The call
     * ends only if shouldEndCall agrees, and service errors are logged at FINEST.
     */
    private void cleanupCall(final CallId cid) {
        new Job("CleanupCallJob-" + cid.getId()) {  //$NON-NLS-1$ 
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if (shouldEndCall(cid)) {
                        endCall(cid);
                        if (LOGGER.isLoggable(Level.FINE))
                            LOGGER.logp(Level.FINE, CNAME, "cleanupCall", "callId=" + cid.getId() + " ended due to cleanup");
                    }
                } catch (TelephonyServiceException ignore) {
                    LOGGER.log(Level.FINEST, ignore.getMessage(), ignore);
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }
    
    /**
     * Decides whether a call should end because everyone else has left. Only calls without a
     * meeting room id and with a SIP leg qualify, null participant entries are not counted, and
     * any error gives false.
     */
    private boolean shouldEndCall(CallId callId) {
        boolean rc = false;
        String meetingRoomId = null;
        CallId proxiedCallId = null;
        int disconnectedCount = 0;
        int count = 0;
        int expectedCount = 0;
        Map participants = null;
        try {
            Call call = getCall(callId);
            participants = (call != null) ? call.getParticipantsById() : null;
            expectedCount = (call != null) ? call.getExpectedUsers() : 0;
            meetingRoomId = (call != null) ? call.getMeetingRoomId() : null;
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            proxiedCallId = provider.getCallId(callId.getConnectionId());
            // Example: three participants, the local user plus two remote ones both Disconnected,
            // give count 3 and disconnectedCount 2; after the final decrement these match, so the
            // result is true. With one remote participant still connected it is 1 against 2, so
            // false. With no participant map the result is true.
            if (meetingRoomId == null && proxiedCallId != null) {
                if (participants != null) {
                    count = participants.size();
                    for (Iterator itr = participants.keySet().iterator(); itr.hasNext(); ) {
                        String participantId = (String) itr.next();
                        Participant p = (Participant) participants.get(participantId);
                        String conn = (p != null) ? p.getProperty("com.ibm.telephony.conferencing.property.Connection") : null;
                        if (LOGGER.isLoggable(Level.FINE))
                            LOGGER.logp(Level.FINE, CNAME, "shouldEndCall", "callId=" + callId.getId() + " participantId=" + participantId + " conn=" + conn);
                        if (p == null) {
                            count--;
                            continue;
                        }
                        if (!isLocalParticipant(participantId) && conn != null && conn.equals("com.ibm.telephony.conferencing.property.Connection.Disconnected")) disconnectedCount++;
                    }
                }
                // all remote participants (everyone except the local user) are disconnected
                rc = participants == null || disconnectedCount == --count;
            }
        } catch (Throwable ignore) {
            LOGGER.logp(Level.FINEST, CNAME, "shouldEndCall", ignore.toString(), ignore);
        }
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CNAME, "shouldEndCall", "callId=" + callId.getId() + " rc=" + rc + " meetingRoomId=" + meetingRoomId + " sipCallId=" + (proxiedCallId != null ? proxiedCallId.getId() : null) + " expectedCount=" + expectedCount + " disconnectedCount=" + disconnectedCount + " participantCount=" + count + " participants=" + participants);
        return rc;
    }

    /**
     * Maps a SIP leg id to the key whose registered CallId has that connection id, scanning a
     * snapshot of the keys; null when none matches.
     */
    private String resolveCallId(String callId) {
        String cid = null;
        String[] keys = (String[]) callIds.keySet().toArray(new String[callIds.size()]);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            CallId cd = (CallId) callIds.get(key);
            String connId = cd != null ? cd.getConnectionId() : null;
            if (connId != null && connId.equals(callId)) {
                cid = key;
                break;
            }
        }
        return cid;
    }
    
    /**
     * Applies one conference participant property to the SIP leg. Audio and video source
     * identifiers are passed for any participant. The other properties apply only to the local
     * participant: voice level sets the volume while connected; moderator silencing mutes or
     * unmutes audio and mutes video, unless the user is the moderator or muted itself; Paused
     * pauses the leg. Other names and values are ignored, and errors are logged at SEVERE.
     */
    private void proxyParticipantProperty(CallId cid, CallId proxiedCallId, String participantId, String name, String value) {
        try {
            boolean proxied = false;
            if (name.equals("com.ibm.telephony.conferencing.property.AudioSourceIdentifier")) {
                getSIPSoftphoneServiceProvider().setParticipantProperty(proxiedCallId, participantId, "participant.audio.source", value);
                proxied = true;
            } else if (name.equals("com.ibm.telephony.conferencing.property.VideoSourceIdentifier")) {
                getSIPSoftphoneServiceProvider().setParticipantProperty(proxiedCallId, participantId, "participant.video.source", value);
                proxied = true;
            } else if (name.equals("com.ibm.telephony.conferencing.property.VoiceLevel") && isLocalParticipant(participantId)) {
                // VoiceLevel must parse as a double; a non-numeric value throws into the catch.
                if (getCall(cid) != null && getCall(cid).isConnected(participantId))
                    getSIPSoftphoneServiceProvider().setParticipantVolume(proxiedCallId, participantId, Double.parseDouble(value));
                proxied = true;
            } else if (name.equals("com.ibm.telephony.conferencing.property.Silenced") && isLocalParticipant(participantId) && !isModerator(cid) && !isParticipantSelfMuted(cid, participantId)) {
                if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) {
                    getSIPSoftphoneServiceProvider().muteParticipantAudio(proxiedCallId, participantId);
                    proxied = true;
                } else if (value.equals("com.ibm.telephony.conferencing.property.Muted.Unsilenced")) {
                    getSIPSoftphoneServiceProvider().unmuteParticipantAudio(proxiedCallId, participantId);
                    proxied = true;
                }
            } else if (name.equals("com.ibm.telephony.conferencing.property.SilencedVideo") && isLocalParticipant(participantId) && !isModerator(cid) && !isParticipantSelfMutedVideo(cid, participantId)) {
                if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) {
                    getSIPSoftphoneServiceProvider().muteParticipantVideo(proxiedCallId, participantId);
                    proxied = true;
                }
            } else if (name.equals("com.ibm.telephony.conferencing.property.Pause") && isLocalParticipant(participantId)) {
                if (value.equals("com.ibm.telephony.conferencing.property.Pause.Paused")) {
                    getSIPSoftphoneServiceProvider().pauseCall(proxiedCallId);
                    proxied = true;
                }
            }
            if (LOGGER.isLoggable(Level.FINE) && proxied) LOGGER.logp(Level.FINE, CNAME, "proxyParticipantProperty", 
                    "callId=" + (cid != null ? cid.getId() : null) +
                    " proxiedCallId=" + (proxiedCallId != null ? proxiedCallId.getId() : null) +
                    " participantId=" + participantId +
                    " proxied propName=" + name +
                    " propValue=" + value);
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "proxyParticipantProperty", t.getMessage(), t);
        }
    }
    
    /**
     * Replays every property of every participant through proxyParticipantProperty; callReady
     * triggers it, so state already on the conference call reaches the new SIP leg.
     */
    private void proxyProperties(CallId cid) {
        try {
            CallId proxiedCallId = getSIPSoftphoneServiceProvider().getCallId(cid.getConnectionId());
            Map participantsById = getCall(cid).getParticipantsById();
            String[] participants = (String[]) participantsById.keySet().toArray(new String[participantsById.size()]);
            for (int i = 0; i < participants.length; i++) {
                String participantId = participants[i];
                Participant p = (Participant) participantsById.get(participantId);
                String[] propNames = (String[]) p.keySet().toArray(new String[p.size()]);
                for (int j = 0; j < propNames.length; j++) {
                    String propName = propNames[j];
                    proxyParticipantProperty(cid, proxiedCallId, participantId, propName, p.getProperty(propName));
                }
            }
        } catch (Throwable t) {
            LOGGER.logp(Level.SEVERE, CNAME, "proxyProperties", t.toString(), t);
        }
    }
    
    /**
     * Returns the call's service provider id, as used for configuration lookup;
     * getRealServiceProviderId below returns the call's real provider id instead. Both give null
     * for a missing call.
     */
    private String getServiceProviderId(CallId cid) throws TelephonyServiceException {
        Call call = getCall(cid);
        return (call != null) ? call.getServiceProviderId() : null;
    }
    
    private String getRealServiceProviderId(CallId cid) throws TelephonyServiceException {
        Call call = getCall(cid);
        return (call != null) ? call.getRealServiceProviderId() : null;
    }

    /**
     * Checks addresses until the first refusal and returns its text, or null. Addresses whose
     * community has no configuration for the provider are let through.
     */
    private String checkAddresses(List addresses, String serviceProviderId) {
        String errorText = null;
        if (addresses != null) {
            for (int i = 0; i < addresses.size() && errorText == null; i++) {
                Address addr = (Address) addresses.get(i);
                String communityId = addr.getCommunityId();
                Properties config = getConfig(serviceProviderId, communityId);
                if (config != null) errorText = checkAddress(addr, serviceProviderId, config);
                if (errorText != null && LOGGER.isLoggable(Level.FINE)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(errorText).append(System.getProperty("line.separator"));
                    sb.append("Unable to find config for addr=").append(addr);
                    sb.append(" serviceProviderId=").append(serviceProviderId);
                    sb.append(" communityId=").append(communityId);
                    LOGGER.logp(Level.FINE, CNAME, "checkAddresses", sb.toString());
                }
            }
        }
        return errorText;
    }
    
    /**
     * Only external providers refuse addresses. A sip URI needs SIPConferenceEnabled, and h323 or
     * tel URIs need TelephoneConferenceEnabled, matched case-insensitively by prefix. Example:
     * 'SIP:user' with SIPConferenceEnabled false gives the SIP error naming ConferenceServiceName,
     * or the provider id when that name is unset.
     */
    private String checkAddress(Address addr, String serviceProviderId, Properties config) {
        String errorText = null;
        boolean sipEnabled = Boolean.parseBoolean(config.getProperty("SIPConferenceEnabled", Boolean.FALSE.toString()));
        boolean telEnabled = Boolean.parseBoolean(config.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString()));
        String serviceName = (config != null)
            ? config.getProperty("ConferenceServiceName", serviceProviderId) : serviceProviderId; 
        String uri = (addr.getAddressUri() != null) ? addr.getAddressUri().toLowerCase() : "";
        if (!isInternalServiceProviderId(serviceProviderId)) {
            if (uri.startsWith("sip") && !sipEnabled) {
                errorText = NLS.bind(Errors.provider_unable_initiate_call_sip, serviceName);
            } else if (uri.startsWith("h323") && !telEnabled) {
                errorText = NLS.bind(Errors.provider_unable_initiate_call_h323, serviceName);
            } else if (uri.startsWith("tel") && !telEnabled) {
                errorText = NLS.bind(Errors.provider_unable_initiate_call_telephony, serviceName);
            }
        }
        if (errorText != null && LOGGER.isLoggable(Level.FINE)) {
            StringBuffer sb = new StringBuffer();
            sb.append(errorText).append(System.getProperty("line.separator"));
            sb.append("Unsupported addr=").append(addr);
            sb.append(" serviceProviderId=").append(serviceProviderId);
            sb.append(" config=").append(LoggingUtil.getPropertiesAsString(config));
            LOGGER.logp(Level.FINE, CNAME, "checkAddress", sb.toString());
        }
        return errorText;
    }
    
    /**
     * Polls a person's capability every 100 ms until it is reported or the timeout in milliseconds
     * passes. The timeout is read from the system property person.capability.timeout, with 1000 as
     * default, which gives 10 checks at i = 0, 100, up to 900. An interrupted sleep is logged and
     * polling goes on.
     */
    private boolean isCapabilitySupported(PersonInternal pi, String capabilityId) {
        boolean rc = false;
        if (pi != null) {
            long start = System.currentTimeMillis();
            int timeout = Integer.getInteger("person.capability.timeout", 1000); // 1 second
            for (int i = 0; i < timeout; i += 100) {
                rc = pi.isCapabilitySupported(capabilityId);
                if (rc) break;
                try { Thread.sleep(100L); } catch (InterruptedException e) { LOGGER.logp(Level.SEVERE, CNAME, "isCapabilitySupported", e.toString(), e); }
            }
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "isCapabilitySupported",
                        "rc=" + rc +
                        " elapsed time=" + (System.currentTimeMillis() - start) +
                        " for person=" + pi.getContactId());
        }
        return rc;
    }

    /**
     * Looks up the configuration by the call's service provider id and community; no call gives
     * null.
     */
    private Properties getConfig(CallId callId) throws TelephonyServiceException {
        Properties config = null;
        Call call = getCall(callId);
        if (call != null) {
            config = getConfig(call.getServiceProviderId(), call.getCommunityId());
        }
        return config;
    }

    /**
     * Picks the internal or external map by provider id and reads it with the key built from
     * community and provider.
     */
    public Properties getConfig(String serviceProviderId, String communityId) {
        Properties config = null;
        String key = getServiceKey(communityId, serviceProviderId);
        if (isInternalServiceProviderId(serviceProviderId))
            config = (Properties) getInternalServiceConfigs().get(key);
        else
            config = (Properties) getExternalServiceConfigs().get(key);
        return config;
    }

    /**
     * Null props or missing keys become empty strings before the lookup.
     */
    private Properties getConfig(Properties props) {
        return getConfig(props != null ? props.getProperty("ServiceProviderId", "") : "", (props != null ? props.getProperty("communityId", "") : ""));
    }
 
    /**
     * props must contain ServiceProviderId, because the value is compared with equals.
     */
    private String getServiceProviderId(String communityId, Properties props) {
        String serviceProviderId = props.getProperty("ServiceProviderId");
        // the STI service is not handled by this provider
        if(serviceProviderId.equals("com.ibm.collaboration.realtime.telephony.sti.service"))
            serviceProviderId = null;
        return serviceProviderId;
    }
    
    /**
     * Builds a severe callServiceError event and sends it through this class's dispatchEvent, so
     * it is logged and given to the base class like any other event.
     */
    private void sendServiceErrorEvent(String errorId, String errorMessage, String serviceMessage) {
        CallEventFactory factory = CallEventFactory.getInstance();
        ServiceErrorEvent evt = factory.createServiceErrorEvent();
        evt.setEventType("callServiceError");
        evt.setErrorCode(errorId);
        evt.setDetails(errorMessage);
        evt.setReason(serviceMessage);
        evt.setSeverity("severe"); //$NON-NLS-1$
        dispatchEvent(evt);
    }
    
    /**
     * True only for a non-null message starting with STI_PREFIX.
     */
    private boolean isSutMessage(String message) {
        if (message != null && message.startsWith(STI_PREFIX)) return true;
        else return false;
    }
    
    /**
     * Creates a listener for one SIP leg, where proxiedCallId is the leg's id and callId the
     * conference-side id. Events for other ids are ignored. Matching events get the conference id
     * written into them and are handled through dispatch on a Runnable. A callProperties event
     * triggers a capability broadcast for the conference call instead of being dispatched;
     * failures are logged as warnings.
     */
    protected CallListener createCallListenerProxy(String proxiedCallId, String callId) {
        final String sipCallId = proxiedCallId;
        final String tcspiCallId = callId;
        return new CallListener() {
            
            @Override
            public void processCallEvent(CallEvent evt) throws TelephonyServiceException {
                String cid = evt.getCallId();
                if (cid != null && cid.equals(sipCallId)) {
                    final CallEvent finalEvent = evt;
                    final String eventType = finalEvent.getEventType();
                    finalEvent.setCallId(tcspiCallId);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // By operator precedence, this logs all but talking events at FINE,
                            // and logs every event when FINEST is enabled.
                            if (LOGGER.isLoggable(Level.FINE) && !"participantBeginTalking".equals(eventType) && !"participantEndTalking".equals(eventType) || LOGGER.isLoggable(Level.FINEST)) {
                                String str = new StringBuffer().append("callId=").append(finalEvent.getCallId()).append(" eventType=").append(eventType).append(" sipCallId=").append(sipCallId).append(" tcspiCallId=").append(tcspiCallId).toString();
                                LOGGER.fine(str);
                            }
                            try {
                                if ("callProperties".equals(eventType)) {
                                    CallId cid = getCallId(tcspiCallId);
                                    broadcastSupportedCapabilities(cid);
                                } else dispatchEvent(finalEvent);
                            } catch (Throwable ignore) {
                                LOGGER.logp(Level.WARNING, CNAME, "processCallEvent", ignore.getMessage(), ignore);
                            }
                        }
                    };
                    dispatch(runnable);
                }
            }
        };
    }
    
    /**
     * Dispatches a service available or unavailable event for the type, community and provider. An
     * available softphone event carries sip.user.name from the configuration as its address. For
     * an internal provider with a configuration, that address is also stored as
     * ComputerEndpointAddressUri, and a provider properties changed event follows; it carries the
     * configuration's capabilities for the telephony type and an empty set otherwise.
     */
    protected void sendServiceAvailabilityEvent(String type, String communityId, String serviceProviderId, boolean available) {
        Properties config = getConfig(serviceProviderId, communityId);
        ServiceEvent evt = available ? CallEventFactory.getInstance().createServiceAvailableEvent() : CallEventFactory.getInstance().createServiceUnavailableEvent();
        String addressUri = null;
        evt.setServiceType(type);
        evt.setCommunityId(communityId);
        evt.setProviderId(serviceProviderId);
        if (available && "typeSoftphone".equals(type)) {
            if (config != null) {
                addressUri = config.getProperty("sip.user.name");
                evt.setAddressUri(addressUri);
            }
            if (addressUri == null && LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "sendServiceAvailabilityEvent", "No address URI found for softphone service available event");
        }
        dispatchEvent(evt);
        
        if (config != null && isInternalServiceProviderId(serviceProviderId)) {
            if (addressUri == null) addressUri = config.getProperty("sip.user.name");
            if (addressUri != null) config.setProperty("ComputerEndpointAddressUri", addressUri);
            Set capabilities = "typeTelephony".equals(type) ? getSupportedCapabilities(config) : new HashSet(0);
            dispatchEvent(CallEventFactory.getInstance().createProviderPropertiesChangedEvent(serviceProviderId, communityId, config, capabilities));
        }
    }

    /**
     * Passes docking to the SIP leg of a valid call; unknown ids do nothing.
     */
    @Override
    public void dockUndockCallWindow(CallId callId, Canvas maximizedCanvas) throws TelephonyServiceException {
    
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "dockUndockCallWindowtVideo", "callId=" + callId.getId());
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.dockUndockCallWindow(proxiedCallId, maximizedCanvas);
    
        }
    }
    
    /**
     * Announces the upcoming dock change to the SIP leg of a valid call; unknown ids do nothing.
     */
    @Override
    public void aboutToDockUndockCallWindow(CallId callId) throws TelephonyServiceException {
    
        if (isValid(callId.getId())) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CNAME, "aboutToDockUndockCallWindow", "callId=" + callId.getId());
            AbstractSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
            CallId proxiedCallId = provider.getCallId(callId.getConnectionId());
            provider.aboutToDockUndockCallWindow(proxiedCallId);
    
        }
    }
    
    /**
     * Starts room provisioning for the local person when four conditions hold: the provider is
     * internal, multipoint calls are allowed, a VMGR server host is configured, and the
     * community's av.ConferenceTemplateList policy names a non-empty template. The preferred room
     * is then read from the UI preference store under the community host name and handed to
     * vmManager, and the community is recorded.
     */
    private void startProvisioning(String communityId, Properties config){
        String serviceProviderId = (String)config.get("ServiceProviderId");
        if(serviceProviderId != null && isInternalServiceProviderId(serviceProviderId) 
                && isAllowMultipointCalls(communityId) && isVMGRPresent(config)) {
            String contactId = PeopleUtil.getLocalPerson(communityId).getContactId();
            String vmRoomTemplate = null;
            
            //get VMRoom template from the communityId.
            Policy policy = MediaPolicyResolver.getInstance().getMediaPolicy(communityId, "av.ConferenceTemplateList");
            if( policy != null)
                vmRoomTemplate = (String) policy.getAttrValue();

            if( contactId != null && vmRoomTemplate != null && !vmRoomTemplate.equalsIgnoreCase("")){
                vmManager.startVMRoomProvisioning(communityId,vmRoomTemplate,contactId);

                // preferred VM room is stored under the community host name
                String commHostname =  vmManager.getCommunityHostName(communityId);
                String preferredVMRoom = TelephonyUIPlugin.getDefault().getPreferenceStore().getString(commHostname);
                vmManager.addPreferredVMRoom(commHostname, preferredVMRoom);
                
                //add community Id to VMGR communities list
                vmManager.addVMGRCommunity(communityId);
            }
        }
    }
    
    /**
     * Defaults to true; a missing policy or a non-Boolean value fails inside the try and keeps
     * true. Forced A/V policies on a community that Preferences.isSmartCloud accepts also give
     * true.
     */
    private boolean isAllowMultipointCalls(String communityId) {
        boolean allowMultipointCalls = true;
        try{
            allowMultipointCalls = (Boolean) MediaPolicyResolver.getInstance().getMediaPolicy(communityId, "av.allowMultipointCalls").getAttrValue();
            if (Preferences.isForceAVPolicies() && Preferences.isSmartCloud(communityId)) {
                allowMultipointCalls = true;
            }
        }catch(Exception e){
            LOGGER.warning("error retrieving policy av.allowMultipointCalls ::: "+e);
        }
        return allowMultipointCalls;
    }
    
    /**
     * False only for a non-null configuration whose av.VMGRServerHost is missing or empty; a null
     * configuration gives true.
     */
    private boolean isVMGRPresent(Properties config) {
        boolean isVMGRPresent = true;
        try {
            if (config != null) {
                String VMGRHost = config.getProperty("av.VMGRServerHost", "");
                if(VMGRHost == null || VMGRHost.equals(""))
                    isVMGRPresent = false;
            }
        } catch (Exception e) {
        }
        return isVMGRPresent;
    }
    
    /**
     * True when the call's provider data is Properties with an mrId entry, the local user
     * moderates the call, and its configuration has TelephoneConferenceEnabled true; anything
     * else, including lookup errors, gives false.
     */
    private boolean isTelephonyEnabledOnMeeting(CallId callId){
        boolean rc = false;
        if(callId.getProviderData()!=null && callId.getProviderData() instanceof Properties){
            Properties props = (Properties)callId.getProviderData();
            System.out.println(callId.getProviderData());
            String meetingRoomHost = (String) props.get("mrId");
            if(meetingRoomHost != null){
                if (isModerator(callId)){
                    try{
                        Properties config = (Properties)getConfig(callId);
                        rc = (config != null) ? Boolean.parseBoolean(
                            config.getProperty("TelephoneConferenceEnabled", Boolean.FALSE.toString())) : false;
                    }catch(Exception e){
                        
                    }
                }
            }
        }
        return rc;
    }
}
