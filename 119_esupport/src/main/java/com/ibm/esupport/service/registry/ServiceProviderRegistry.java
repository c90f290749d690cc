/*
 * Keeps the single registry of service provider entries read from the service provider extension
 * point. Class initialization creates the instance, looks up the extension point and registers a
 * ServiceProviderRegistryLoader for it with RegistryLoaderFactory, so the first access to the
 * entries loads them. An added entry whose id string matches a stored one, ignoring case, is
 * merged by copying its service channels into the stored entry.
 */
package com.ibm.esupport.service.registry;

import com.ibm.esupport.client.registry.IModelRegistry;
import com.ibm.esupport.client.registry.IRegistryIdentifier;
import com.ibm.esupport.client.registry.RegistryLoaderFactory;
import com.ibm.esupport.model.serviceprov.ServiceChannelData;
import com.ibm.esupport.model.serviceprov.ServiceProviderDataEntry;
import com.ibm.esupport.model.serviceprov.ServiceProviderDescriptor;
import com.ibm.esupport.model.serviceprov.ServiceProviderIdentifier;
import com.ibm.esupport.service.ServiceConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Registry for ServiceProviderDataEntry objects.
 */
public class ServiceProviderRegistry extends ModelRegistry implements IModelRegistry{

	/**
	 * Declared before the static block below: static initializers run in textual order, and the
	 * block registers this instance.
	 */
	private static final ServiceProviderRegistry INSTANCE = new ServiceProviderRegistry();
	
	/** Service Provider extension point */
	private static final IExtensionPoint svcProviderExtPt = Platform.getExtensionRegistry().getExtensionPoint(ServiceConstants.ESC_EXTPT_SERVICE_PROV);
	
	static {
		RegistryLoaderFactory.registerRegistryLoader(INSTANCE, new ServiceProviderRegistryLoader(svcProviderExtPt));
	}
	/**
	 * constructor
	 */
	private ServiceProviderRegistry(){	
	}
	/**
	 * @return the singleton instance
	 */
	public static ServiceProviderRegistry getInstance(){
		return INSTANCE;
	}
	/**
	 * @return the collection of id objects for all entries
	 */
	public IRegistryIdentifier[] getRegistryIdentifiers(){
		// Every key must be a ServiceProviderIdentifier for this typed toArray to succeed.
		return (ServiceProviderIdentifier[])getEntries().keySet().toArray(
					new ServiceProviderIdentifier[getEntries().keySet().size()]);
	}
	/**
	 * Adds record
	 */
	public boolean add(IRegistryIdentifier id, Object data){
		// Only objects of type ServiceProviderDataEntry are accepted
		if (data instanceof ServiceProviderDataEntry){
			
			IRegistryIdentifier[] keys = getRegistryIdentifiers();
			// Check if we already have an entry in the registry with an
			// id matching the one being inserted 
			for (int i = 0; i < keys.length; i++) {
				// For example, when "svc1" is stored and "SVC1" arrives, compareToIgnoreCase gives
				// 0, so the new entry's channels are added to the stored provider and no second
				// key is created.
				if (keys[i].getIdString().
						compareToIgnoreCase(id.getIdString()) == 0){
					// We have a match!
					ServiceProviderDataEntry spEntry = 
						(ServiceProviderDataEntry)getEntries().get(keys[i]);
					ServiceChannelData[] sProvs =
						((ServiceProviderDataEntry)data).getSrvcProvider().getSrvcChannels();
					for (int j = 0; j < sProvs.length; j++) {
						spEntry.getSrvcProvider().addServiceChannel(sProvs[j]);
					}
					return true;			
				}
			}
			// No match, use normal behaviour
			return super.add(id, data);
		}
		// Data of any other type is rejected without being stored.
		return false;
	}
	
	public static ServiceProviderDescriptor[] getServiceProviderDescriptors(){
		List serviceProviderDescriptors = new ArrayList();
		// Goes through getEntries, so the first call triggers loading; one descriptor is built per
		// entry, in HashMap iteration order.
		Iterator it = INSTANCE.getEntries().entrySet().iterator();
		while (it.hasNext()){
			Map.Entry entry = (Map.Entry)it.next();
			ServiceProviderDataEntry spEntry = (ServiceProviderDataEntry)entry.getValue();
			ServiceProviderDescriptor spDescriptor = new ServiceProviderDescriptor(spEntry.getSrvcProvider());
			serviceProviderDescriptors.add(spDescriptor);
		}
		return (ServiceProviderDescriptor[])serviceProviderDescriptors.toArray(new ServiceProviderDescriptor[serviceProviderDescriptors.size()]);
	}
}
