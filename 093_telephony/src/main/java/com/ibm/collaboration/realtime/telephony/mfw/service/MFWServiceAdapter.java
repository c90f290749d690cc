/*
 * Bridges a SIP softphone controller to the telephony service provider. Callers register,
 * unregister and drive calls through this adapter. The controller calls back with phone and media
 * events, which become provider calls, call properties or service error events. Each
 * registration's Properties object is kept in configMap under a key built from community id, SIP
 * user and proxy address; incoming events later find that same object again and update it with
 * registration state and auth tokens. Registration, unregistration and device configuration all
 * run on one worker thread, so they never overlap, and the caller waits for each registration
 * result. Before registering, the code gathers credentials, merges preferences into the SIP stack
 * configuration and picks a local address that passes the community's address filters.
 */
package com.ibm.collaboration.realtime.telephony.mfw.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyRuntimeException;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWSipController;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneEvent;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneException;
import com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEngine;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaException;
import com.ibm.collaboration.realtime.telephony.softphone.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.softphone.security.SIPJSSEProvider;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneDeviceController;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.community.kernel.connhandler.ConnectionHandler;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.ConnectionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 *
 * SIP service adapter responsible for launching the SIP softphone operations
 * and processing softphone events
 *
 */
public class MFWServiceAdapter implements SoftphoneListener, ServiceAdapter {

	private static final String CNAME = MFWServiceAdapter.class.getName();
	private static final Logger LOGGER = LoggingUtil.LOGGER;
	
	/**
	 * Receives every translated phone and media event. It also supplies the local host address,
	 * call ids and call properties used by this adapter.
	 */
	private final MFWSoftphoneServiceProvider sipServiceProvider;
	// the softphone 
	private final MFWSipController softphone;
	/**
	 * Built with this adapter. Its configureDevices runs on the executor whenever a call starts
	 * alerting.
	 */
	private final MFWDeviceController softphoneDeviceController;
	// the softphone configuration information. Key=communityId&sipuser&sipproxy
	private Map<String,Properties> configMap;
	/**
	 * Becomes true when the first register reaches the controller and initialises it. Only destroy
	 * resets it. Unregister sends nothing while it is false.
	 */
	private boolean initialized = false;
	/**
	 * A single worker thread, so registrations, unregistrations and device configuration queued
	 * here run one after another in submission order.
	 */
	private ExecutorService executor;
	
	public MFWServiceAdapter(MFWSoftphoneServiceProvider serviceProvider) {
		this.sipServiceProvider = serviceProvider;
		this.softphone = new MFWSipController();
		this.softphoneDeviceController = new MFWDeviceController(this);
		// Holds the Properties objects passed to register themselves, not copies. Changes made
		// later by event handling, such as active.registration, therefore show up in the caller's
		// object too.
		this.configMap = new Hashtable<String,Properties>(2);
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	
	/*
	* (non-Javadoc)
	* 
	* @see
	* com.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener
	* #phoneStatusReceived(java.lang.String)
	*/
	@Override
	public void phoneStatusReceived(String status) {
		// Status strings are only logged at FINE; nothing else reacts to them.
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "phoneStatusReceived",
				"status=" + status);
	}


	/*
	* (non-Javadoc)
	* 
	* @seecom.ibm.collaboration.realtime.telephony.softphone.SoftphoneListener#
	* phoneEventReceived
	* (com.ibm.collaboration.realtime.telephony.softphone.SoftphoneEvent)
	*/
	@Override
	public void phoneEventReceived(SoftphoneEvent event) {
		// A null event is ignored here, unlike mediaEventReceived, which has no such guard.
		if ( null == event) {
			return;
		}
		
		String callId = event.getCallId();
		
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "phoneEventReceived"
				, new StringBuffer()
					.append("event=").append(event)
					.append(" callid=").append(callId)
					.toString());
		
		// Any Throwable from a handler is caught and only logged, so a failing event never
		// propagates back to the caller of this listener method.
		try {
			switch (event.getType()) {			
				case SoftphoneEvent.CALL_ALERTING: { // call alerting
					// Device configuration is queued on the worker thread and not awaited.
					// handleAlerting runs right away and may finish before the devices are
					// configured.
					checkConfiguredDevices();
					sipServiceProvider.handleAlerting(callId, event.getLocalParty()
						, event.getOrginator(), event.getData() );					
				} break;

				case SoftphoneEvent.CALL_CONNECTED: { // call connected
					sipServiceProvider.handleConnected( callId, event.getData());
				}
				break;
				case SoftphoneEvent.CALL_DISCONNECTED: { // call disconnected
					sipServiceProvider.handleDisconnected(callId, event.getData() );
				}
				break;

				case SoftphoneEvent.CALL_EVENT: { // presence event
					sipServiceProvider.handleEvent(callId, event.getLocalParty()
						, event.getRemoteParty(), event.getData() );
				}
				break;

				case SoftphoneEvent.CALL_MESSAGE: { // message
					sipServiceProvider.handleMessage(callId, event.getLocalParty()
						, event.getRemoteParty(), event.getData() );
				}
				break;

				case SoftphoneEvent.PHONE_REGISTERED: { // proxy registered
					// The config is found by matching the event's local or remote SIP user and
					// host against each stored config. It is null when nothing matches.
					Properties config = getConfig(event);

					// Only a config not yet marked active is forwarded, and a missing flag counts
					// as inactive. The first registered event for a config is passed on; repeated
					// registered events are ignored until an unregistered event clears the flag.
					if ( null != config
					   && !Boolean.parseBoolean( config.getProperty("active.registration"
							, Boolean.FALSE.toString()))) {
						// save the initial 'register' callid for the config
						if (!config.containsKey("sip.register.callid")) {
							// Keeps the call id of the first register only. Later registered
							// events never replace it, and unregister does not remove it either.
							config.setProperty("sip.register.callid", event.getCallId());
						}

						// The flag is set before the provider is told, so the provider already
						// sees the config marked active.
						config.setProperty("active.registration", Boolean.TRUE.toString());

						sipServiceProvider.handleRegister(config.getProperty("community.id") , config);
					}
					else if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.logp(Level.FINE, CNAME, "phoneEventReceived"
										, new StringBuffer()
												.append("ignoring registered event=").append(event)
												.append(" callid=").append(callId)
												.append(" config=").append(config)
												.toString());
					}
				}
				break;

				case SoftphoneEvent.PHONE_UNREGISTERED: { // proxy unregistered
					Properties config = getConfig( event );

					// A RegistrationFailure value carried in Properties data is copied onto the
					// config first, so the provider receives it with the unregister. config must
					// not be null when that key is present.
					if ( event.getData() instanceof Properties) {
						setEventData(config, event);
					}

					// Here a missing flag defaults to true, the reverse of the registered case, so
					// a config that never saw a registered event still produces one
					// handleUnregister. After that the flag is false, and further unregistered
					// events are only logged.
					if ( null != config
					   && Boolean.parseBoolean( config.getProperty("active.registration"
							, Boolean.TRUE.toString()))
						) {
						config.setProperty("active.registration", Boolean.FALSE.toString());
						sipServiceProvider.handleUnregister(config.getProperty("community.id") , config);
					}
					else if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.logp(Level.FINE, CNAME, "phoneEventReceived"
										, new StringBuffer()
												.append("ignoring unregistered event=").append(event)
												.append(" callid=").append(callId)
												.append(" config=").append(config)
												.toString());
					}
				}
				break;

				case SoftphoneEvent.SIP_ERROR_TIMEOUT:
				// Timeouts and I/O errors only produce diagnostics. With FINE logging on, each
				// stored config's community host and a freshly resolved local address are logged;
				// resolving may probe network interfaces, so this costs time only when FINE is
				// enabled.
				case SoftphoneEvent.SIP_ERROR_IOEXCEPTION:{ // SIP errors
					if (LOGGER.isLoggable(Level.FINE)) {
						StringBuffer sb = new StringBuffer();
						sb.append("SIP error encountered");
						List<Properties> configs = getConfigs();
						for (int i=0; i < configs.size(); i++) {
							Properties config = (Properties)
								configs.get(i);
							String communityId = config.getProperty("community.id");
							String communityHost = CommunityUtil.getCommunityHost(communityId);
							sb.append(" communityHost=").append(communityHost);
							String resolvedAddress = resolveLocalAddress(
								communityId, config.getProperty("sip.proxy.address"));
							sb.append(" resolvedAddress=").append(resolvedAddress);
						}
						LOGGER.logp(Level.FINE, CNAME, "phoneEventReceived"
							, sb.toString());
					}
				}
				break;

				// Remote hold, resume and ring without SDP are passed straight to the provider
				// together with the event data.
				case SoftphoneEvent.CALL_REMOTELY_HELD: {
					sipServiceProvider.handleFPCCCallRemotelyHeld(callId, event.getData());
				}
				break;
				case SoftphoneEvent.CALL_REMOTELY_RESUMED: {
					sipServiceProvider.handleFPCCCallRemotelyResumed(callId, event.getData());
				}
				break;

				case SoftphoneEvent.CALL_REMOTELY_RING_NO_SDP:{
					sipServiceProvider.handleFPCCRemoteRingWithoutSDP(callId, event.getData());
				}
				break;

