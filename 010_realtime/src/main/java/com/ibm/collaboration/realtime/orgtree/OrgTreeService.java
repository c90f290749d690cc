package com.ibm.collaboration.realtime.orgtree;

/**
 * Query methods return nothing. Results come only as OrgTreeServiceEvent callbacks to the
 * registered listeners, with a SUCCESS or FAILURE type that matches the query. On failure,
 * getReason holds the cause.
 */
public interface OrgTreeService
{
    /**
     * Register a listener before calling queryRoot, queryChildren or queryPathByContactId, or that
     * query's result event has no one to receive it.
     */
    public void addOrgTreeServiceListener(OrgTreeServiceListener listener);

    public void removeOrgTreeServiceListener(OrgTreeServiceListener listener);

    /**
     * Check this before adding if the same listener might otherwise be registered twice.
     */
    public boolean containsOrgTreeServiceListener(OrgTreeServiceListener listener);
    
    /**
     * Read the root node of the organization tree.  orgTreeServiceListener will be notified 
     * the result. The response can be either 
     * OrgTreeServiceEvent.TYPE_QUERY_ROOT_SUCCESS if operation is successful or
     * OrgTreeServiceEvent.TYPE_QUERY_ROOT_FAILURE if it failed.
     * <br>
     * The reason for failure can be obtained for genearl org tree service
     * failures by calling {@link OrgTreeServiceEvent#getReason()}.
     * 
     * @param useCache whether to use cached data or not.  
     * If true, and the cached data does not exists, it reads the data from the org tree service. 
     * If false, it reads the data from the org tree service. 
     * 
     * 
     */
    public void queryRoot(boolean useCache);
    
    /**
     * Read the child nodes of the given parent node from the organization tree via the given parentNodeId.
     * orgTreeServiceListener will be notified the result. The response can be either 
     * OrgTreeServiceEvent.TYPE_QUERY_CHILDREN_SUCCESS if operation is successful or
     * OrgTreeServiceEvent.TYPE_QUERY_CHILDREN_FAILURE if it failed.
     * <br>
     * The reason for failure can be obtained for genearl org tree service
     * failures by calling {@link OrgTreeServiceEvent#getReason()}.
     * 
     * @param parentNodeId the Id of the parent node
     * @param useCache whether to use cached data or not.  
     * If true, and the cached data does not exists, it reads the data from the org tree service. 
     * If false, it reads the data from the org tree service. 
     */
    public void queryChildren(String parentNodeId, boolean useCache);
    
    /**
     * Read the specific name path of the node obtained from the organization tree via the given node id.
     * orgTreeServiceListener will be notified the result. The response can be either 
     * OrgTreeServiceEvent.TYPE_QUERY_PATH_SUCCESS if operation is successful or
     * OrgTreeServiceEvent. TYPE_QUERY_PATH_FAILURE if it failed.
     * The path is an \ seperataed string of name under the 
     * name of the node attribute.
     * For example if the value of the path is \a\b\c and its uid is abc123 then the value of the uid 
     * attribute would be \a\b\c\abc123.
     * <br>
     * The reason for failure can be obtained for genearl org tree service
     * failures by calling {@link OrgTreeServiceEvent#getReason()}.
     * 
     * @param contactId the contact Id that whose node's name path is being queried
     * @param useCache whether to use cached data or not.  
     * If true, and the cached data does not exists, it reads the data from the org tree service. 
     * If false, it reads the data from the org tree service. 
     */
    public void queryPathByContactId(String contactId, boolean useCache);

}
