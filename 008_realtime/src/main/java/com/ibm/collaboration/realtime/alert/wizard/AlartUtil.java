/*
 * Decides whether alerts are allowed by reading the "AllowAlerts" policy from PolicyCache for a
 * community id. The person overload adds an anonymity check on top of the community answer. The
 * no-argument overload asks the whole client: it walks every community of every provider
 * registered with ServiceHub and reports true as soon as one community allows alerts.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.ICommunityProvider;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.List;
import java.util.Map;

public class AlartUtil
{
    /**
     * The community policy is checked first and anonymity only when it passed, so an anonymous
     * person in a community that allows alerts still gets false.
     */
    public static boolean isAlertsEnabled (Person person)
    {
        boolean enabled = isAlertsEnabled(person.getCommunityId());
        if (enabled)
        {
            if (PeopleUtil.isAnonymous(person))
            {
                enabled = false;
            }
        }

        return enabled;
    }

    public static boolean isAlertsEnabled (String communityId)
    {
        // The false default is returned when the community has no policy map or the map has no
        // AllowAlerts entry.
        Boolean enable = false;

        Map<String, Policy> policies = PolicyCache.getInstance().getPolicies(
                communityId);
        if (policies != null)
        {
            Policy policy = policies.get("AllowAlerts");
            if (policy != null)
            {
                // The policy's attribute value is cast straight to Boolean, so the AllowAlerts
                // entry must carry a Boolean value.
                enable = (Boolean) policy.getAttrValue();
            }
        }

        return enable;
    }

    public static boolean isAlertsEnabled ()
    {
        boolean alertsEnabled = false;
        try
        {
            CommunityServiceInternal communityService = (CommunityServiceInternal) ServiceHub
                    .getService(CommunityServiceInternal.SERVICE_TYPE);
            List<ICommunityProvider> providers = communityService.getCommunityProviders();
            // Providers and their communities are scanned in order, null communities are skipped,
            // and the first true ends the search; if ServiceHub throws ServiceException the result
            // stays false.
            for(ICommunityProvider provider:providers)
           {
            	List<? extends CommunityInternal> communities = provider.getCommunities();
		    	for (CommunityInternal community : communities)
		        {
		            if (community == null)
		            {
		                continue;
		            }     
		            alertsEnabled=isAlertsEnabled (community.getId());
		            if (alertsEnabled)
		            {
		            	return alertsEnabled;
		            }
		        }
            }
        }
        catch (ServiceException e)
        {
        	
        }
        return alertsEnabled;
    }

}