				// Any other event type is dropped silently.
				default:
					break;
			}
		}
		catch (Throwable e) {
			LOGGER.throwing(CNAME, "phoneEventReceived", e);
		}
	}
	
	@Override
	public void mediaEventReceived(MediaEvent event) {
		
		// The event must not be null: this dereference sits outside the try block, so a null event
		// throws back to the caller.
		String callId = event.getCallId();
		
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.logp(Level.FINEST, CNAME, "mediaEventReceived"
				, new StringBuffer()
				.append("event=").append(event)
				.append(" callid=").append(callId)
				.toString());

		try {
		
			// Types are plain numbers. Each error type below maps to a fixed message string, which
			// is sent through sendServiceErrorEvent. The details are the event data, or an empty
			// string when the data is null.
			switch (event.getType()) {
				case 0: { // conversation started
					Object data = event.getData();
					
					// Voice activity is reported only when the data is a String; any other data
					// type is ignored.
					if (null != data && data instanceof String) {
						sipServiceProvider.handleVoiceActivity(
								callId, true, data.toString());
					}
				}
				break;

				case 107: { // conversation stopped
					Object data = event.getData();
					
					if (null != data && data instanceof String) {
						sipServiceProvider.handleVoiceActivity(
								callId, false, data.toString());
					}
				}
				break;

				case 112: { // video resolution
					// getCallId turns the softphone's string id into the provider's CallId before
					// the property is stored. Null data throws from toString; the catch below
					// absorbs it, so no property is set.
					sipServiceProvider.setCallProperty(
							sipServiceProvider.getCallId(callId), 
							"call.video.resolution", event.getData()
							.toString());
				}
				break;

				case 102: {
					// Video start first switches on the provider's video state, then records the
					// negotiated media string from the event data.
					LOGGER.fine("MEDIA_VIDEO_START :: " + callId);
					sipServiceProvider
							.handleVideoEnabled(callId);
					sipServiceProvider
							.setCallProperty(
									sipServiceProvider.getCallId(callId),
									"call.negotiated.media", event
											.getData().toString());
				}
				break;
				
				case 103: {
					// Mirrors the start case: video is switched off, then the negotiated media is
					// recorded again from the data.
					LOGGER.fine("MEDIA_VIDEO_STOP :: " + callId);
					sipServiceProvider
							.handleVideoDisabled(callId);
					sipServiceProvider
							.setCallProperty(
									sipServiceProvider.getCallId(callId),
									"call.negotiated.media", event
											.getData().toString());
				}
				break;

				case 114: { // video delayed
					// Only a true value is ever stored here; nothing in this adapter resets
					// call.video.delay.
					sipServiceProvider
							.setCallProperty(
									sipServiceProvider.getCallId(callId),
									"call.video.delay", Boolean.TRUE
											.toString());
				}
				break;

				case 110: {
					// This message comes from the softphone strings class, named in full, not from
					// the core Errors class imported above.
					String errorMessage = com.ibm.collaboration.realtime.telephony.softphone.strings.Errors.unable_complete_call_network_related;
					String details = null == event.getData()? "" : event //$NON-NLS-1$
							.getData().toString();

					// The same text is passed as both the message and the second text argument,
					// with the event data as details.
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details);
				}
				break;

				case 17: {
					String errorMessage = Errors.label_camera_not_supported;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);	
				}
				break;

				case 109: {
					// the event data is used as the error message
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$

					// All three text arguments are the event data, so an empty string is sent in
					// each slot when the data is null.
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									details,
									details,
									details
									);					
				}
				break;

				case 20: {
					String errorMessage = Errors.label_invalid_speaker;
					
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);					
				}
				break;

				case 19: {
					String errorMessage = Errors.label_invalid_microphone;
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);					
				}
				break;

				case 18: {
					String errorMessage = Errors.label_invalid_camera;
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details 
									);					
				}
				break;

				case 21: {
					String errorMessage = Errors.label_speaker_microphone_not_working;
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);					
				}
				break;

				case 22: {
					String errorMessage = Errors.label_unable_to_start_video;
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);										
				}
				break;

				case 23: {
					String errorMessage = Errors.label_sip_call_failure;
					String details = null == event.getData() ? "" : event
							.getData().toString(); //$NON-NLS-1$
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);										
				}
				break;

				case 13: {
					String errorMessage = Errors.error_verify_security_cert_available;
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);					
				}
				break;

				case 14: {
					String errorMessage = Errors.error_verify_self_signed_cert_available;
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);
				}
				break;

				case 15: {
					String errorMessage = Errors.error_verify_sever_hostname_available;
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);										
				}
				break;

				case 10: {
					String errorMessage = Errors.
						error_in_call_verify_turn_server;
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					// This case and the five after it add a fifth argument, info. The remaining
					// error cases call the four-argument form.
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);					
				}
				break;

				case 8: {
					String errorMessage = Errors
							.error_in_call_verify_turn_authentication_conf;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);										
				}
				break;

				case 7: {
					String errorMessage = Errors
							.error_in_call_verify_ice_allocation;
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);										
				}
				break;

				case 12: {
					String errorMessage = Errors
							.error_in_call_verify_turn_went_down;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);					
				}
				break;

				case 11: {
					String errorMessage = Errors
							.error_in_call_verify_turn_settings;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);										
				}
				break;

				case 9: {
					String errorMessage = Errors
							.error_in_call_verify_turn_available;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details,
									"info"
									);					
				}
				break;

				case 6: {
					String errorMessage = Errors.
						error_message_sip_registration_failure;
					// Registration failures use the four-argument form without the info argument,
					// like the device errors above.
					String details = null == event.getData() ? "" : event
							.getData().toString();
					
					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);					
				}
				break;

				case 16: {
					String errorMessage = Errors.
						label_registration_failed_invalid_properties;
					String details = null == event.getData() ? "" : event
							.getData().toString();

					this.sipServiceProvider
							.sendServiceErrorEvent(
									callId,
									errorMessage,
									errorMessage,
									details
									);										
				}
				break;

				// Unlisted media types are ignored.
				default:
					break;
			}
		} catch (Throwable e) {
			// Errors are logged through throwing and otherwise swallowed, as in
			// phoneEventReceived.
			LOGGER.throwing(CNAME, "mediaEventReceived", e);
		}
	}

	@Override
	public Properties getProperties(String key) {
		// Property lookups are delegated to the provider; configMap is not consulted here.
		return sipServiceProvider.getProperties(key);
	}
	
	@Override
	public Object getProperty(String key, String value) {
		return sipServiceProvider.getProperty(key, value);
	}

	@Override
	public synchronized void destroy() throws Throwable{
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "destroy"
				, "initialized=" + initialized);

		// Only an initialised adapter is torn down. Calling destroy twice, or before any register,
		// does nothing.
		if ( initialized) {
			// remove all softphone instances
			softphone.destroyMFWInstance();

			// remove all configurations
			this.configMap.clear();
			
			// The listener is removed only after the instances are destroyed and the configs
			// cleared. uninit comes last, and resetting initialized makes the next register
			// initialise the controller again.
			softphone.removeSoftphoneListener(this);
			softphone.uninit();
			initialized = false;
		}
	}

	@Override
	public synchronized void register(Properties props) throws Throwable{
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.logp(Level.FINEST, CNAME, "register"
				, "props=" + LoggingUtil.getPropertiesAsString(props));		
		
		// The calling thread blocks until the worker thread finishes the registration. Because
		// this method is synchronized, other synchronized calls on the adapter wait as well.
		execRegister( props, false);
	}
	
	private void execRegister( final Properties props, final boolean update) throws Throwable {
		// A one-slot array carries any Throwable out of the Runnable, whose run method cannot
		// throw checked exceptions.
		final Throwable[] results = new Throwable[1];
		
		// submit with a result object returns that same array from get once run completes, so the
		// slot is read only after the task has finished.
		Future<Throwable[]> future = this.executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					register(props, update);
				} catch( Throwable t) {
					results[0] = t;
				}
			}
		}, results);
		
		// get blocks for as long as the registration takes, including any wait for a login token.
		// An interrupt or an executor failure surfaces as its own exception.
		Throwable[] throwResult = future.get();
		
		// Rethrowing on the calling thread makes a failure on the worker look like a direct
		// failure of register.
		if (null != throwResult[0] ) throw throwResult[0];
	}

	
	private void register(Properties props, boolean update) throws Throwable {
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "register"
				, "props=" + LoggingUtil.getPropertiesAsString(props)
				+ " update=" + update);		
		
		String resolvedAddress = null;
		String communityId = props.getProperty("community.id", null);
		String userName = props.getProperty("sip.user.name", null);
		String proxyAddress = props.getProperty("sip.proxy.address", null);
		String listeningAddress = null;
		
		// If the community id, user name or proxy address is missing, register returns quietly.
		// Nothing is saved, nothing is thrown, and only a FINE log records it.
		if (communityId == null || userName == null
			|| proxyAddress == null) {
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CNAME, "register",
					"register not sent"
					+ " update="
					+ " communityId=" + communityId
					+ " sipUserName=" + userName
					+ " sipProxyAddress=" + proxyAddress);
			return;
		}
		
		try {
			// Credentials come first because they may write sip.auth.id and sip.auth.tokens into
			// props, which is the object stored by addConfig right after.
			String[] credentials = getAuthorizationInfo(
					communityId, props);
			
			int[] registerTimers = getRegistrationTimers(props);

			// save the configuration
			this.addConfig(props);

			// The softphone configuration is a filtered copy with preferences merged in, built
			// after the config is saved so a failure here still removes it.
			Properties configProps = getSoftphoneConfig(communityId, props);

			// Locking on the softphone keeps the one-time init and the register call together.
			// isInitialized reads the flag without this lock.
			synchronized (this.softphone) {

				// Only the first register initialises the controller, using that call's
				// configuration; configs from later registers reach the controller only through
				// registerProxy.
				if (!this.initialized) {
					softphone.init(configProps);
					softphone.addSoftphoneListener(this);
					this.initialized = true;
				}
				// Resolved again here, separately from the sip.listening.address computed inside
				// getSoftphoneConfig.
				resolvedAddress = resolveLocalAddress(communityId, proxyAddress);

				// credentials holds user, password and tokens in that order. listeningAddress is
				// always null in this method.
				softphone.registerProxy(credentials[0],
						credentials[1], credentials[2], userName,
						proxyAddress, registerTimers[0],
						registerTimers[1], listeningAddress,
						communityId, resolvedAddress,
						props);
			}
		}
		catch (Throwable t) {
			// remove the failed configuration from the map
			this.removeConfig(props);
			// Whatever step failed, the saved config is removed by Properties equality before the
			// Throwable is rethrown. That removal also drops an equal config saved earlier, even
			// when the failure came before addConfig.
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CNAME, "register"
					, " sipProxyAddress=" + proxyAddress
					+ " resolvedAddress=" + resolvedAddress
					+ " resolved local address=" + resolveLocalAddress(communityId, proxyAddress));
			throw t;
		}
			
	}

	@Override
	public synchronized void unregister(Properties props) throws Throwable {
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.logp(Level.FINEST, CNAME, "unregister"
				, "props=" + LoggingUtil.getPropertiesAsString(props));
		
		// Failures, including those from the worker thread, are only logged at FINE; callers of
		// unregister never see them.
		try {
			execUnregister(props, true);
		} catch (Throwable t) {
			LOGGER.logp(Level.FINE, CNAME, "unregister", t.getMessage(), t);
		}
	}

	/**
	 * Same hand-off as execRegister: the work runs on the single worker, and its Throwable is
	 * rethrown here after get returns.
	 */
	private void execUnregister( final Properties props, final boolean requireActive) throws Throwable {
		final Throwable[] results = new Throwable[1];
		
		Future<Throwable[]> future = this.executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					unregister(props, requireActive);
				} catch( Throwable t) {
					results[0] = t;
				}
			}
		}, results);
		
		Throwable[] throwResult = future.get();
		
		if (null != throwResult[0] ) throw throwResult[0];
	}

	private void unregister(Properties props, boolean requireActive) throws Throwable {
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "unregister"
				, "props=" + LoggingUtil.getPropertiesAsString(props)
				+ " requireActive=" + requireActive);

		String communityId = props.getProperty("community.id", null);
		String userName = props.getProperty("sip.user.name", null);
		String proxyAddress = props.getProperty("sip.proxy.address", null);
		String listeningAddress = null; 
		props.getProperty("sip.register.callid");
		// Lookup is by exact key first, then by user and proxy alone. When nothing matches,
		// existingConfig is null.
		Properties existingConfig = 
			getConfig(communityId, userName, proxyAddress);

		// No stored config, or a stored config without the flag, counts as active, so an unknown
		// registration still gets its unregister sent.
		boolean activeRegistration = (null == existingConfig)
			? true
			: existingConfig.getProperty("active.registration"
				, Boolean.TRUE.toString()).equals(Boolean.TRUE.toString());

		// Sending requires all three identifiers, an initialised controller and an active
		// registration.
		if (communityId != null && userName != null
			&& proxyAddress != null
			&& isInitialized()
			&& activeRegistration) {

			// Credentials are gathered exactly as in register and may again wait for a login
			// token.
			String[] credentials = getAuthorizationInfo(
					communityId, props);

			synchronized (softphone) {
				String resolvedAddress = resolveLocalAddress(communityId, proxyAddress);
				// This is the same call as in register, but with expiry and keep-alive both set to
				// zero.
				softphone.registerProxy(credentials[0],
						credentials[1], credentials[2], userName,
						proxyAddress, 0, 0, listeningAddress,
						communityId, resolvedAddress, props);
			}
			// Only the exact key is removed. A config found by the fallback scan under a different
			// community id stays in the map.
			this.configMap.remove(
				new StringBuilder()
					.append(communityId)
					.append(userName)
					.append(proxyAddress)
					.toString());
		} else {
			if (LOGGER.isLoggable(Level.FINE))
				LOGGER.logp(Level.FINE, CNAME, "unregister",
					new StringBuffer()
						.append("unregister not sent")
						.append(" requireActive=").append(requireActive)
						.append(" activeRegistration=").append(activeRegistration)
						.append(" communityId=").append(communityId)
						.append(" sipUserName=").append(userName)
						.append(" sipProxyAddress=").append(proxyAddress)
						.append(" existingConfig=").append(
							LoggingUtil.getPropertiesAsString(existingConfig)).toString());
		}
	}

	@Override
	public synchronized void updateRegistration(Properties props, String loginToken) throws Throwable{
		if (LOGGER.isLoggable(Level.FINE)) {
			// The login token is masked one star per character before logging; for example, abc
			// logs as three stars.
			LOGGER.logp(Level.FINE, CNAME, "updateRegistration"
				, new StringBuffer()
					.append("props=").append(LoggingUtil.getPropertiesAsString(props))
					.append(" loginToken=").append(null == loginToken ? null : loginToken.replaceAll(".", "*"))
					.toString());
		}

		try {
			String communityId = props.getProperty("community.id");
			// Without a community id, or with no community behind it, properties stays null and
			// nothing is updated.
			CommunityInternal community = null != communityId
				? CommunityUtil.getCommunity(communityId)
				: null;

			// properties is the new token string, built from the community's current login token
			// type and value.
			String properties = null != community
				? getAuthorizationTokens(community.getConfig())
				: null;
			if (properties != null) {
				List<Properties> configs = null;

				// Props that carry their own tokens are updated alone, even when that object is
				// not the one stored in configMap. Otherwise a snapshot of every stored config is
				// checked.
				if (props.containsKey("sip.auth.tokens")) {
					// update the registration
					configs = Arrays.asList(props);
				} else {
					// update all matching registrations
					configs = getConfigs();
				}
				for (int i = 0; i < configs.size(); i++) {
					// Only configs of the same community that already hold tokens are changed, so
					// a config registered with a password never gains tokens here.
					Properties config = (Properties) configs.get(i);
					// only update the registration
					// if auth tokens exist and are proper community
					if (communityId.equals(config.getProperty("community.id"))
						&& config.containsKey("sip.auth.tokens")
						) {
						String currentTokens = config.getProperty("sip.auth.tokens");
					
						// The new tokens replace the old ones in place. Because stored configs are
						// the registered objects, the next unregister or re-register reads these
						// tokens.
						config.setProperty("sip.auth.tokens", properties);
						if (LOGGER.isLoggable(Level.FINE)) {
							StringBuffer sb = new StringBuffer();
							sb.append("currentTokens value is ");
							if (null != currentTokens
								&& currentTokens.equals(properties) ) {
								sb.append("equal to updatedTokens");
							} else {
								sb.append("not equal to updatedTokens");
							}
							sb.append("\ncurrentTokens=").append(null == currentTokens ? null : currentTokens.replaceAll(".", "*"));
							sb.append("\nupdatedTokens=").append(properties.replaceAll(".", "*"));
							LOGGER.logp(Level.FINE	, CNAME, "updateRegistration"
									, sb.toString());
						}
							
						// The cookie header gets the raw loginToken argument, not the formatted
						// token string, and it is set once for each matching config.
						this.softphone.updateCookieHeader(communityId, loginToken); // set cookie on user registration
					} else {
						if (LOGGER.isLoggable(Level.FINE)) {
							StringBuffer sb = new StringBuffer();
							sb.append("unable to update registration for config=");
							sb.append(LoggingUtil.getPropertiesAsString(config)) ;
							sb.append("\nloginToken=").append(null == loginToken ? null : loginToken.replaceAll(".", "*"));	    		
							LOGGER.logp(Level.FINE	, CNAME, "updateRegistration",sb.toString());  
						}
					}
				}
			}
		} catch (Throwable t) {
			LOGGER.logp(Level.FINE	, CNAME, "updateRegistration", t.getMessage(), t);
		}
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public MediaEngine getMediaEngine() {
		// Casts whatever media manager the controller returns; a manager that is not a MediaEngine
		// makes this throw ClassCastException.
		return (MediaEngine) this.softphone.getMediaManager();
	}
	
	List getSupportedAudioCodecs() throws MediaException {
		// An empty immutable list stands in when there is no media engine. The same fallback is
		// used by the codec, resolution, bit rate and frame rate getters below.
		List codecs = Collections.EMPTY_LIST;
		
		if (null != getMediaEngine()) {
			codecs = getMediaEngine().getSupportedAudioCodecs();
		}
		return codecs;
	}
	
	List getSupportedVideoCodecs() throws MediaException {
		List codecs = Collections.EMPTY_LIST;
		
		if (null != getMediaEngine()) {
			codecs = getMediaEngine().getSupportedVideoCodecs();
		}
		return codecs;
	}

	List getSupportedResolutions() throws MediaException {
		List resolutions = Collections.EMPTY_LIST;
		
		if (null != getMediaEngine()) {
			resolutions = getMediaEngine().getSupportedResolutions();
		}
		return resolutions;
	}
	
	List getSupportedBitRates() throws MediaException {
		List bitRates = Collections.EMPTY_LIST;
		
		if (null != getMediaEngine()) {
			bitRates = getMediaEngine().getSupportedBitRates();
		}
		return bitRates;
	}

	List getSupportedFrameRates() throws MediaException {
		List frameRates = Collections.EMPTY_LIST;
		
		if (null != getMediaEngine()) {
			frameRates = getMediaEngine().getSupportedFrameRates();
		}
		return frameRates;
	}
	
	int[] getVideoParameters(String codec, String resolutionString
			, int frameRate ) throws MediaException {
		// Returns an empty array, not null, when there is no media engine.
		int[] params = new int[0];
		
		if (null != getMediaEngine()) {
			params = getMediaEngine().getVideoParameters(
					codec, resolutionString, frameRate);
		}
		return params;
	}
	
	// MediaController passthrough methods
	@Override
	public String connect(String callId, String localParty,
			String remoteParty, String messageText) throws SoftphoneException {

		// This and the call methods that follow pass straight through to the controller with their
		// arguments unchanged.
		return this.softphone.connect(callId, localParty, remoteParty
				, messageText);
	}

	@Override
	public boolean disconnect(String callId) throws SoftphoneException {
		return this.softphone.disconnect(callId);
	}

	@Override
	public boolean answer(String callId) throws SoftphoneException {
		// The one-argument answer passes a fixed type of 3 and empty name, number and href to the
		// controller.
		return this.softphone.answer(callId, 3
				, "","","");
	}

	public boolean answer(String callId, int sipType, String name
			, String number, String href) throws SoftphoneException {
		
		return this.softphone.answer(callId, sipType, name, number, href);
	}
	
	public int startFPCCCall(String callId, String remoteParty,
			int callModel) throws SoftphoneException {

		return this.softphone.startFPCCCall( callId, remoteParty, callModel);
	}

	@Override
	public boolean pause(String callId, boolean hold)
			throws SoftphoneException {
		return this.softphone.pause(callId, hold);
	}

	@Override
	public boolean muteAudio(String callId, boolean mute) throws SoftphoneException {
		return this.softphone.muteAudio(callId, mute);
	}

	@Override
	public boolean muteVideo(String callId, boolean mute) throws SoftphoneException {
		return this.softphone.muteVideo(callId, mute);
	}


	@Override
	public boolean decline(String pluginCallId) throws SoftphoneException {
		
		return this.softphone.decline(pluginCallId);
	}


	@Override
	public boolean subscribe(String callId, String target, String event)
			throws SoftphoneException {

		return this.softphone.subscribe(callId, target, event);
	}

	@Override
	public String message(String callId, String target, String text)
			throws SoftphoneException {

		return this.softphone.message(callId, target, text);
	}

	@Override
	public String message(String callId, String target, String from,
			String to, String text) throws SoftphoneException {

		return this.softphone.message(callId, target, from, to, text);
	}

	@Override
	public String info(String callId, String target, String event)
			throws SoftphoneException {
		return this.softphone.info(callId, target, event);
	}

	@Override
	public void startRecording(String callId, String remoteParty,
			OutputStream stream, boolean compress) throws MediaException {
		this.softphone.startRecording(callId, remoteParty, stream, compress);
	}
	
	@Override
	public void stopRecording(String callId) throws MediaException {
		this.softphone.stopRecording(callId);
	}
	
	@Override
	public SoftphoneDeviceController getDeviceController(){
		return this.softphoneDeviceController;
	}

	@Override
	public void sendDTMF(String callId, int button) {
		// DTMF failures are logged and swallowed, so the caller gets no signal that the tone was
		// not sent.
		try {
			this.softphone.sendDTMF(callId, button);
		} catch (SoftphoneException spe) {
		    LOGGER.throwing(CNAME, "sendDTMF", spe);
		}
	}

	@Override
	public synchronized boolean startVideo(String callId, Canvas videoComposite, Canvas localCanvas)  
			throws SoftphoneException {
		// The video calls are synchronized on the adapter, so they also wait for a running
		// register, unregister, destroy or updateRegistration to finish.
		return this.softphone.startVideo(callId, videoComposite, localCanvas);
	}

	@Override
	public synchronized boolean stopVideo(String callId) throws SoftphoneException {
		return this.softphone.stopVideo(callId);
	}
	
	@Override
	public synchronized boolean setVideoLayout(String callId, Object[] videoComposite) throws SoftphoneException {
		return this.softphone.setVideoLayout(callId, videoComposite);
	}
	
	/**
	 * hasAudio and hasVideo share the adapter lock with the video calls above.
	 */
	synchronized boolean hasAudio(String callId) throws SoftphoneException {
		return this.softphone.hasAudio(callId);
	}
	
	synchronized boolean hasVideo(String callId) throws SoftphoneException {
		return this.softphone.hasVideo(callId);
	}

	@Override
	public boolean hasDTMF(String callId) throws SoftphoneException {

		return this.softphone.hasDTMF(callId);
	}
	
	/**
	 * Picks the local IP address to use toward remoteAddr in up to three steps. First it takes the
	 * provider's answer. If that answer is null or filtered, it falls back to the local end of the
	 * community's Sametime connection. If the address is still filtered, it scans the network
	 * adapters. Any Exception along the way gives an empty string.
	 */
	String resolveLocalAddress(String communityId, String remoteAddr) {
		long now = System.currentTimeMillis();
		
		String resolvedLocalAddress = "";
		try {
			Preferences prefs = Preferences.getPreferences();
			
			// A nat.enabled value that is missing or anything other than true reads as false.
			boolean nat = Boolean.valueOf(prefs.getProperties(communityId).getProperty("nat.enabled")).booleanValue();

			resolvedLocalAddress = this.sipServiceProvider.getLocalHostAddress(remoteAddr);
			// A filtered address is treated the same as no address, which forces the fallback.
			if ( null == resolvedLocalAddress ||
					isFilteredAddress(communityId, resolvedLocalAddress)) {
				// Defaults to 1, so when no connection info is found, the NAT warning below is not
				// raised.
				int type = 1;
				
				try {
					Connection conn = null;
					ConnectionHandler handler = null;
					
					// fall back to the local address of the Sametime connection
					Object protocolSession = CommunityUtil.getProtocolSession(communityId);
					if (null != protocolSession && protocolSession instanceof STSession) {
						// The Sametime session's STBase component gives the live connection
						// handler. Its connection's local address replaces the provider's answer.
						STBase stBase = (STBase) (CommunityService) ((STSession)protocolSession).getCompApi("com.lotus.sametime.community.STBase");
						handler = stBase.getConnectionHandler();
						if (null != handler) {
							conn = handler.getConnection();
							if (null != conn) {
								resolvedLocalAddress = conn.getLocalAddress().getHostAddress();
								ConnectionInfo connInfo = conn.getConnectionInfo();
								if (null != connInfo ) {
									type = connInfo.getConnectionType();
								}
							}
						}
					}
					
					if (LOGGER.isLoggable(Level.FINE)) {
						StringBuffer sb = new StringBuffer();
						sb.append("resolvedLocalAddress=").append(resolvedLocalAddress);
						
						Community community = CommunityUtil.getCommunity(communityId);
						sb.append(" community=").append(community);
						if (null != community) {
							sb.append(" loggingIn=").append(community.isLoggingIn());
							sb.append(" loggedIn=").append(community.isLoggedIn());
						}
						
						PersonInternal lp = PeopleUtil.getLocalPerson(communityId);
						if ( null != lp) { 
							sb.append(" voip cap=").append(lp.getCapablityValue("voip"));
						}
						
						sb.append(" session=").append(protocolSession);
						sb.append(" connHandler=").append(handler);
						sb.append(" conn=").append(conn);
						sb.append(" connType=").append(type);
						sb.append(" natEnabled=").append(nat);
						
						LOGGER.logp(Level.FINE, CNAME, "resolveLocalAddress", sb.toString());
					}
				} catch (Throwable t) {
					// A failure while reading the connection is logged. The NAT check still runs
					// with whatever address and type were gathered.
					LOGGER.throwing(CNAME, "resolveLocalAddress", t);
					// keep going...
				}
				// NAT configuration is required for connection types other than 0 and 1
				if (type != 0
					&& type != 1
					&& !nat) {
					
					// Only a warning is logged. The address found so far is still returned, and
					// registration continues.
					LOGGER.logp(Level.FINE, CNAME, "resolveLocalAddress"
							, "NAT configuration is required for ST connection type=" + type);
					
					String msg = Errors.softphone_unavailable_incomplete_confguration;
					LoggingUtil.LOGGER.logp(Level.WARNING, CNAME, "resolveLocalAddress",
							NLS.bind(LogMessages.warn_problem_softphone_configuration, msg));
				}

			}

			// Only an address that is still filtered triggers the adapter scan. A null scan result
			// keeps the filtered address.
			if ( null != resolvedLocalAddress && this.isFilteredAddress(communityId, resolvedLocalAddress) ) {
				String nonFilteredAdapterAddress = resolveAdapterAddress( communityId, remoteAddr);
				if (null != nonFilteredAdapterAddress) {
					resolvedLocalAddress = nonFilteredAdapterAddress;
				}
			}
			
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.logp(Level.FINE, CNAME, "resolveLocalAddress"
					, new StringBuffer()
						.append("elapsed time=").append(System.currentTimeMillis() - now)
						.append(" communityId=").append(communityId)
						.append(" remoteAddr=").append(remoteAddr)
						.append(" resolved resolvedLocalAddress=").append(resolvedLocalAddress)
						.toString());
			}
	
		} catch (Exception e) {
			LOGGER.warning("error getting resolvedLocalAddress" + e);
			// An Exception resets the result to an empty string rather than null. Errors thrown by
			// the steps above are not caught here.
			resolvedLocalAddress = "";
		}

		return resolvedLocalAddress;
	}

	String resolveAdapterAddress(String communityId, String remoteAddr) {
		long now = System.currentTimeMillis();
		
		String nonFilteredAdapterAddress = null;
		
		try {
			// Splitting on ':' and ';' leaves the host as the token after an optional sip or sips
			// scheme. For example, sip:pbx:5061;transport=tls gives sip, pbx, 5061 and
			// transport=tls, and pbx is resolved.
			StringTokenizer uriTokenizer = new StringTokenizer(remoteAddr, ":;"); //$NON-NLS-1$

			if ( (remoteAddr.startsWith("sip:") || remoteAddr.startsWith("sips:")) //$NON-NLS-1$ //$NON-NLS-2$
					&& uriTokenizer.hasMoreTokens()) {
					// skip the scheme
					uriTokenizer.nextToken();
			}
			InetAddress inaRemoteAddr = InetAddress.getByName(
					uriTokenizer.hasMoreTokens() ? uriTokenizer.nextToken() : ""); //$NON-NLS-1$
			
			// iterate over the interfaces to find one that can reach the remote
			int remotePort = Preferences.getPreferences().getInt("resolve.softphone.local.address.timeout") * 1000;
			// remotePort holds the resolve.softphone.local.address.timeout preference converted
			// from seconds to milliseconds, so 5 becomes 5000. It is used only as the reachability
			// timeout, and each interface is probed with the default TTL of 0.
			Enumeration netIfs = NetworkInterface.getNetworkInterfaces();
			while( netIfs.hasMoreElements()) {
				NetworkInterface netIf = (NetworkInterface) netIfs.nextElement();
				
				StringBuffer sb = new StringBuffer();
				
				// isReachable can block up to that timeout for each interface, so the total time
				// grows with the number of interfaces.
				boolean isReachable = inaRemoteAddr.isReachable(netIf, 0, remotePort);
				
				if ( isReachable) {
					Enumeration nwInetAddresses = netIf.getInetAddresses();
					while( nwInetAddresses.hasMoreElements()) {
						InetAddress sourceInetAddress = (InetAddress) nwInetAddresses.nextElement();
						// ignore the loopback
						if (sourceInetAddress.isLoopbackAddress()) {
							continue;
						}
						sb.append(sourceInetAddress).append(' ');
						
						// if resolved address is not filtered and matches the remote address family
						// the local address to bind to has been found
						String hostAddress = sourceInetAddress.getHostAddress();

						// Filtered addresses are skipped. An address is taken when its IPv4 or
						// IPv6 family matches the remote address.
						if (isFilteredAddress(communityId, hostAddress)) {
							continue;
						}
						else if ( (inaRemoteAddr instanceof Inet4Address) && (sourceInetAddress instanceof Inet4Address) ||
									(inaRemoteAddr instanceof Inet6Address) && (sourceInetAddress instanceof Inet6Address) ) {
							nonFilteredAdapterAddress = hostAddress;
							// This break leaves only the address loop, and the interface loop goes
							// on. A later reachable interface with a matching address replaces the
							// value, so the last match wins.
							break;
						}
					}
				}
				
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CNAME, "resolveLocalAddress"
						, new StringBuffer()
							.append("inaRemoteAddr=").append(inaRemoteAddr)
							.append(" isReachable=").append(isReachable)
							.append(" with netIf=").append(netIf)
							.append(" nonLoopbackAddrs=").append(sb.toString())
							.toString());
				}
			}
		} catch (Throwable t) {
			// A failure stops the scan but keeps any address already found.
			LOGGER.throwing(CNAME, "resolveLocalAddress", t);
			// keep going...
		}
		
		if ( LOGGER.isLoggable( Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "resolveLocalAddress"
				, new StringBuffer()
					.append("elapsed time=").append(System.currentTimeMillis() - now)
					.append(" remoteAddr=").append(remoteAddr)
					.append(" resolved resolvedLocalAddress=").append(nonFilteredAdapterAddress)
					.toString());
		}
		
		// Null means no reachable, unfiltered address of the same family was found.
		return nonFilteredAdapterAddress;
	}

	/**
	 * Save the properties for each list of configurations
	 * configTable key is a composite string value of communityId, userName and proxyAddress
	 * 
	 * @param props
	 */
	private void addConfig( Properties props) {
		// register has already checked that community id, user and proxy are non-null, so neither
		// the key nor the toLowerCase below sees null.
		String communityId = props.getProperty("community.id");
		String userName = props.getProperty("sip.user.name");
		String proxy = props.getProperty("sip.proxy.address");
		String cert = props.getProperty("sip.proxy.cert", null);
		String hash = props.getProperty("sip.proxy.cert.hash", null);
		
		// An explicit certificate and hash take precedence. Otherwise the host name of a TLS proxy
		// is trusted as an issuer.
		if (null != cert && null != hash) {
			SIPJSSEProvider.getSIPJSSEProvider().getAcceptedIssuers().put(cert, hash);			
		} else if (proxy.toLowerCase().contains(";transport=tls")) {
			// accept the TLS proxy server as an issuer
			int idx = 0;
			
			if (proxy.startsWith("sip:")
				|| proxy.startsWith("sips:")) {
				// Skips the scheme. For example, sip:pbx:5061;transport=tls starts the host at
				// index 4.
				idx = proxy.indexOf(':') + 1;
			}
			// The host ends at the next ':' before the port, or at the transport parameter when
			// there is no port. For example, sips:pbx;transport=tls gives pbx.
			int port = proxy.indexOf(':', idx);
			if (port < 0) {
				// the port wasn't specified
				port = proxy.toLowerCase().indexOf(";transport=tls");
			}
			String server = proxy.substring(idx, port);

			SIPJSSEProvider.getSIPJSSEProvider().addAcceptedIssuer(
				server);
		}


		// Key example: community c1, user alice@pbx and proxy sip:pbx give c1alice@pbxsip:pbx,
		// with no separators. A second register with the same three values replaces the first.
		configMap.put(
			new StringBuilder()
				.append(communityId)
				.append(userName)
				.append(proxy)
				.toString(),
			props);
	}
	
	private void removeConfig( Properties props) {
		// Keys are copied to an array first, so entries can be removed while looping. Every key
		// whose Properties equals props entry by entry is removed.
		Object[] keys = configMap.keySet().toArray();
		for (int i=0; i < keys.length; i++) {
			Object key = keys[i];
			if (configMap.get(key).equals(props)) {
				configMap.remove(key);
			}
		}
	}
	
	private Properties getConfig( String communityId, String userName, String proxy) {
		Properties config = null;
		if (null != communityId && null != userName && null != proxy) {			
	
			config = configMap.get(
				new StringBuilder()
					.append(communityId)
					.append(userName)
					.append(proxy)
					.toString());
			// The fallback ignores the community id and returns the first config with the same
			// user name and proxy address. Hashtable order decides which one when several match.
			if ( null == config) {
				
				Iterator iter = configMap.values().iterator();
				Properties tmpConfig;
				
				while( iter.hasNext()) {
					tmpConfig = (Properties)iter.next();
					if (userName.equals(tmpConfig.getProperty("sip.user.name"))
							&& proxy.equals(tmpConfig.getProperty("sip.proxy.address"))) {
						config = tmpConfig;
						break;
					}
				}
			}
		}
		return config;
	}
	
	private Properties getSoftphoneConfig(String communityId, Properties config) {
		// Working on a clone keeps the preference overrides and SIP stack settings out of the
		// stored config.
		Properties props = (Properties) config.clone();
		
		// override config properties with preferenced values
		Properties preferences = Preferences.getPreferences().getProperties(communityId);
		for (Iterator iter = preferences.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			String value = (String) preferences.get(key);
			// Only non-empty preference values override; a missing or empty preference leaves the
			// registered value in place.
			if ( null != value && !value.equals("")) {
				props.put(key, value);
			}
		}

		// remove all properties except the sip settings
		Properties configProps = Preferences.filterPreferences(props);

		//Endpoint SIP InstanceId
		if ( ! configProps.containsKey("sip.register.instance.id") ) {		
			// A new instance id is generated only when none survived filtering. It is saved back
			// to preferences, so later registrations reuse it.
			String uuid = UUID.randomUUID().toString();
			Preferences.getPreferences().setValue("sip.register.instance.id", uuid);

			configProps.setProperty("sip.register.instance.id", uuid );
		}

		// append the softphone version number
		configProps.setProperty( 
			"sip.user.agent"
			, "Sametime-Softphone-"
			+ Activator.getDefault().getVersion());
		
		// The listening address is resolved from the merged proxy address, which a preference may
		// have replaced.
		configProps.setProperty("sip.listening.address",
			resolveLocalAddress(communityId, configProps.getProperty("sip.proxy.address")));				

		addTLSConfiguration(configProps);

		configProps.setProperty("com.ibm.sip.automatic.transaction.support", "true");
		configProps.setProperty(
			"com.ibm.sip.stack.timer.2xx.timeout", "120000"); //$NON-NLS-1$
		configProps.setProperty(
			"com.ibm.sip.object.pool.capacity.factor", "0"); //$NON-NLS-1$
		configProps.setProperty(
			"com.ibm.sip.object.cache.capacity.factor", "0"); //$NON-NLS-1$
		
		configProps.setProperty(
				"com.ibm.sip.queue.concurrency", "false");
		
		String mtuStr = configProps.getProperty("sip.mtu.length");
		if (mtuStr != null && !mtuStr.equals("")) {
			// A non-empty MTU is written back to preferences and also mapped onto the stack's path
			// MTU setting.
			Preferences.getPreferences().setValue("sip.mtu.length", mtuStr);
			configProps.setProperty("com.ibm.sip.stack.path.mtu", 
					mtuStr);
		}
		
		String outboundProxyStr = configProps.getProperty("javax.sip.OUTBOUND_PROXY", null);
		if(outboundProxyStr != null) {
			String host = null;
			int port = 5060;
			String transport = "UDP"; //Default
			// The value is normalised to host:port/transport with UDP as the default transport. "pbx"
			// becomes "pbx:5060/UDP" and "pbx:5070" becomes "pbx:5070/UDP". A non-numeric port
			// throws NumberFormatException out of register, which then removes the config.
			if(outboundProxyStr.indexOf(':') == -1 && outboundProxyStr.indexOf('/')== -1) {
				host = outboundProxyStr;
			} else if(outboundProxyStr.indexOf(':') != -1 && outboundProxyStr.indexOf('/')== -1){
				// host:port
				int idx = outboundProxyStr.indexOf(':');
				host = outboundProxyStr.substring(0, idx);
				port = Integer.parseInt(outboundProxyStr.substring(idx+1));
			} else {
				// host[:port]/transport
				int slash = outboundProxyStr.indexOf('/');
				// One more example: pbx/TCP has a slash but no colon, so the host is pbx, the port
				// stays 5060 and the result is pbx:5060/TCP.
				transport = outboundProxyStr.substring(slash+1);
				String hostPort = outboundProxyStr.substring(0, slash);
				int idx = hostPort.indexOf(':');
				if (idx == -1) {
					host = hostPort;
				} else {
					host = hostPort.substring(0, idx);
					port = Integer.parseInt(hostPort.substring(idx+1));
				}
			}
			
			configProps.setProperty("javax.sip.OUTBOUND_PROXY", new StringBuilder()
			.append(host).append(":").append(port)
			.append('/').append(transport).toString());
		}

		// The media engine object itself is put into the Properties, so this result does not hold
		// only strings.
		configProps.put("media.manager", Activator.getMediaEngine());

		return configProps;
	}
	
	private void addTLSConfiguration(Properties configProps) {
		// Copies the JSSE provider's name, algorithm, key store file and password into the SIP
		// stack settings. It reuses the same algorithm, file and password for the trust side and
		// sets context reuse to false.
		SIPJSSEProvider sipProvider = SIPJSSEProvider.getSIPJSSEProvider();

		configProps.setProperty(
			"com.ibm.sip.tls.provider",
			sipProvider.getName());

		configProps.setProperty(
			"com.ibm.sip.tls.key.manager",
			sipProvider.getAlgorithm());
		configProps.setProperty(
			"com.ibm.sip.tls.key.store.password",
			sipProvider.getKeyStorePassword());
		configProps.setProperty(
			"com.ibm.sip.tls.key.store.file",
			sipProvider.getKeyStoreFilename());
		configProps.setProperty(
			"com.ibm.sip.tls.trust.manager",
			sipProvider.getAlgorithm());
		// the trust store is the same store as the key store
		configProps.setProperty(
			"com.ibm.sip.tls.trust.store.password",
			sipProvider.getKeyStorePassword());
		configProps.setProperty(
			"com.ibm.sip.tls.trust.store.file",
			sipProvider.getKeyStoreFilename());
		configProps.setProperty(
			"com.ibm.sip.tls.context.reuse",
			"false");
	}
	
	/**
	 * Parse the string containing sip parameters and populate with available 
	 * community configuration
	 * 
	 * @param communityId
	 * @param sipParams
	 * @param entryId
	 * @return String[] of String[0]: requestURI, String[1]: toFields, String[2]: fromFields
	 */
	@Override
	public String[] getSIPParams(String communityId, String sipParams, 
			String entryId) {
		String [] params = null;
		
		Properties config = null;
		// The first stored config of the given community is used. Hashtable order decides which
		// one when there are several.
		for(Properties prop : this.configMap.values()) {
			if(prop.getProperty("community.id").equals(communityId)) {
				config = prop;
				break;
			}
		}
		
		// Returns null when the community has no stored config.
		if(config != null) {
			String reqURI = null;
			String to = null;
			String from = null;
			int idx = -1;
			
			// Entry ids that contain a sip or sips URI are parsed from the scheme onward, and any
			// text before it is dropped.
			if((idx = entryId.indexOf("sip:")) != -1  || 
				(idx = entryId.indexOf("sips:")) != -1){
				String addr = entryId.substring(idx);				
				// Example: sip:bob@pbx;to=sip:carol@pbx;from=sip:alice@pbx gives request URI
				// sip:bob@pbx, to sip:carol@pbx and from sip:alice@pbx. Without a from parameter,
				// from stays null, and parameters lacking '=' are skipped.
				StringTokenizer tokenizer = new StringTokenizer(	addr, ";" );

				if (tokenizer.countTokens () > 0){	
					reqURI = tokenizer.nextToken();
					to = reqURI;

					while(tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						int eqIdx = token.indexOf('=');
						if (eqIdx == -1) {
							continue;
						}
						String param = token.substring(0, eqIdx);
						String value = token.substring(eqIdx+1);

						if (param.equals("to")){
							to = value;
						} 
						else if (param.equals("from")) {
							from = value;
						}
					}
				} else {
					// node contains only a URI
					reqURI = addr;
					to = reqURI;
				}
			} else {
				// A bare entry id is addressed at the proxy domain. For example, entry 1234, user
				// alice@corp and proxy pbx give request URI and to 1234@pbx, and from alice@pbx.
				String tmp = null;
				
				tmp = entryId;
				
				to = tmp;
				String user = config.getProperty("sip.user.name");
				String proxy = config.getProperty("sip.proxy.address");
				
				if((idx = user.indexOf('@')) != -1){
					user = user.substring(0, idx);
				}
				// The proxy keeps only the text after its '@', while the user keeps the text
				// before its '@'.
				if((idx = proxy.indexOf('@')) != -1) {
					proxy = proxy.substring(idx+1);
				}
				
				reqURI = tmp + '@' + proxy;
				to = to + '@' + proxy;
				from = user + '@' + proxy;
			}	
			
			params = new String[]{ reqURI, to, from};
		}		
		return params;
	}

	
	/**
	 * Returns the authentication information for the given the configurations. 
	 * The properties are updated if some authentication information can be supplied..
	 * 
	 * @param props
	 * @return String[] of String[0]: userName, String[1]: password, String[2]: auth tokens
	 * @throws CredentialStoreException 
	 * @throws TelephonyRuntimeException 
	 * @throws UnsupportedEncodingException 
	 */
	private String[] getAuthorizationInfo(String communityId, Properties props) 
	throws CredentialStoreException, UnsupportedEncodingException  {
		String username, password = null;
		String tokens;
		
		username = (String)props.getProperty(
			"sip.auth.id", null);
		password = (String)props.getProperty(
			"sip.auth.password", null);
		tokens = (String)props.getProperty(
			"sip.auth.tokens", null);

		String authType = getAuthorizationType(props);

		if ( LOGGER.isLoggable( Level.FINE)) {
			StringBuffer sb = new StringBuffer();
			sb.append("username=").append(username);
			// Password and tokens are masked one star per character, and a null password logs as
			// empty.
			sb.append(" password=").append(null == password? "" : (password.replaceAll(".", "*")));
			sb.append(" tokens=").append(null == tokens ? null : tokens.replaceAll(".", "*"));
			sb.append(" authType=").append(authType);
			LOGGER.logp(Level.FINE, CNAME, "getAuthorizationInfo", sb.toString());
		}
	
		// With authentication type none, or no community id, the values read from props are
		// returned unchanged.
		if (!authType.equalsIgnoreCase("none") && null != communityId) {
			// retrieve the sametime user name
			if (username == null) {
				// use the mail address as default
				Person person = PeopleUtil.getLocalPerson(communityId);

				// The local person's directory entry supplies the mail address used as the SIP
				// auth id. It is written into props so later calls reuse it.
				DirectoryInfo directoryInfo = TelephonyCoreUtil.getDirectoryInfo(person);
				
				if ( null != directoryInfo ) {
					username = (String) directoryInfo.get("MailAddress");
					// associate the current user name with the configuration
					props.setProperty("sip.auth.id", username);
				}
				else {
					// Without directory info, registration is refused with a warning and a
					// TelephonyRuntimeException. person must be non-null here to build the
					// message.
					String msg = NLS.bind(Errors.userconfig_unavailable_incomplete_confguration, person.getDisplayName());
					LoggingUtil.LOGGER.logp(Level.WARNING, CNAME, "getAuthorizationInfo",
							NLS.bind(LogMessages.warn_problem_softphone_configuration, msg));
					throw new TelephonyRuntimeException(msg);
				}
			}
			
			// Stored credentials are consulted only when props gives neither a password nor
			// tokens.
			if (password == null && tokens == null) {
				
				CommunityInternal community = CommunityUtil
				.getCommunity( communityId);

				ICommunityCredential cert = CredentialStoreUtil.getCredentialStoreMgr()
					.getCommunityCredential(communityId);
				
				community.loadKey();			
				if ( null != cert) {
					try {
						// The stored key loses its trailing character through removeEncryptedFlag.
						// If the key is null or empty, that method returns null, new String then
						// throws, and the catch leaves password null.
						password = new String(removeEncryptedFlag(cert.getKey()));
					}
					catch (Exception e) {
						password = null;
					}
				}
				
				// An empty password, or LTPA authentication even with a password, switches to
				// login tokens after waiting for the token.
				if (null == password || password.equals("")
					|| authType.equalsIgnoreCase("LTPA") ) {

					waitForLoginToken(community);
					tokens = getAuthorizationTokens( community.getConfig());
				}

				if (null != tokens && !tokens.equals("")) {
					// Tokens are written back into props only when non-empty; the recovered
					// password is not written back.
					props.setProperty("sip.auth.tokens", tokens);
				}
			}
		}
		return new String[] { username, password, tokens};
	}
	
	private void waitForLoginToken(CommunityInternal community) {
		long now = System.currentTimeMillis();
		
		// The timeout is the tokenRetrievalTimeoutSecs preference in seconds, 30 by default.
		int timeout = Platform.getPreferencesService().getInt(Activator.PLUGIN_ID, "tokenRetrievalTimeoutSecs", 30, null);

		if ( LOGGER.isLoggable( Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "waitForLoginToken"
				, new StringBuffer()
					.append("community=").append(community.getHost())
					.append(" id=").append(community.getId())
					.append(" getting the cached community login token, timeout is:").append(timeout)
					.toString());
		}
		
		int i;
		// Polls once a second and stops as soon as a token appears, so at most timeout seconds
		// pass. For example, a token arriving after 2.5 s ends the wait at the check about 3 s in.
		// The method returns the same way on timeout, and the caller then reads a token that may
		// still be null.
		for (i=0; i<timeout && community.getConfig().getLoginToken() == null;i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop keeps waiting; Thread.sleep clears the
				// interrupt status when it throws.
				LOGGER.throwing(CNAME, "waitForLoginToken", e);
			}
		}
		
		if ( LOGGER.isLoggable( Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "waitForLoginToken"
				, new StringBuffer()
					.append("community=").append(community.getHost())
					.append(" id=").append(community.getId())
					.append(" timeout=").append(timeout)
					.append(" elapsed time=").append(System.currentTimeMillis() - now)
					.toString());
		}		
	}
	
	private String getAuthorizationTokens(CommunityConfig config) {
		String tokens = null;
		// Builds the form type="token" from the community config; for example, type T and token K
		// give T="K". A null token is appended as the text null, giving T="null".
		StringBuffer sb = new StringBuffer();
		sb.append(config.getLoginTokenType());
		sb.append('=');
		sb.append('"');
		sb.append(config.getLoginToken());
		sb.append('"');
		tokens = sb.toString();		
		return tokens;
	}
	
	private boolean isFilteredAddress(String communityId, String address) {
		boolean isFilteredAddress = false;

		Preferences prefs = Preferences.getPreferences();
		
		// When nat.enabled is true, no address is filtered at all.
		String nat = prefs.getProperties(communityId).getProperty("nat.enabled");
		
		// does address fall within the filter 
		if (!Boolean.valueOf(nat).booleanValue()) {
			String[] filters = prefs.getProperties(communityId).getProperty("network.address.filters").split("\\*");
			for (int i=0;i<filters.length;i++) {
				String filter = filters[i];
				if (address.startsWith(filter) ) {
	
					if (LOGGER.isLoggable(Level.FINE)) {
						StringBuffer sb = new StringBuffer("filtered address detected=");
						sb.append(address).append(" filter=").append(filter);
						
						LOGGER.logp(Level.FINE, CNAME, "isFilteredAddress", sb.toString());
					}
					isFilteredAddress = true;
					break;
				}
			}
		}
		
		return isFilteredAddress;
	}
	
	private Properties getConfig( SoftphoneEvent evt) {
		Properties config = null;
		
		// Both parties are lowercased before parsing, and stored values are then compared ignoring
		// case.
		String localParty = evt.getLocalParty().toLowerCase();
		String remoteParty;

		// look for the first 'sip' in the local party
		int idx = localParty.indexOf("<sip");
		// A display form such as "Alice" <sip:alice@pbx> is reduced to sip:alice@pbx. Unlike the
		// remote party below, the local party must then contain a closing '>'.
		if (idx != -1) {
			int end = localParty.indexOf('>', idx);
			localParty = localParty
			.substring(idx + 1, end);
		}
		
		// parts[1] is the user and parts[2] the host, in parseSipURI's order.
		String[] parts = parseSipURI(localParty);
		String localUser = parts[1];
		String localHost = parts[2];

		remoteParty = evt.getRemoteParty().toLowerCase();
		idx = remoteParty.indexOf("<sip");
		if (idx != -1) {
			int end = remoteParty.indexOf('>', idx);
			// Without a closing '>', the remote party is parsed whole.
			if (end != -1) {
				remoteParty = remoteParty
				.substring(idx + 1, end);
			}
		}

		parts = parseSipURI(remoteParty);
		String remoteUser = parts[1];
		String remoteHost = parts[2];
		
		Iterator iter = configMap.values().iterator();
		Properties tmpConfig;
		
		while( iter.hasNext()) {
			tmpConfig = (Properties)iter.next();

			parts = parseSipURI(
				tmpConfig.getProperty("sip.user.name"));

			String user = parts[1];
			
			parts = parseSipURI(
				tmpConfig.getProperty("sip.proxy.address"));
			
			String proxyHost = parts[2];
			
			// A config matches when its user and proxy host equal either the local or the remote
			// party's user and host. The first match in Hashtable order wins, and null means none
			// matched.
			if ((user.equalsIgnoreCase(localUser) && proxyHost.equalsIgnoreCase(localHost ))
				|| (user.equalsIgnoreCase(remoteUser) && proxyHost.equalsIgnoreCase(remoteHost )) ) {
				config = tmpConfig;
				break;
			}
	   	}		
		
		return config;
	}
	
	private String getAuthorizationType(Properties props) {
		String authType = null;
		try {
			// A sip.auth.type preference, resolved against props, wins. Lookup errors are logged
			// and treated as if there were no preference.
			Object prop = Preferences.getPreferences().getProperty(
				"sip.auth.type", props);
			
			if (null != prop) {
				authType = prop.toString();
			}
		}
		catch (Throwable t) {
			LOGGER.throwing(CNAME, "getAuthorizationType", t);
		}
		
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.logp(Level.FINE, CNAME, "getAuthorizationType"
				, "authType=" + authType);
		
		if (null == authType) {
			// the default authorization type is 'Basic' for TLS and 'none' for anything else
			String userName = props.getProperty("sip.user.name","").toLowerCase();
			String proxyUri = props.getProperty("sip.proxy.address","").toLowerCase();

			// Example: the user sips:alice@pbx, or a proxy containing transport=tls, gives Basic,
			// while a plain sip: user with a UDP proxy gives none. The checks run on lowercased
			// values.
			boolean isTLS =  userName.startsWith("sips") 
							|| userName.contains("transport=tls")
							|| proxyUri.startsWith("sips")
							|| proxyUri.contains("transport=tls");
							
			authType = isTLS? "Basic" : "none";
		}
		return authType;
	}
	
	private int[] getRegistrationTimers(Properties props) {
		// Defaults are 300 seconds for expiry and 0 for keep-alive.
		int registerExpire = 5 * 60;
		int registerKeepAlive = 0;
		
		try {
			// If the expiry value is not a number, the catch also skips the keep-alive lookup,
			// leaving both at their defaults. A bad keep-alive value keeps the expiry already
			// parsed.
			Object prop = Preferences.getPreferences().getProperty(
				"sip.register.expires", props);
			if ( null != prop) {
				registerExpire = Integer.parseInt(prop.toString());
			}
			prop = Preferences.getPreferences().getProperty(
				"sip.register.keep.alive", props);
			if ( null != prop) {
				registerKeepAlive = Integer.parseInt(prop.toString());
			}
			
		}catch (Throwable t) {
			LOGGER.throwing(CNAME, "getRegistrationTimers", t);
		}
		
		return new int[] { registerExpire, registerKeepAlive}; 
	}

	String getCommunityId(CallId pluginCallId) {
		// The CallId lookups here and below are answered by the provider.
		return this.sipServiceProvider.getCommunityId(pluginCallId);
	}

	String getVideoResolution(CallId callId) {
		return this.sipServiceProvider.getCallProperty(callId, "call.video.resolution");
	}

	@Override
	public List<Properties> getConfigs() {
		// Returns a fresh list, so callers can loop while configs are added or removed, but the
		// Properties inside are the stored objects.
		return new ArrayList<Properties>(configMap.values());
	}
	
	/**
	 * Splits a SIP URI into scheme, user, host, port and transport, each an empty string when
	 * absent. For example, sip:alice@pbx:5061;transport=tls gives sip, alice, pbx, 5061 and tls,
	 * and alice@pbx gives an empty scheme with user alice and host pbx.
	 */
	String[] parseSipURI( String sipUri) {
		int idx = 0;
		
		String scheme = "";
		String user = "";
		String host = "";
		String port = "";
		String transport = "";
		
		if (sipUri.startsWith("sip:") 
				|| sipUri.startsWith("sips:")) {
			
			// scheme
			idx = sipUri.indexOf(':');
			// idx moves past the colon, so the address starts after the scheme.
			scheme = sipUri.substring(0, idx++);
		}

		String address = sipUri.substring(idx);
		
		if ( address.contains( "@")
			|| address.contains( ":")
			|| address.contains(";")) {
		
			StringTokenizer st = new StringTokenizer(address, "@:;");
			
			// Tokens are read in the fixed order user, host, port. A trailing colon with nothing
			// after it makes nextToken throw NoSuchElementException.
			if ((address.contains("@") && address.contains(":"))) {
				// user details
				user = st.nextToken();
				// host
				host = st.nextToken();
				// port
				port = st.nextToken();
			}
			else if (address.contains("@")) {
				user = st.nextToken();
				host = st.nextToken();
			}
			else if (address.contains(":")) {
				host = st.nextToken();
				port = st.nextToken();
				
			} else if (address.contains(";")) {
				// With only parameters after the host, the host is the text before the first ';'.
				host = st.nextToken();
			}
		}
		else {
			// direct host address format
			host = address;							
		}
		
		// transport
		String keyword = ";transport=";
		// The transport is read from the original text at the position found in the lowercased
		// copy, so the value keeps its case. It ends at the next ';' or at the end of the text.
		idx = address.toLowerCase().indexOf(keyword);
		
		if(idx != -1) {
			int eIdx = idx + keyword.length();
			
			if ( (idx = address.indexOf(';', eIdx) ) != -1) {
				transport = address.substring(eIdx, idx);
			} else {
				transport = address.substring(eIdx);
			}
		}
		return new String[] { scheme, user, host, port, transport};
	}
	



	@Override
	public void writeSummary(PrintWriter writer) {
		
		try {
			writer.println("Detected Network Interfaces:");
			writer.println("=============================================");
			
			Enumeration netIfs = NetworkInterface.getNetworkInterfaces();
			while( netIfs.hasMoreElements()) {
				NetworkInterface netIf = (NetworkInterface) netIfs.nextElement();
				
				// Only interfaces with at least one address are printed.
				if ( netIf.getInetAddresses().hasMoreElements()) {
					writer.println( netIf.toString());
				}
			}
			writer.println();
			
			writer.println("SIP Service Configurations:");
			writer.println("=============================================");
			
			// Each stored config is printed with its community host, then the controller adds its
			// own summary. Any failure stops the output and is logged at FINER.
			List<Properties> configs = getConfigs();
			for (int i=0;i<configs.size();i++) {
				Properties config = (Properties) configs.get(i);
				String communityId = config.getProperty("community.id");
				
				String host = CommunityUtil.getCommunityHost(communityId);
				writer.println(
					new StringBuffer()
						.append("community=").append(host)
						.append(" communityId=").append(communityId)
						.toString());
				writer.println( LoggingUtil.getPropertiesAsString(config));
				writer.println("_____________________________________________");
			}
			
			writer.println();
			
			this.softphone.writeSummary(writer);
	
		} catch (Throwable t) {
			LOGGER.logp(Level.FINER, CNAME, "writeSummary", t.toString(), t);
		}
	}
	
	/**
	 * Runs configureDevices on the executor thread instead of the calling one.
	 */
	private void checkConfiguredDevices(){
		
		// The task is queued behind any running register or unregister on the single worker and is
		// not awaited; its failures are discarded.
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					softphoneDeviceController.configureDevices();
				} catch (Throwable t) {
					// ignored
				}
			}
		});
	}
	
	
	/**
	 * Starts the local video of a call.
	 * @param callId
	 * @return boolean
	 */
	public boolean startLocalVideo(String callId){
		// Always returns true; whatever the controller does with the call has no effect on the
		// result.
		softphone.startLocalVideo(callId);
		return true;
	}

	
	/**
	 * Stops the local video of a call.
	 * 
	 * @return boolean
	 */
	public boolean stopLocalVideo(String callId){
		// Always returns true, as in startLocalVideo.
		softphone.stopLocalVideo(callId);
		return true;
	}
	
	public List<String> getAllowedVideoLayouts(String callId, boolean amIFirstToShareOrAlreadyHhaveVideoActiveCall){
		return softphone.getAllowedVideoLayouts(callId, amIFirstToShareOrAlreadyHhaveVideoActiveCall);		
	}
	
	
	public void setVideoLayout(String callId, String layoutSelected){
		softphone.setVideoLayout(callId, layoutSelected);
	}
	
	public void dockUndockCallWindow(CallId callId, Canvas newCanvas){
		// The CallId is reduced to its string id for the controller; the same applies in
		// aboutToDockUndockCallWindow.
		softphone.dockUndockCallWindow(callId.getId(), newCanvas);
	}

	public void aboutToDockUndockCallWindow(CallId callId){
		softphone.aboutToDockUndockCallWindow(callId.getId());
	}
	
	/**
	* Remove the encrypted flag from the cached password
	*
	* @param pwChars the char[] array password with or without the encrypted flag 
	* @return the password without the encryption flag
	*/
	private char[] removeEncryptedFlag(char[] pwChars) {
		// Example: p, w, X becomes p, w. A single character is returned unchanged, and null or
		// empty input gives null.
		if (pwChars == null || pwChars.length == 0) {
			return null;
		}
		else if (pwChars.length == 1) {
			return pwChars;
		}
		
		char[] result = new char[pwChars.length-1];
		
		for (int i=0;i<result.length;i++) {
			result[i] = pwChars[i];
		}
		return result;
	}

	/**
	 * Verifies if remote address is reachable on remote host and port 
	 * using network interface.
	 * 
	 * @param networkInterface
	 * @param host
	 * @param port
	 * @param timeOutInSeconds
	 * @return
	 */
	public boolean isRemotePortReachable( NetworkInterface networkInterface, String host, int port, int timeOutInSeconds){
		
		boolean portIsReachable = false;
		Socket socket = null;
		
		// Every address of the interface is tried, even after one succeeds, so the result is true
		// if any address connects.
		Enumeration inetAddresses = networkInterface.getInetAddresses();
		while( inetAddresses.hasMoreElements()) {
			InetAddress netAddress = (InetAddress) inetAddresses.nextElement();
						
			try {
			
				socket = new Socket();
				// Binding to the interface address with port 0 takes an ephemeral local port, so
				// the connection goes out from that address.
				socket.bind(new InetSocketAddress(netAddress, 0));
				socket.setReuseAddress(true);
				// The timeout is converted from seconds to milliseconds, so 5 becomes 5000.
				socket.connect(new InetSocketAddress(host, port), timeOutInSeconds*1000);
				
			} catch (IOException e) {
				// continue still runs the finally block, which closes the socket.
				continue;		
			} finally{
				
				if (socket != null){
					
					// A connected socket marks success; the socket is closed either way.
					if (socket.isConnected()){
						LOGGER.logp(Level.FINE, CNAME, "isRemotePortReachable",
								new StringBuffer().append("Remote port " + port + " at "+ host + " is reachable.").toString());
						portIsReachable = true;
					}
				
					try {
						socket.close();
					} catch (IOException e) {}
				}
			}
		}	
		
		return portIsReachable;
	}
	
	private boolean setEventData(Properties config, SoftphoneEvent evt) {
		// Copies only RegistrationFailure from Properties data onto config. It returns true
		// whenever the data is Properties, even when that key is absent.
		if ( evt.getData() instanceof Properties) {
			Properties eventProps = (Properties) evt.getData();
			
			String key = "RegistrationFailure";
			if(eventProps.getProperty(key) != null)
				config.setProperty(key, eventProps.getProperty(key));
			
			return true;
		} else {
			return false;
		}
	}
}
