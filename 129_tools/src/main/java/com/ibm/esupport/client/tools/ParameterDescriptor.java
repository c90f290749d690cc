/*
 * Reads the attributes shared by input and output parameter elements: name, type and contentType
 * (converted to ParameterType codes) and the first description child.
 */
package com.ibm.esupport.client.tools;

import org.eclipse.core.runtime.IConfigurationElement;

public class ParameterDescriptor{

	private String name;
	private int type;
	/**
	 * -1 means no contentType attribute was given.
	 */
	private int contentType = -1;
	private String description; 
	
	public ParameterDescriptor(IConfigurationElement element) throws ConfigurationException {
		name = element.getAttribute("name");
		// An unrecognised type makes internType throw ConfigurationException, aborting the whole
		// registration.
		type = ParameterType.internType(element.getAttribute("type"));
		
		String contentTypeStr = element.getAttribute("contentType");
		if(contentTypeStr != null){
			contentType = ParameterType.internContentType(contentTypeStr);
		}
		IConfigurationElement[] descr = element.getChildren("description");
		// With no description child the description stays null.
		if(descr.length != 0){
			description = descr[0].getValue();
		}
		name = element.getAttribute("name");		
	}

	public int getContentType() {
		return contentType;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
