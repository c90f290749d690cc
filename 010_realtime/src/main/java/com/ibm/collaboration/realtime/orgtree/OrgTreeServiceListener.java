package com.ibm.collaboration.realtime.orgtree;

/**
 * A listener for {@link OrgTreeService}.
 * 
 * 
 */
public interface OrgTreeServiceListener
{
    /**
     * This method is called when the {@link OrgTreeServiceEvent} is received as response to
     * a request sent to the Org Tree Service.
     * 
     * @param event the organization tree service event.
     */
    public void handleOrgTreeServiceEvent(OrgTreeServiceEvent event);

}
