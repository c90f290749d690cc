package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * A mutable result holder. The constructor sets only the type, and every other field stays null
 * until a setter fills it. Read getType first to learn which fields this event carries.
 */
public class OrgTreeServiceEvent 
{
    /*
     * Event types
     */
    public static final int TYPE_QUERY_ROOT_SUCCESS = 1;
    /**
     * Codes come in pairs, odd for success and even for failure. When adding a code, also add a
     * case to getEventTypeDesc, or it will be described as unknown.
     */
    public static final int TYPE_QUERY_ROOT_FAILURE = 2;
    public static final int TYPE_QUERY_CHILDREN_SUCCESS = 3;
    public static final int TYPE_QUERY_CHILDREN_FAILURE = 4;
    public static final int TYPE_QUERY_PATH_SUCCESS = 5;
    public static final int TYPE_QUERY_PATH_FAILURE = 6;
    public static final int TYPE_QUERY_ORGTREE_SVC_VERSION_SUCCESS = 7;
    public static final int TYPE_QUERY_ORGTREE_SVC_VERSION_FAILURE = 8;
    
    /**
     * The event type
     */
    private int type;
    
    /**
     * Nodes of the event, if applicable
     */
    private OrgNode orgNodes[];
    /**
     * The root node of the event
     */
    private OrgNode rootNode;
    /**
     * Parent node Id of the event
     */
    private String parentNodeId;
    /**
     * org node with the path query
     */
    private OrgNode orgNodeWithPath;

    
    /**
     * Reason of the event
     */
    private String reason;
    
    private String orgTreeSvcVersion;
    
    private String contactId;

    
    /**
     * Event constructor.
     * 
     * @param type event type
     */    
    public OrgTreeServiceEvent(int type)
    {
        this.type = type;
    }
    
    /**
     * Returns the event type
     * 
     * @return the event type
     */
    public int getType()
    {
        return this.type;
    }
    
    /**
     * Returns the nodes for this event
     * 
     * @return the nodes for this event
     */
    public OrgNode[] getOrgNodes()
    {
        // Returns the stored array itself, not a copy, and null if no nodes were set.
        return this.orgNodes;
    }
    
    /**
     * Sets the nodes for this query event
     * 
     * @param nodes list of nodes for this  event
     */
    public void setOrgNodes(List<OrgNode> nodes)
    {
        // Copies the list into a new array, so later list changes do not reach the event. A null
        // list throws NullPointerException.
        OrgNode [] nodesArray = new OrgNode[nodes.size()];
        this.orgNodes = nodes.toArray(nodesArray);
    }
    
    /**
     * Sets the nodes for this query event
     * 
     * @param nodes list of nodes for this  event
     */
    public void setOrgNodes(OrgNode[] nodes)
    {
        // Keeps the caller's array itself, unlike the List overload, so later edits to it are
        // visible through getOrgNodes.
        this.orgNodes = nodes;
    }

    /**
     * Returns the root node
     * 
     * @return the root node
     */
    public OrgNode getRootNode()
    {
        return this.rootNode;
    }
    
    /**
     * Sets the org root node
     * 
     * @param node node of the root
     */
    public void setRootNode(OrgNode node)
    {
        this.rootNode = node;
    }
    
    public String getParentNodeId()
    {
        return this.parentNodeId;
    }
    
    public void setParentNodeId(String parentNodeId)
    {
        this.parentNodeId = parentNodeId;
    }
    
    /**
     * Returns the org node with path
     * 
     * @return the org node with path
     */
    public OrgNode getOrgNodeWithPath()
    {
        return this.orgNodeWithPath;
    }
    
    /**
     * Sets the org node with path
     * 
     * @param orgNodeWithPath the org node with path
     */
    public void setOrgNodeWithPath(OrgNode orgNodeWithPath)
    {
        this.orgNodeWithPath = orgNodeWithPath;
    }
    
    /**
     * Returns the event reason
     * 
     * @return the reason of the event
     */
    public String getReason()
    {
        return this.reason;
    }
    
    /**
     * Sets the reason of the event
     * 
     * @param reason the reason of the event
     */
    public void setReason(String reason)
    {
        this.reason = reason;
    }
    
    /**
     * Returns the version of the org tree service
     * 
     * @return the org tree svc version 
     */
    public String getOrgTreeServiceVersion()
    {
        return this.orgTreeSvcVersion;
    }
    
    /**
     * Sets the version of the org tree service
     */
    public void setOrgTreeServiceVersion(String version)
    {
        this.orgTreeSvcVersion = version;
    }
    
    /**
     * Returns the contact Id
     * 
     * @return the  contact id
     */
    public String getContactId()
    {
        return this.contactId;
    }
    
    /**
     * Sets the contact id 
     */
    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }
    
    /**
     * Returns the event type description
     * 
     * @param eventType event type
     */
    public static String getEventTypeDesc(int eventType)
    {
        // Any type code outside 1 to 8 is described as "unknown" rather than causing an error.
        String eventTypeDesc = "unknown";
        
        switch(eventType)
        {
        case TYPE_QUERY_ROOT_SUCCESS:
            eventTypeDesc = "TYPE_QUERY_ROOT_SUCCESS";
            break;
        case TYPE_QUERY_ROOT_FAILURE:
            eventTypeDesc = "TYPE_QUERY_ROOT_FAILURE";
            break;
        case TYPE_QUERY_CHILDREN_SUCCESS:
            eventTypeDesc = "TYPE_QUERY_CHILDREN_SUCCESS";
            break;
        case TYPE_QUERY_CHILDREN_FAILURE:
            eventTypeDesc = "TYPE_QUERY_CHILDREN_FAILURE";
            break;
        case TYPE_QUERY_PATH_SUCCESS:
            eventTypeDesc = "TYPE_QUERY_PATH_SUCCESS";
            break;
        case TYPE_QUERY_PATH_FAILURE:
            eventTypeDesc = "TYPE_QUERY_PATH_FAILURE";
            break;
        case TYPE_QUERY_ORGTREE_SVC_VERSION_SUCCESS:
            eventTypeDesc = "TYPE_QUERY_ORGTREE_SVC_VERSION_SUCCESS";
            break;
        case TYPE_QUERY_ORGTREE_SVC_VERSION_FAILURE:
            eventTypeDesc = "TYPE_QUERY_ORGTREE_SVC_VERSION_FAILURE";
            break;
        }
        
        return eventTypeDesc;
    }    

}
