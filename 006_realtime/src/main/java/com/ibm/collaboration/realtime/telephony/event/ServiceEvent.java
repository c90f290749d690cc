/*
 * A call event about a telephony service's state, adding the community, service type and provider
 * id on top of the CallEvent fields.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface ServiceEvent
        extends CallEvent
{
    /**
     * Named as a reason value; it can be set through the inherited setReason.
     */
    public static final String REASON_UNAVAILABLE_LOGOUT = "unavailableLogout";

    /**
     * Paired type names for changes in availability of the provider given by getProviderId.
     */
    public static final String EVENT_SERVICE_AVAILABLE = "serviceAvailable";

    public static final String EVENT_SERVICE_UNAVAILABLE = "serviceUnavailable";

    public String getCommunityId();

    public void setCommunityId( String communityId );

    public String getServiceType();

    public void setServiceType( String serviceType );

    /**
     * Id of the service provider whose availability changed.
     */
    public String getProviderId();

    public void setProviderId( String providerId );
}
