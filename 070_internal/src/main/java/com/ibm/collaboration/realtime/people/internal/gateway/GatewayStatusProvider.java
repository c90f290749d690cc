/*
 * Status provider for a gateway network that also names that network's origin.
 */
package com.ibm.collaboration.realtime.people.internal.gateway;

import com.ibm.rcp.realtime.livenames.ExtendedStatusProvider;

public interface GatewayStatusProvider extends ExtendedStatusProvider {
    
    public String getNetworkOriginName();
    
}
