/*
 * Decides from the AllowAlerts policy in the policy cache whether alerts may be used: for one
 * community; for a person, whose community must allow alerts and who must not be anonymous; or for
 * any of the user's communities.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlertUtil 
{

	public static boolean isAlertsEnabled(Person person)
	{
		if (AlertUtil.isAlertsEnabled(person.getCommunityId()) && !PeopleUtil.isAnonymous(person))
			return true;
		else 
			return false;
	}
	
	public static boolean isAlertsEnabled(String communityId) {
	  	Map policyMap = PolicyCache.getInstance().getPolicies(communityId);
  		
  		// No cached policies, or no AllowAlerts entry, counts as disabled.
  		if (null == policyMap)
  		{
  	    	return false;
  		}
    	  		
  		Policy policy = (Policy) policyMap.get("AllowAlerts");
  		if (policy == null)
  		{
  	    	return false;
  		}
  			    	
  	  	// The policy value is read as a Boolean, and alerts are enabled only when it is true.
  	  	Boolean webEnabled = (Boolean) (policy.getAttrValue());
	    if (webEnabled.booleanValue() == false)
  	    {  	    	
  	    	return false;
  	    }
  	    else
  	    {  	    	
	    	return true;
  	    }
	}
	
	/**
	 * 
	 * @return true if at least one of the user communities has been configured to enabled Alerts.
	 */
	public static boolean isAlertsEnabled()
	{
		boolean bEnabled = false;
		List communities = null;
		try
		{
			communities = (List) CommunityUtil.getAllCommunities();
			// Stops at the first community that allows alerts and skips null entries; any
			// exception returns false, since bEnabled becomes true only right before the loop
			// breaks.
			for (Iterator iter = communities.iterator(); iter.hasNext();)
			{
				CommunityInternal ci = (CommunityInternal)iter.next();
				if (ci == null)
					continue;
				bEnabled = AlertUtil.isAlertsEnabled(ci.getId());
				if (bEnabled)
					break;
			}
		}
		catch(Exception ex)
		{
			//Do Nothing
		}
		
		return bEnabled;
	}
}
