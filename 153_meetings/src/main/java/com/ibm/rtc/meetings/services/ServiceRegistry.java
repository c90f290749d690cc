/*
 * Groups service objects by type string. addNewService appends to the list for that type and
 * creates the list on first use; duplicates are kept.
 */
package com.ibm.rtc.meetings.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A registry to keep track of services contributed by plugins.
 *
 */
public class ServiceRegistry {
	
	/**
	 * The linked map keeps types in the order they were first added.
	 */
	Map<String, List<Object>> serviceRegistry = new LinkedHashMap<String, List<Object>>(10);
	
	public ServiceRegistry(){}
	
	public void addNewService(String type, Object service){
		List<Object>serviceList = serviceRegistry.get(type);
		if(serviceList == null){
			serviceList = new ArrayList<Object>();
		}
		serviceList.add(service);
		serviceRegistry.put(type, serviceList);
	}
	
	public Object getServiceByType(String type){
		// Returns the whole list as an Object, or null for an unknown type.
		return  serviceRegistry.get(type);
		
	}

}
