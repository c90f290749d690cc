package com.ibm.esupport.model.service;

/**
 * The components an electronic service request can be opened against, and the default one.
 */
public class ESRConfiguration
{
	private String defaultComponentId;
	private ComponentDescriptor [] components;
	
	public ESRConfiguration( final String defaultComponentId, 
							 final ComponentDescriptor [] components )
	{
		this.defaultComponentId = defaultComponentId;
		this.components = components;
	}
	
	public String getDefaultComponentId()
	{
		return this.defaultComponentId;
	}
	
	public ComponentDescriptor [] getComponents()
	{
		return this.components;
	}
}
