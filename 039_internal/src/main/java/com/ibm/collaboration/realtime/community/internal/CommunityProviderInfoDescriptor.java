package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ICommunityProviderInfo descriptor.  This class is used as a holder for information pertaining to a CommunityProviderInfo implementation class.  The purpose of this class
 * is to lazy load (and create when necessary) the provider; which is important if the underlying provider is contributed by 3rd parties.  resources are 
 * only allocated as they need to be.
 * 
 * The element attributes are:
 * 
 * id				    (required) the provider unique id.  This is the value that providers will refer back to this provider by 
 * name					(required) Display name of this provider, to be used in the UI
 * class				(required) class to create the ICommunityProviderInfo instance
 * providerType			(required) unique value to describe the provider type, as it maps to the community config providerId.  This is the value
 *                                 that providers will refer back to for this provider. If a will have config files associated with it, this value will need to be set and unique
 * rtcSessionProvider   (optional) The service provider id that is used for the RTCSession attribute.
 * elements are:
 * 
 * service-mapping		(optional) single line entry that indicates what implementation this provider uses for a particular service type
 * 
 *
 */
public class CommunityProviderInfoDescriptor 
{
	/**
	 * Attribute names read from the communityProviders extension element.
	 */
	private static final String ATT_ID = "id"; //$NON-NLS-1$
	private static final String ATT_NAME = "name"; //$NON-NLS-1$
	private static final String ATT_CLASS = "class"; //$NON-NLS-1$
	private static final String ATT_PROVIDER_TYPE = "providerType"; //$NON-NLS-1$
	private static final String ATT_SVC_TYPE = "service-type"; //$NON-NLS-1$
	private static final String ATT_SVC_IMPL = "service-impl"; //$NON-NLS-1$
	
	// child element showing the RTCSession attribute
	private static final String  ELMT_RTC_SESSION_PROVIDER = "rtcSessionProvider"; //$NON-NLS-1$

	// child elements showing service mappings for this provider
	private static final String ELMT_SVC_MAPPING = "service-mapping"; //$NON-NLS-1$
	
	private final String id;
	private final String pluginId;
	private final String name;
	private final String className;
	private final String providerType;
	private String rtcSessionProvider;
	private ServiceMapping [] svcMappings;
	private ICommunityProviderInfo provider;
	private final IConfigurationElement element;
	
	// ctor
	public CommunityProviderInfoDescriptor(IConfigurationElement element)
	{

		this.element = element;
		// The plugin id is the namespace of the declaring extension; it is used in registry log
		// messages.
		this.pluginId = element.getDeclaringExtension().getNamespace();		
		// read the attributes that are of interest
		this.id = element.getAttribute(ATT_ID);
		this.name = element.getAttribute(ATT_NAME);
		this.className = element.getAttribute(ATT_CLASS);
		this.providerType =  element.getAttribute(ATT_PROVIDER_TYPE);
		// This attribute value is only a default; processRtcProvider overwrites it when a child
		// element is present.
		this.rtcSessionProvider = element.getAttribute(ELMT_RTC_SESSION_PROVIDER);
		
		// get the service provider that will be used for the rtc session attr
		// this overrides the value set by the attribute
		processRtcProvider(element);
		
		// get the svc mappings
		processServiceMappings(element);
	}
	
	
	/**
	 * Only the first rtcSessionProvider child counts. Its "class" attribute replaces the value
	 * read from the attribute of the same name.
	 */
	private void processRtcProvider(IConfigurationElement element)
	{
		IConfigurationElement[] nestedElements = element.getChildren(ELMT_RTC_SESSION_PROVIDER);
		if (null != nestedElements && nestedElements.length > 0)
		{
			// only process the first one, all the rest are ignored
			this.rtcSessionProvider = nestedElements[0].getAttribute(ATT_CLASS);
		}
	}
	
	/**
	 * The array has one entry per service-mapping child, in declaration order, and is empty when
	 * there are none. A missing type or impl attribute is kept as null.
	 */
	private void processServiceMappings(IConfigurationElement element)
	{
		IConfigurationElement[] nestedElements = element.getChildren(ELMT_SVC_MAPPING);
		
		// for each mapping element, collect the svc type/impl info
		this.svcMappings = new ServiceMapping[nestedElements.length];
		for(int i=0; i < nestedElements.length; i++)
		{
			IConfigurationElement curElement = nestedElements[i];
			
			// get the info and create a service mapping
			String svcType = curElement.getAttribute(ATT_SVC_TYPE);
			String svcImpl = curElement.getAttribute(ATT_SVC_IMPL);
			ServiceMapping sm = new ServiceMapping(svcType, svcImpl);
			
			svcMappings[i] = sm;
			
		}
		
	}

	public String getId()
	{
		return this.id;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getClassName()
	{
		return this.className;
	}
	
	
	/*
	 * return the provider type associated with this provider  
	 */
	public String getProviderType()
	{
		return this.providerType;
	}
	
	
	public String getPluginId()
	{
		return this.pluginId;
	}
	
	/* 
	 * Return the id of the implementation used for the RTC services for this provider
	 * This value in the element overrides the value in the attribute.  If the
	 * child element is not set, then the value from the attribute is used
	 */
	public String getRtcSessionProvider()
	{
			return this.rtcSessionProvider;
	}
	
		
	public ServiceMapping[] getServiceMappings()
	{
		return this.svcMappings;	
	}
		
	
	/*
	 * Creates and returns the ICommunityProviderInfo instance associated with this provider descriptor.  
	 */
	public ICommunityProviderInfo getCommunityProviderInfo() throws CommunityException
	{
		// Created on first call and cached. A CoreException leaves provider null, so the next call
		// tries again.
		if (this.provider == null)
		{
			// need to initialize the provider  
			try {
				this.provider = (ICommunityProviderInfo) element.createExecutableExtension(ATT_CLASS);
			} catch (CoreException e) {
				throw new CommunityException(e);
			}
		}
		
		return provider;
	}

	
}
