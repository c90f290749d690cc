package com.ibm.collaboration.realtime.invitations;

/**
 * Interface that allows listeners for certain community policies
 */
public interface PolicyListener  {
    
    /**
     * Indicates that a specific policy changed value
     * @param evt event object
     */
    public void policyChanged(PolicyEvent evt);
}
