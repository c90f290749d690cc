package com.ibm.collaboration.realtime.people;

/**
 * A group whose membership can be subscribed to. The PROP_ names identify its size, status and
 * enablement properties.
 */
public interface SubscribableGroup extends Group {
    
    public static final String PROP_SUBSCRIPTION_STATUS = "pubGroupSubscriptionStatus";

    public static final String PROP_SUBSCRIPTION_ENABLEMENT = "pubGroupSubscriptionEnablement";
    
    public static final String PROP_SIZE = "pubGroupSize";
    
    /**
     * Because this is negative, groups of unknown size sort before every known size in
     * SubscribableGroupSizeComparator.
     */
    public static final int SIZE_UNKNOWN = -1;

    /**
     * a status to indicate that the group is subscribed
     */
    public static final int STATUS_SUBSCRIBED = 1;

    /**
     * a status to indicate that the group is not subscribed
     */
    public static final int STATUS_NOT_SUBSCRIBED = 2;

    /**
     * a status to indicate that a subscribe request is submitted and the request is in action
     */
    public static final int STATUS_SUBSCRIPTION_PENDING = 3;
    
    /**
     * a status to indicate that a cancel subscription request is submitted and the request is in action
     */
    public static final int STATUS_CANCEL_SUBSCRIPTION_PENDING = 4;
    
    /**
     * @return the collaboration assigned group id for this group. 
     */
    public String getSubscribableGroupId();
    
    /**
     * @return the community id associated with the publicGroup
     */
    public String getCommunityId();

    /**
     * getSize returns the present number of members inside the group. A value of SIZE_UNKNOWN indicates that the 
     * presence of group membership has not been initialized.
     */
    public int getSize();
    
    /**
     * returns the current subscription status for the given group.  the return values can be of the following:
     * STATUS_SUBSCRIBED
     * STATUS_NOT_SUBSCRIBED
     * STATUS_SUBSCRIPTION_PENDING
     * 
     * @return status
     */
    public int getSubscriptionStatus();
    
    /**
     * returns a String which represents the current subscription status of the group.
     * @return String 
     */
    public String getSubscriptionStatusMessage();
    
    /**
     * a boolean determining whether the subscription control should be enabled
     */
    public boolean isSubscriptionEnabled();
    
    /**
     * sets the subscription status
     * @param status - accepted values are:
     * STATUS_SUBSCRIBED
     * STATUS_NOT_SUBSCRIBED
     * STATUS_SUBSCRIPTION_PENDING
     */
    public void setSubscriptionStatus(int status);
    
    /**
     * sets the status message
     */
    public void setSubscriptionStatusMessage(String statusMessage);
    
    /**
     * sets the subscription enablement
     * @param enabled
     */
    public void setSubscriptionEnabled(boolean enabled);
    
    /**
     * sets the present number of members inside the group. A value of SIZE_UNKNOWN indicates that the 
     * presence of group membership has not been initialized.
     */
    public void setSize(int size);
    
}
