/*
 * Holds one summary row: an agent's name, one feature selected for that agent, and that agent's
 * install status. Rows order by agent name first, then by IISAFeatureComparator within the same
 * agent.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ColumnMember implements Comparable<Object>
{
    private final String agentName;
    private final IISAFeature feature;
    /**
     * This initial value is always replaced, because the only constructor assigns the given
     * status.
     */
    private IStatus status = Status.CANCEL_STATUS;
    
    public ColumnMember(String agentName, IISAFeature feature, IStatus status)
    {
        this.agentName = agentName;
        this.feature = feature;
        this.status = status;
    }

    /**
     * @return the agentName
     */
    public String getAgentName()
    {
        return agentName;
    }

    /**
     * @return the feature
     */
    public IISAFeature getFeature()
    {
        return feature;
    }

    /**
     * @return the status
     */
    public IStatus getStatus()
    {
        return status;
    }

    public int compareTo(Object object)
    {
        int rc = 0;
        // The argument must be a ColumnMember or the cast throws; different agent names compare by
        // String's natural order.
        if(this.agentName.equals(((ColumnMember)object).getAgentName()))
        {
            rc = new IISAFeatureComparator().compare(this.feature, ((ColumnMember)object).getFeature());
        }
        else
        {
            rc = this.agentName.compareTo(((ColumnMember)object).getAgentName());
        }
        
        return rc;
    }
}
