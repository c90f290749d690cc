/*
 * Keeps an action's enabled state in step with one community's cached "MeetingServicesEnabled"
 * policy whenever a policy result arrives.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.policy.IPolicyServiceListener;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyServiceEvent;

import org.eclipse.jface.action.IAction;

public class MeetingPolicyServiceListener implements IPolicyServiceListener
{
	private final CommunityInternal _community;
	private final IAction _action;

	public MeetingPolicyServiceListener(CommunityInternal community, IAction action)
	{
		_community = community;
		_action = action;
	}


    public void policyResultAvailable(PolicyServiceEvent evt) {
    	
    	// The event is not read; the cache is queried instead. A missing policy disables the
    	// action, a Boolean value is applied as is, and a failed result leaves the action
    	// unchanged.
    	Policy policy = PolicyCache.getInstance().getPolicy(_community.getId(), "MeetingServicesEnabled");

    	if (policy != null) {
    				  
    		_action.setEnabled(((Boolean)policy.getAttrValue()).booleanValue()); 
    	}
    	else {
			_action.setEnabled(false);
    	}
    }

    public void policyResultFailed(PolicyServiceEvent evt)
    {
    }
}
