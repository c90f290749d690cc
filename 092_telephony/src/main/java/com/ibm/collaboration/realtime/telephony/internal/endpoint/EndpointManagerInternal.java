package com.ibm.collaboration.realtime.telephony.internal.endpoint;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.impl.CallFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.AbstractServiceListener;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Internal endpoint manager operations.
 */
public class EndpointManagerInternal extends EndpointManager
{
    /**
     * Key string for the computer endpoint that represents all possible target computer devices.
     */
    public static final String PROXY_COMPUTER_ENDPOINT_KEY = "ProxyComputer";

    private static final Logger _logger = Logger.getLogger(EndpointManagerInternal.class.getPackage().getName());
    private static int _computerTelephoneEndpointCount = 0;
    private static boolean _initialized = false;
    private static final String AV_COMPUTER_KEY_PREFIX = "AVC_";
    private static final String SUT_SOFTPHONE_KEY_PREFIX = "SUT_";
    private static final String FPCC_SOFTPHONE_KEY_PREFIX = "FPCC_";
    private static EndpointManagerServiceListener _listener;

    /**
     * Get the computer A/V endpoint for the specified community. The computer endpoint will be
     * created or removed in response to service available/unavailable events.
     * 
     * @param communityId
     *            community ID
     * @return computer A/V endpoint or null if none
     */
    public static EndpointDescriptor getAvComputerEndpoint(String communityId)
    {
        EndpointDescriptor endpoint = null;
        // A null community ID returns null without a lookup, rather than searching for a key built
        // from "null".
        if (communityId != null)
        {
            // The A/V computer key is built from the conference service provider ID, so only the
            // A/V computer for this community can match.
            endpoint = _computerEndpoints.get(createComputerEndpointKey(
                "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService", communityId));
        }
        else
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("getAvComputerEndpoint: No community ID specified, returning null");
            }
        }
        return endpoint;
    }

    /**
     * Get the computer endpoint for SIP phone via the specified community. The computer endpoint
     * will be created or removed in response to service available/unavailable events.
     * 
     * @param communityId
     *            community ID
     * @return computer SIP phone endpoint or null if none
     */
    public static EndpointDescriptor getFPCCComputerEndpoint(String communityId)
    {
        EndpointDescriptor endpoint = null;
        if (communityId != null)
        {
            // The key here comes from the sipphone provider ID, so this returns the "FPCC_" entry
            // for the community.
            endpoint = _computerEndpoints.get(createComputerEndpointKey("com.ibm.collaboration.realtime.telephony.sipphone",
                communityId));
        }
        else
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("getFPCCComputerEndpoint: No community ID specified, returning null");
            }
        }
        return endpoint;
    }

    /**
     * Get the endpoint that matches the specified address URI, none if none. An exact match is
     * performed first, followed by a partial match.
     * 
     * @param addressUri
     *            match address URI
     * @return endpoint or null if none
     */
    public static EndpointDescriptor getEndpointForAddressUri(String addressUri)
    {
        return getEndpointForAddressUri(addressUri, true);
    }

    /**
     * Get the endpoint that matches the specified address URI, none if none. An exact match is
     * performed first, followed by a partial match if allowed.
     * 
     * @param addressUri
     *            match address URI
     * @param allowPartialMatch
     *            whether to allow a partial number match
     * @return endpoint or null if none
     */
    public static EndpointDescriptor getEndpointForAddressUri(String addressUri, boolean allowPartialMatch)
    {
        if (addressUri != null)
        {
            // Get a list containing all defined target device endpoints and computer endpoints
            ArrayList<EndpointDescriptor> endpoints = new ArrayList<EndpointDescriptor>(_endpoints.values());
            endpoints.addAll(_computerEndpoints.values());

            for (EndpointDescriptor endpoint : endpoints)
            {
                if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, endpoint.getAddressUri(), null, false))
                {
                    return endpoint;
                }
            }

            // The exact pass runs over every endpoint before any partial match is tried. An exact
            // match on a later endpoint therefore beats a partial match on an earlier one.
            if (allowPartialMatch)
            {
                for (EndpointDescriptor endpoint : endpoints)
                {
                    if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, endpoint.getAddressUri(), null, true))
                    {
                        return endpoint;
                    }
                }
            }
        }

        // Did not find the endpoint
        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine(NLS.bind(
                "Unable to find endpoint with specified address {0} using partial match: {1}. This will " +
                        "cause problems for incoming SUT calls to this number.", //$NON-NLS-1$
                addressUri, Boolean.valueOf(allowPartialMatch)));
        }
        return null;
    }

    /**
     * Get mapped endpoints. The proxy computer endpoint will be mapped to the specified provider ID
     * and community ID.
     * 
     * @param providerId
     *            service provider ID
     * @param communityId
     *            community ID
     * @return mapped endpoint list
     */
    public static List getMappedEndpoints(String providerId, String communityId)
    {
        EndpointDescriptor proxyEndpoint = null;

        // With no proxy computer, getEndpoints receives null.
        if (_proxyComputer != null)
        {
            proxyEndpoint = mapProxyComputerEndpoint(_proxyComputer, providerId, communityId);
        }

        return getEndpoints(proxyEndpoint);
    }

    /**
     * Get the SUT softphone endpoint.
     * 
     * @return SUT softphone computer endpoint or null if none
     */
    public static EndpointDescriptor getSUTComputerEndpoint()
    {
        // The lock is held while iterating, because listener callbacks add and remove entries in
        // this map under the same lock.
        synchronized (_computerEndpoints)
        {
            // Find the SUT softphone
            for (EndpointDescriptor endpoint : _computerEndpoints.values())
            {
                // The cast relies on every computer endpoint being created as an
                // EndpointDescriptorInternal in createComputerEndpoint. There is one SUT key per
                // community, so with several communities the endpoint returned depends on the
                // map's iteration order.
                if (((EndpointDescriptorInternal) endpoint).isSutSoftphone())
                {
                    return endpoint;
                }
            }
        }

        return null;
    }

    /**
     * Initialize and add a service availability change listener.
     */
    public static synchronized void initialize()
    {
        // The flag and the class-level lock make repeated calls register the listener only once.
        if (!_initialized)
        {
            _initialized = true;

            // Create the listener and add it to the service provider manager
            _listener = new EndpointManagerServiceListener();
            ProviderFactory.getInstance().createServiceProviderManager().addServiceListener(_listener);
        }
    }

    /**
     * Destroy, removing the service availability change listener.
     */
    public static synchronized void destroy()
    {
        // Only the listener is removed. Computer endpoints, the telephone count and the proxy keep
        // their current values, and a later initialize creates a new listener.
        if (_initialized)
        {
            _initialized = false;

            // Remove the listener
            ProviderFactory.getInstance().createServiceProviderManager().removeServiceListener(_listener);
        }
    }

    /**
     * Determine whether there is any computer endpoint available.
     * 
     * @return true if any computer endpoint is available, false if not
     */
    public static boolean isComputerAvailable()
    {
        // If there is any computer endpoint, this means the proxy should be available
        return !_computerEndpoints.isEmpty();
    }

    /**
     * Determine whether there is any computer available with telephone service.
     * 
     * @return true if there is at least one computer available with telephone service, false
     *         otherwise
     */
    public static boolean isComputerTelephoneAvailable()
    {
        // True when at least one computer endpoint currently has telephone capability.
        if (_computerTelephoneEndpointCount > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Determine whether the specified key is a proxy computer endpoint key.
     * 
     * @param key
     *            key to check
     * @return true if the key is a proxy computer endpoint key, false if not
     */
    public static boolean isProxyComputerEndpointKey(String key)
    {
        // Calling equals on the constant makes a null key return false instead of throwing.
        return PROXY_COMPUTER_ENDPOINT_KEY.equals(key);
    }

    /**
     * Map the proxy computer endpoint to the SUT softphone endpoint or the A/V computer endpoint,
     * depending on the provider. Endpoints that are not proxy computer endpoints are returned
     * unchanged.
     * 
     * @param proxyEndpoint
     *            proxy computer endpoint or null
     * @param providerId
     *            service provider ID
     * @param communityId
     *            community ID
     * @return mapped endpoint or null if none or unavailable
     */
    public static EndpointDescriptor mapProxyComputerEndpoint(EndpointDescriptor proxyEndpoint,
                                                              String providerId,
                                                              String communityId)
    {
        EndpointDescriptor mappedEndpoint = proxyEndpoint;

        // Only proxy computer endpoints are mapped; anything else, including null, is returned as
        // given.
        if (proxyEndpoint != null && ((EndpointDescriptorInternal) proxyEndpoint).isProxyComputer())
        {
            // For the STI provider the community ID plays no part; the SUT softphone is looked up
            // across all communities.
            if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId))
            {
                // Map the proxy computer endpoint to a SUT softphone if available
                mappedEndpoint = getSUTComputerEndpoint();
            }
            else
            {
                // Map the proxy computer endpoint to the A/V computer endpoint for this community
                mappedEndpoint = getAvComputerEndpoint(communityId);
            }

            // If the mapped endpoint is unavailable, don't use it
            if (mappedEndpoint != null && !mappedEndpoint.isAvailable())
            {
                mappedEndpoint = null;
            }
        }

        return mappedEndpoint;
    }

    /**
     * Create a computer endpoint. The UI will be informed that it is available by changing the
     * available state of the proxy computer endpoint.
     * 
     * @param providerId
     *            provider ID
     * @param communityId
     *            community ID
     * @param addressUri
     *            computer address URI
     */
    private static void createComputerEndpoint(String providerId,
                                               String communityId,
                                               String addressUri)
    {
        // Get the key for this endpoint
        String key = createComputerEndpointKey(providerId, communityId);

        // If the provider is not recognized, ignore it and this event
        if (key == null)
        {
            // An unrecognized provider leaves the map, the count and the proxy untouched.
            return;
        }

        synchronized (_computerEndpoints)
        {
            // If the computer endpoint already exists, only log it
            if (!_computerEndpoints.containsKey(key))
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("Creating computer endpoint:\n" +
                            "\tKey: " + key + "\n" +
                            "\tProvider: " + providerId + "\n" +
                            "\tCommunity: " + CommunityUtil.getCommunityHost(communityId) + "\n" +
                            "\tAddress URI " + addressUri + "\n\t");
                }

                // Create a computer endpoint with the key
                EndpointDescriptorInternal endpoint = (EndpointDescriptorInternal) CallFactory.getInstance()
                        .createEndpointDescriptor(key);

                // Add default features
                endpoint.setIsVideoDevice(true);
                endpoint.setIsComputer(true);
                endpoint.setIsUserDefined(false);
                endpoint.setAddressUri(addressUri);

                boolean isTelephone = false;
                // The STI provider is always treated as a telephone. Every other recognized
                // provider takes the else branch, the sipphone provider included, and is marked as
                // an A/V computer. Its telephone flag then comes from the community's SUT Lite or
                // FPCC settings.
                if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId))
                {
                    // Mark the endpoint as a SUT softphone
                    endpoint.setIsSutSoftphone(true);
                    isTelephone = true;
                }
                else
                {
                    // Mark the endpoint as a Sametime A/V computer
                    endpoint.setIsSametimeAvComputer(true);

                    // Determine if the A/V computer has telephone capability
                    isTelephone = TelephonyCoreUtil.isSutLiteEnabled(communityId) ||
                            TelephonyCoreUtil.isFPCCEnabled(communityId);
                }

                // Update the telephone flag and computer telephone count
                endpoint.setIsTelephone(isTelephone);
                if (isTelephone)
                {
                    // Invariant: _computerTelephoneEndpointCount equals the number of endpoints in
                    // _computerEndpoints whose telephone flag is set. It is raised only for a
                    // newly added endpoint. A duplicate available event is caught by the
                    // containsKey check and never reaches this point.
                    _computerTelephoneEndpointCount++;
                }

                // First computer available, create the proxy computer endpoint or mark it available
                if (_computerEndpoints.isEmpty())
                {
                    // The proxy is created or reactivated before the new endpoint is put in the
                    // map, so the isEmpty check above is the "first computer" test. If the put
                    // came first, the map would never be empty here and no availability event
                    // would be posted. The event is posted while the map lock is still held.
                    createOrActivateProxyComputer();
                }

                // Add the endpoint to the computer endpoints
                _computerEndpoints.put(key, endpoint);
            }
            else if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("createComputerEndpoint: Computer endpoint already exists for " +
                        providerId + " on " + CommunityUtil.getCommunityHost(communityId));
            }
        }
    }

    /**
     * Get the computer endpoint key for the specified provider.
     * 
     * @param providerId
     *            provider ID
     * @param communityId
     *            community ID
     * @return computer endpoint key or null if the provider is not recognized
     */
    private static String createComputerEndpointKey(String providerId, String communityId)
    {
        // Determine the endpoint key from the provider type
        String key = null;
        if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId))
        {
            // Keys are prefix plus community ID, for example "AVC_" + "c1" gives "AVC_c1". One
            // entry exists per provider type per community. Java string concatenation turns a null
            // community ID into "AVC_null".
            key = AV_COMPUTER_KEY_PREFIX + communityId;
        }
        else if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(providerId))
        {
            key = SUT_SOFTPHONE_KEY_PREFIX + communityId;
        }
        else if ("com.ibm.collaboration.realtime.telephony.sipphone".equals(providerId))
        {
            key = FPCC_SOFTPHONE_KEY_PREFIX + communityId;
        }
        else if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("createComputerEndpointKey: Unrecognized service provider: " + providerId);
        }
        // A null return means the provider is unrecognized. Callers use it to ignore the event
        // entirely.
        return key;
    }

    /**
     * Create the proxy computer endpoint, or mark an existing one available, and post a computer
     * availability event if anything changed.
     */
    private static void createOrActivateProxyComputer()
    {
        // An event is posted only when availability actually changes: when a proxy is created or
        // when an existing one goes from unavailable to available.
        boolean postEvent = true;

        if (_proxyComputer == null)
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("Creating proxy computer endpoint");
            }

            // Create the proxy computer endpoint
            _proxyComputer = CallFactoryInternal.getInstanceInternal().createProxyComputerEndpointDescriptor();
        }
        else if (!_proxyComputer.isAvailable())
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("Proxy computer endpoint already exists, marking it available");
            }

            // Mark the proxy computer endpoint as available
            _proxyComputer.setIsAvailable(true);
        }
        else
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("Proxy computer endpoint already exists and already available");
            }
            postEvent = false;
        }

        // Post the message event
        if (postEvent)
        {
            postComputerAvailabilityMessageEvent(true);
        }
    }

    /**
     * Post a computer availability changed message.
     * 
     * @param available
     *            whether a computer is available
     */
    private static void postComputerAvailabilityMessageEvent(boolean available)
    {
        MessageEvent event = new MessageEvent(
            MessageEventConstants.ComputerAvailabilityChanged);
        // The boolean is autoboxed into the "available" property that receivers of
        // ComputerAvailabilityChanged read.
        event.setProperty("available", available);
        MessageProcessor.getInstance().postMessageEvent(event);
    }

    /**
     * Handle a computer unavailable event. The UI will be informed that it is unavailable by
     * changing the available state of the proxy computer endpoint.
     * 
     * @param providerId
     *            provider ID
     * @param communityId
     *            community ID
     */
    private static void removeComputerEndpoint(String providerId, String communityId)
    {
        // Get the key for this endpoint
        String key = createComputerEndpointKey(providerId, communityId);

        // If the provider is not recognized, ignore it and this event
        if (key == null)
        {
            // As on creation, an unrecognized provider changes no state.
            return;
        }

        synchronized (_computerEndpoints)
        {
            // Remove the computer endpoint
            EndpointDescriptor endpoint = _computerEndpoints.remove(key);

            // If the computer endpoint existed, update the state
            if (endpoint != null)
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("Removing computer endpoint:\n" +
                            "\tKey: " + key + "\n" +
                            "\tProvider: " + providerId + "\n" +
                            "\tCommunity: " + CommunityUtil.getCommunityHost(communityId) + "\n\t");
                }

                // Update the computer telephone count if needed
                if (endpoint.isTelephone())
                {
                    // The count is lowered only when an endpoint actually leaves the map, which
                    // keeps the count matched to the map's contents. A second unavailable event
                    // for the same key finds nothing and leaves the count alone.
                    _computerTelephoneEndpointCount--;
                }

                // Last computer endpoint removed, remove or deactivate the proxy computer endpoint
                if (_computerEndpoints.isEmpty())
                {
                    // Only the last removal touches the proxy. It uses the community of the
                    // endpoint just removed, so that community's login state alone decides whether
                    // the proxy is kept (unavailable) or dropped.
                    removeOrDeactivateProxyComputer(communityId);
                }
            }
            else if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("removeComputerEndpoint: Computer endpoint not found for " +
                        providerId + " on " + CommunityUtil.getCommunityHost(communityId));
            }
        }
    }

    /**
     * Remove or deactivate the proxy computer endpoint. If the specified community is still
     * logged in, the endpoint is kept and marked unavailable.
     * 
     * @param communityId
     *            community ID
     */
    private static void removeOrDeactivateProxyComputer(String communityId)
    {
        // If there is no proxy there is nothing to withdraw, so no unavailable event is sent.
        boolean postEvent = true;

        if (_proxyComputer != null)
        {
            // If we are still logged in, mark the proxy computer endpoint as unavailable.
            // Otherwise remove it
            if (CommunityUtil.isCommunityLoggedIn(communityId))
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("Still logged in to community, marking proxy computer endpoint unavailable");
                }

                // Mark the proxy computer endpoint as unavailable
                _proxyComputer.setIsAvailable(false);
            }
            else
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("No longer logged in to community, removing proxy computer endpoint");
                }
                // Dropping the proxy means the next first computer endpoint gets a newly created
                // descriptor rather than a reactivated one. An unavailable event is still posted.
                _proxyComputer = null;
            }
        }
        else
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("No proxy computer endpoint found");
            }
            postEvent = false;
        }

        // Post the message event
        if (postEvent)
        {
            postComputerAvailabilityMessageEvent(false);
        }
    }

    /**
     * Update the A/V computer endpoint telephony capability and the computer telephone count if
     * the capability changed.
     * 
     * @param communityId
     *            community ID
     * @param isTelephone
     *            whether or not it has telephone capability
     */
    private static void updateAvComputerEndpointTelephony(String communityId, boolean isTelephone)
    {
        synchronized (_computerEndpoints)
        {
            // Get the A/V computer endpoint for this community
            EndpointDescriptor endpoint =
                    _computerEndpoints.get(
                        createComputerEndpointKey("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService",
                            communityId));

            // With no A/V computer for the community, the capability change is dropped; a later
            // softphone available event sets the flag from the community settings instead.
            if (endpoint != null)
            {
                // The count moves only when the flag flips. A repeated telephony event with the
                // same value therefore neither double-counts nor drives the count below the real
                // number.
                if (isTelephone != endpoint.isTelephone())
                {
                    endpoint.setIsTelephone(isTelephone);
                    if (isTelephone)
                    {
                        _computerTelephoneEndpointCount++;
                    }
                    else
                    {
                        _computerTelephoneEndpointCount--;
                    }
                }
                else if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine("updateAvComputerEndpointTelephony: No change to telephony capability for "
                            + CommunityUtil.getCommunityHost(communityId));
                }
            }
            else if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("updateAvComputerEndpointTelephony: A/V computer endpoint not found for "
                        + CommunityUtil.getCommunityHost(communityId));
            }
        }
    }

    /**
     * Handles a softphone available event by creating the computer endpoint for the event's
     * provider and community. Duplicates and unknown providers are filtered out downstream.
     */
    private static void handleSoftphoneServiceAvailable(ServiceEvent event)
    {
        String providerId = event.getProviderId();
        String communityId = event.getCommunityId();
        String addressUri = event.getAddressUri();

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("Received softphone service available event:\n" +
                    "\tProvider: " + providerId + "\n" +
                    "\tCommunity: " +
                    CommunityUtil.getCommunityHost(communityId) + "\n" +
                    "\tAddress URI " + addressUri
                    + "\n\t");
        }

        // Create a computer endpoint
        createComputerEndpoint(providerId, communityId, addressUri);
    }

    /**
     * Handle a computer service unavailable event. This will remove the computer endpoint; if it
     * was the last one, the proxy computer endpoint is removed or deactivated.
     */
    private static void handleSoftphoneServiceUnavailable(ServiceEvent event)
    {
        String providerId = event.getProviderId();
        String communityId = event.getCommunityId();

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("Received softphone service unavailable event:\n" +
                    "\tProvider: " + providerId + "\n" +
                    "\tCommunity: " +
                    CommunityUtil.getCommunityHost(communityId) + "\n\t");
        }

        // Remove the computer endpoint
        removeComputerEndpoint(providerId, communityId);
    }

    /**
     * Telephony events change only the A/V computer's telephone flag. The event's address URI is
     * not used.
     */
    private static void handleTelephonyServiceAvailable(ServiceEvent event)
    {
        String providerId = event.getProviderId();
        String communityId = event.getCommunityId();

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("Received telephony service available event:\n" +
                    "\tProvider: " + providerId + "\n" +
                    "\tCommunity: " +
                    CommunityUtil.getCommunityHost(communityId) + "\n\t");
        }

        // If the A/V computer telephony service is available, update the telephone capability
        // of the A/V computer
        if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId))
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("Enabling SUT Lite telephony capability for A/V computer endpoint on " +
                        CommunityUtil.getCommunityHost(communityId));
            }
            updateAvComputerEndpointTelephony(communityId, true);
        }
    }

    /**
     * Mirrors the available handler by clearing the A/V computer's telephone flag and lowering the
     * count if it was set.
     */
    private static void handleTelephonyServiceUnavailable(ServiceEvent event)
    {
        String providerId = event.getProviderId();
        String communityId = event.getCommunityId();

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("Received telephony service unavailable event:\n" +
                    "\tProvider: " + providerId + "\n" +
                    "\tCommunity: " +
                    CommunityUtil.getCommunityHost(communityId) + "\n\t");
        }

        // If the A/V computer telephony service is unavailable, update the telephone capability
        // of the A/V computer
        if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId))
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.fine("Disabling SUT Lite telephony capability for A/V computer endpoint on " +
                        CommunityUtil.getCommunityHost(communityId));
            }
            updateAvComputerEndpointTelephony(communityId, false);
        }
    }

    /**
     * Endpoint manager service listener.
     */
    private static class EndpointManagerServiceListener extends AbstractServiceListener
    {
        /**
         * Handle a service available event.
         * 
         * @param event
         *            service event
         */
        @Override
        public void handleServiceAvailable(ServiceEvent event)
        {
            // Call the appropriate handler based on the service availability type
            if ("typeSoftphone".equals(event.getServiceType()))
            {
                handleSoftphoneServiceAvailable(event);
            }
            else if ("typeTelephony".equals(event.getServiceType()))
            {
                handleTelephonyServiceAvailable(event);
            }
        }

        /**
         * Handle a service unavailable event.
         * 
         * @param event
         *            service event
         */
        @Override
        public void handleServiceUnavailable(ServiceEvent event)
        {
            // Call the appropriate handler based on the service unavailability type
            if ("typeSoftphone".equals(event.getServiceType()))
            {
                handleSoftphoneServiceUnavailable(event);
            }
            else if ("typeTelephony".equals(event.getServiceType()))
            {
                handleTelephonyServiceUnavailable(event);
            }
        }
    }
}
