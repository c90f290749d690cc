/*
 * Turns call requests into call options and hands them to the call service provider registered in
 * ServiceHub. The Person-based startCall and joinPlace overloads first attach any pending provider
 * data from TelephonyCoreUtil, build options from the given Properties and drop the local user
 * from the callees. The options-based startCall then runs the call validators, records the
 * expected conference size and addresses, and has the call manager create and start a Call, while
 * joinPlace passes the addresses straight to the provider. createCallProperties seeds a new call's
 * Properties from the provider's conference settings, copying only the property names collected at
 * class load from PropertyNamesInternal.
 */
package com.ibm.collaboration.realtime.telephony.internal.util;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.impl.provider.ConferenceSettingsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;
import com.ibm.collaboration.realtime.telephony.internal.PropertyNamesInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Internal utility class related to telephony service
 * 
 */
public class CallUtil {

	private final static String CNAME = CallUtil.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CNAME);
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Filled once in the static block below, one slot per public field of PropertyNamesInternal; a
	 * slot stays null if reading its field throws.
	 */
	private static String[] knownPropertyNames; 
	
	static {
		// getFields returns only public fields, and for static constants the object passed to get
		// is ignored, so each slot receives the constant's value as a string.
		Field[] fields = PropertyNamesInternal.class.getFields(); 
		knownPropertyNames = new String[fields.length];
		for (int i=0; i<fields.length; i++) {
			try {
				knownPropertyNames[i] = fields[i].get(PropertyNamesInternal.class).toString();
			} catch (Exception e) {
				// Prevent bogus field access.
			}
		}
	}
	
	/**
	 * Null in gives null out; otherwise a fresh options object from CallFactory carries the given
	 * Properties.
	 */
	public static CallOptionsInternal createCallOptions(Properties properties) {
		CallOptionsInternal callOptions = null;
		if (properties != null) {
			callOptions = (CallOptionsInternal) CallFactory.getInstance().createCallOptions();
			callOptions.setProperties(properties);
		}
		return callOptions;
	}

	/**
	 * A ServiceException from the lookup is only printed and swallowed here, whereas joinPlace
	 * rethrows it as a TelephonyServiceException.
	 */
	public static void leavePlace(String API) throws TelephonyServiceException {
		try {
			 ((CallServiceProvider)ServiceHub.getService(CallServiceProvider.SERVICE_TYPE)).leavePlace(API);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	public static void joinPlace(Person callees[], EndpointDescriptor endpoint, boolean isTelephoneCall,
			boolean isVideoCall, CallListener callListener, CallValidationHandler callValidationHandler,
			Properties properties)throws TelephonyServiceException{

		// Pending provider data is attached under "ProviderData" and then cleared, so only the
		// next call started or joined picks it up; properties must therefore be non-null.
		if (TelephonyCoreUtil.getTcspiProviderData() != null) {
			properties.put("ProviderData", TelephonyCoreUtil.getTcspiProviderData());
			TelephonyCoreUtil.setTcspiProviderData(null);
		}

		// Same option setup as the Person-based startCall, except the result goes to joinPlace and
		// no Call is returned.
		CallOptionsInternal callOptions = CallUtil.createCallOptions(properties);
		callOptions.setServiceProviderId(properties.getProperty("ServiceProviderId"));
		callOptions.setTelephoneCall(isTelephoneCall);
		callOptions.setEndpointDescriptor(endpoint);
		callOptions.setCallees(excludeLocalUsers(callees));
		callOptions.setCallListener(callListener);
		callOptions.setVideoCall(isVideoCall);
		callOptions.setCallValidationHandler(callValidationHandler);

		joinPlace(callOptions);
		
	}
	
	/**
	 * Unlike startCall, this runs no call validators and creates no Call object. The provider gets
	 * the expected addresses directly, and a ServiceException from the lookup is rethrown as a
	 * TelephonyServiceException.
	 */
	public static void joinPlace(CallOptionsInternal callOptions) throws TelephonyServiceException {

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "joinPlace", callOptions);
		}

		Address[] inputAddresses = callOptions.getExpectedAddresses();

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Updated call options: "+callOptions);
		}
		try {
			CallServiceProvider service = (CallServiceProvider) ServiceHub.getService(CallServiceProvider.SERVICE_TYPE);
			service.joinPlace(Arrays.asList(inputAddresses),callOptions);
		} catch (ServiceException e) {
			throw new TelephonyServiceException(e);
		}

	}

	/**
	 * Prepares options exactly like the Person-based joinPlace, then runs the validating startCall
	 * and returns its Call, or null if validation refused the call.
	 */
	public static Call startCall(Person callees[], EndpointDescriptor endpoint, boolean isTelephoneCall,
			boolean isVideoCall, CallListener callListener, CallValidationHandler callValidationHandler,
			Properties properties)throws TelephonyServiceException{

		if (TelephonyCoreUtil.getTcspiProviderData() != null) {
			properties.put("ProviderData", TelephonyCoreUtil.getTcspiProviderData());
			TelephonyCoreUtil.setTcspiProviderData(null);
		}

		CallOptionsInternal callOptions = CallUtil.createCallOptions(properties);
		callOptions.setServiceProviderId(properties.getProperty("ServiceProviderId"));
		callOptions.setTelephoneCall(isTelephoneCall);
		callOptions.setEndpointDescriptor(endpoint);
		callOptions.setCallees(excludeLocalUsers(callees));
		callOptions.setCallListener(callListener);
		callOptions.setVideoCall(isVideoCall);
		callOptions.setCallValidationHandler(callValidationHandler);

		return startCall(callOptions);
	}

	public static Call startCall(CallOptionsInternal callOptions) throws TelephonyServiceException {

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME, "startCall", callOptions);
		}

		// Apply call validation to determine if the call can proceed.
		Set nonCallablePeople = new HashSet(Arrays.asList(callOptions.getCallees()));
		// The validation handler must be set on the options, since its validator list is read
		// without a null check.
		List validators = callOptions.getCallValidationHandler().getCallValidators();
		if (validators != null) {
			Iterator iter = validators.iterator();
			while (iter.hasNext()) {
				CallValidator validator = (CallValidator) iter.next();
				// Validators whose isValid is false are skipped; the first applicable validator
				// whose validateCall fails ends the method with null before any Call exists.
				if (validator.isValid(callOptions)) {
					boolean valid = validator.validateCall(callOptions);
					if (valid) {
						if (validator.getNotCallablePeople().size() > 0) {
							if(LOGGER.isLoggable(Level.FINE)) {
								LOGGER.fine(NLS.bind("Removing non callable people {0}", validator.getNotCallablePeople()));
							}
							nonCallablePeople.removeAll(validator.getNotCallablePeople());
						}
					} else {
						if(LOGGER.isLoggable(Level.FINE)) {
							LOGGER.fine(NLS.bind("Validation failed for {0}", validator));
							LOGGER.exiting(CNAME, "startCall", null);
						}
						return null;
					}
				}
			}
			// Callees are replaced by the filtered set only when a validator list exists; with a
			// null list they stay as given.
			Person callees[] = (Person[])nonCallablePeople.toArray(new Person[nonCallablePeople.size()]);
			callOptions.setCallees(callees);
		}
		// The first expected address is treated as the caller's own, so the array must hold at
		// least one entry.
		Address[] inputAddresses = callOptions.getExpectedAddresses();
		resolveCallerAddressURI(inputAddresses[0], callOptions);
		// Update properties for calls.
		callOptions.getProperties().setProperty("ExpectedConferenceUsers", Integer.toString(inputAddresses.length));
		callOptions.getProperties().put("ExpectedConferenceAddresses", Arrays.asList(inputAddresses));

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("Updated call options: "+callOptions);
		}
		// The call is created under the "placeId" property, which createCallProperties sets only
		// when a place id was given.
		Call call = callOptions.getCallManager().createCall(callOptions.getProperties().getProperty("placeId"));
		// Listener and endpoint are attached before startCall, so the listener is registered
		// before the call is started.
		call.addListener(callOptions.getCallListener());
		call.setEndpoint(callOptions.getEndpointDescriptor());
		call.startCall(Arrays.asList(inputAddresses),callOptions);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "startCall", call);
		}
		return call;
	}

	/**
	 * Logs the capabilities of each participant addressed by an address within the list.
	 * 
	 * @param addressList
	 */
	public static void logParticipantCapabilities(List<Address> addressList) {
		// All work, including person and capability lookups, happens only when FINE logging is on;
		// any Throwable inside the loop is caught, so logging cannot break the caller.
		if(LOGGER.isLoggable(Level.FINE)) {
			if(addressList != null && !addressList.isEmpty()) {
				try {
					for(Address address : addressList) {
						String participantId = address.getParticipantId();
						if(participantId != null) {
							if(!address.isOffline()) {
								StringBuilder message = new StringBuilder();
								String communityId = address.getCommunityId();
								if(communityId == null) {
									message.append("logParticipantCapabilities: Supported capabilities for participant ID ");
									message.append(participantId);
									message.append(" (no community ID specified)");
								} else {
									message.append("logParticipantCapabilities: Supported capabilities for participant ID ");
									message.append(participantId);
									message.append(" in community ");
									message.append(CommunityUtil.getCommunityHost(communityId));
									message.append(" (");
									message.append(communityId);
									message.append(")");
								}
								Person person = PeopleUtil.getPerson(participantId, communityId);
								// The person is cast to PersonInternal to reach its capabilities
								// list; a missing list still produces the header and end lines.
								CapabilitiesList capabilitiesList = ((PersonInternal) person).getCapabilitiesList();
								if(capabilitiesList != null) {							
									// Log each capability, one per line (in case there are many)
									Set<String> keys = (Set<String>) (Set) capabilitiesList.getKeys();
									for(String key : keys) {
										String capability = capabilitiesList.getCapabilityByKey(key);
										if(capability != null) {
											message.append(LINE_SEPARATOR);
											message.append("*** [");
											message.append(key);
											message.append(" = ");
											message.append(capability);
											message.append("]");
										}
									}
								}
								message.append(LINE_SEPARATOR);
								message.append("*** End of capabilities for participant ID ");
								message.append(participantId);
								LOGGER.fine(message.toString());
							} else {
								LOGGER.fine("logParticipantCapabilities: Address is offline for participant ID "+participantId);
							}
						} else {
							LOGGER.fine("logParticipantCapabilities: Address has no participant ID");
						}
					}
				} catch(Throwable e) {
					LOGGER.fine("Uexpected exception from logParticipantCapabilities: "+e.getMessage());
				}
			} else {
				LOGGER.fine("logParticipantCapabilities: Address list is null or empty");
			}
		}
	}
	
	/**
	 * Telephone wins over video: options marked as both give "c2c", and neither gives "voice".
	 */
	public static String getCallType(CallOptionsInternal callOptions) {
		String callType = null;
		if (callOptions.isTelephoneCall()) {
			callType = "c2c";

		} else if (callOptions.isVideoCall()) {
			callType = "video";
		} else {
			callType = "voice";
		}
		return callType;
	}

	/**
	 * Create a Properties object that is customized for a new call. 
	 * The properties are obtained from the service provider.
	 * @param communityId
	 * @param providerId
	 * @param addressUri
	 * @param placeId
	 * @return The customized Properties.
	 */
	public static Properties createCallProperties(String communityId, String providerId, String addressUri, String placeId) {

		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.entering(CNAME,"createCallProperties");
		}
		Properties properties = new Properties();

		ServiceProvider serviceProvider = null;
		// Only the conference service provider is looked up together with the community; every
		// other provider is found by its id alone.
		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
			// The conference service provider is looked up within the community.
			serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(providerId, communityId);
		} else {
			serviceProvider = ProviderFactory.getInstance().createServiceProviderManager().getProvider(providerId);
		}
		if (serviceProvider != null) {
			// Use the conference settings properties as a basis.
			ConferenceSettingsInternal conferenceSettings = (ConferenceSettingsInternal)serviceProvider.getConferenceSettings();
			Properties conferenceSettingsProperties = conferenceSettings.getConferenceSettingsProperties();
			copyKnownProperties(conferenceSettingsProperties, properties);			
		}
		else if(providerId != null) {
			// With no provider found, only the provider id is recorded; when a provider is found,
			// "ServiceProviderId" is present only if the copied conference settings contain it.
			properties.setProperty("ServiceProviderId", providerId);
			LOGGER.log(Level.FINE, CNAME+"."+"createCallProperties"," - The retrieved service provider was null.");
		}

		// Each id is stored under its own key when non-null; a null id just logs at FINE and
		// leaves its key absent.
		if(communityId!=null){
			properties.setProperty("communityId",communityId);
		} else {
			LOGGER.log(Level.FINE, CNAME+"."+"createCallProperties"," - Property PROPERTY_COMMUNITY_ID has not been set.");			
		}
		if(addressUri!=null){
			properties.setProperty("addressUri", addressUri);
		} else {
			LOGGER.log(Level.FINE, CNAME+"."+"createCallProperties"," - Property PROPERTY_ADDRESS_URI has not been set.");			
		}
		if(placeId!=null){
			properties.setProperty("placeId", placeId);
		} else {
			LOGGER.log(Level.FINE, CNAME+"."+"createCallProperties"," - Property PROPERTY_PLACE_ID has not been set.");						
		}
		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.exiting(CNAME, "createCallProperties", properties);
		}

		// The preference is read after the exit trace, so the logged properties never show the
		// "MeetingRoomId" entry added below.
		boolean useConferenceForAllCalls = Platform.getPreferencesService()
							.getBoolean("com.ibm.collaboration.realtime.telephony.ui", 
									"useConferenceForAllCalls", false, null);
		// When the preference is on, every call gets "MeetingRoomId" set to "*", whatever provider
		// was found.
		if(useConferenceForAllCalls) {
			LOGGER.fine("useConferenceForAllCalls is true");
			// conference calls have a field here - that needs to be set
			properties.put("MeetingRoomId","*");
		}

		return properties;
	}

	private static void copyKnownProperties(Properties source, Properties target) {

		if(LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.entering(CNAME,"copyKnownProperties", target);

		}
		// Walks the known names and copies those with a non-null value in source; any other
		// entries in source are left behind.
		for(int i=0; i<knownPropertyNames.length; i++) {
			String propertyValue = source.getProperty(knownPropertyNames[i]); 
			if(propertyValue != null) {
				if(LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.exiting(CNAME, "Copy known property: "+knownPropertyNames[i]+"="+propertyValue);
				}
				target.put(knownPropertyNames[i], propertyValue);
			}
		}
		if(LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.exiting(CNAME,"copyKnownProperties",target);
		}
	}

	/**
	 * Keeps order and removes every entry that PeopleUtil.isMe reports as the local user; for
	 * example, [me, A, B] becomes [A, B].
	 */
	private static Person[] excludeLocalUsers(Person callees[]) {

		// exclude local users from the list of callees
		List listOfCallees = new ArrayList();
		Person callee = null;
		for (Person e : callees) {
			callee = e;
			if (!PeopleUtil.isMe(callee)) {
				listOfCallees.add(callee);
			}
		}
		return (Person[]) listOfCallees.toArray(new Person[listOfCallees.size()]);

	}

	/**
	 * Only a Sametime A/V computer endpoint overrides the caller address URI; for any other or
	 * absent endpoint the address is left as it is.
	 */
	private static void resolveCallerAddressURI(Address callerAddress, CallOptionsInternal options) {
		EndpointDescriptor endpointDescriptor = options.getEndpointDescriptor();
		if(endpointDescriptor != null && endpointDescriptor.isSametimeAvComputer()){
			callerAddress.setAddressUri(endpointDescriptor.getAddressUri());
		}
	}

	/**
	 * Resolve an address URI for an endpoint descriptor.
	 * 
	 * @param communityId The community Id used if needed to get the A/V computer endpoint
	 * 					  descriptor. (The communityId may be null.)
	 * @param endpoint The endpoint decriptor that needs to be resolved. (The endpoint may be 
	 * 				   null.)
	 * @return The address URI or null. This can be the address URI associated with endpoint
	 * 		   or the address URI associated with an "A/V computer" endpoint identified by
	 * 		   the communityId if the endpoint is a proxy.
	 */
	public static String resolveAddressURI(String communityId, EndpointDescriptor endpoint) {
		String addressUri = null;
		if(endpoint != null) {
			// A proxy endpoint borrows the URI of the community's A/V computer endpoint, giving
			// null when that endpoint is missing; a non-proxy endpoint returns its own URI.
			if (((EndpointDescriptorInternal)endpoint).isProxyComputer()) {
				EndpointDescriptor avComputer = EndpointManagerInternal.getAvComputerEndpoint(communityId);
				if(avComputer != null) {
					addressUri = avComputer.getAddressUri();
				}	
			} else {
				addressUri = endpoint.getAddressUri();
			}
		}
		return addressUri;
	}
}
