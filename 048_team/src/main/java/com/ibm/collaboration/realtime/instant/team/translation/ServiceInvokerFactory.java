/*
 * Maps service-type keys to invokers; one shared ServiceInvokerWTS, built with no endpoint, is
 * registered once when the class loads.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.Hashtable;
import java.util.Map;

public class ServiceInvokerFactory
{
	private final static ServiceInvoker wts = new ServiceInvokerWTS();
	private static final Map invokers = new Hashtable();
	
	static
	{
		invokers.put("com.ibm.rtts.sametime.plugin.WTS", wts);
	}
	
	public static ServiceInvoker getServiceInvoker( String serviceType)
	{
		// Keys that were never registered return null.
		return (ServiceInvoker) invokers.get( serviceType);
	}
}
