package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * <code>Factory</code> contains the operations which can be performed by
 * the factory. An instance of this interface can be obtained
 * via a call to <code>{@link RtcSession#getService(String)}</code>
 * and specifying {@link #SERVICE_TYPE}. 
 */
public interface OrgTreeServiceFactory
{
    /**
     * Constant for the type of this interface.
     */
    public static final String SERVICE_TYPE = OrgTreeServiceFactory.class.getName();
    
    
    /**
     * Creates a {@link OrgTreeService} object representing
     * the communication connection, including the connection's state.
     * If an {@link OrgTreeService} object for the given parameters
     * already exists, that {@link OrgTreeService} object is returning
     * instead of creating a new one.
     * 
     * @param rtcSession The RtcSession with which this OrgTreeService instance
     *        is associated.
     * 
     * @return  The OrgTreeServiceImpl object for the given parameters.
     */
    public OrgTreeService getOrgTreeService(RtcSession rtcSession);
    
    /**
     * Creates a {@link OrgTreeCacheProvider} object representing
     * the communication connection, including the connection's state.
     * 
     * @return  The OrgTreeCacheProvider object for the given parameters.
     */
    public OrgTreeCacheProvider getOrgTreeCacheProvider();

}
