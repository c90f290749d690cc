/*
 * Builds a registration for a tool whose implementation class is named in the tool_descriptor
 * element. Like EclipseToolRegistration it derives the tool id from the contributing bundle and
 * maps swentity_assn elements. It also instantiates the implementation to record its class, and
 * reads source-file settings plus input and output parameter descriptors.
 */
package com.ibm.esupport.client.tools;

import com.ibm.esupport.client.tools.pdtoolProvider.IPDTool;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PDToolRegistration extends EclipseToolRegistration {
	
	private static final long serialVersionUID = -6750411030626583223L;
	private Class implClass;
	/**
	 * -1 when the tool_descriptor has no sourceFileCardinality attribute.
	 */
	private int sourceFileCardinality = -1;
	private String sourceFileHeuristic;
	private InputDescriptor[] inputDescriptors;
	private OutputDescriptor[] outputDescriptors;
	
	public PDToolRegistration(IExtension toolConfig) throws ConfigurationException{

		String plugin = toolConfig.getNamespaceIdentifier();
		Bundle pluginBundle = Platform.getBundle(plugin);
		toolId = pluginBundle.getSymbolicName();

		IConfigurationElement[] elements = toolConfig.getConfigurationElements();

		//iterate thru the configuration elements for tool_descriptor node
		for (int j=0; j<elements.length; j++) {

			IConfigurationElement ce = elements[j];
			String name = ce.getName();

			if(name.equals("tool_descriptor")) {
				toolName = ce.getAttribute("toolName");
				if(toolName == null){
					throw new ConfigurationException("Missing 'toolName' attribute from plugin: "+toolId);
				}
				// Boolean(String) is true only for "true" in any case, so a missing attribute
				// yields false.
				resourceWarning = new Boolean(ce.getAttribute("resourceWarning"));
				

				try {
					// The implementation object is created only to capture its Class; a
					// CoreException becomes a ConfigurationException, and a class that is not an
					// IPDTool fails with ClassCastException.
					IPDTool tool = (IPDTool)ce.createExecutableExtension("implClassName");
					implClass = tool.getClass();
				}
				catch(CoreException ex) {
					throw new ConfigurationException("Could not instatiate tool implementation class", ex);
				}
				String srcCardString = ce.getAttribute("sourceFileCardinality");
				if(srcCardString!=null){
					sourceFileCardinality = Integer.parseInt(srcCardString);
				} 
				sourceFileHeuristic = ce.getAttribute("sourceFileHeuristic");
				IConfigurationElement[] descriptionNodes = ce.getChildren("description");
				// Without a description child the inherited description is left as it was.
				if(descriptionNodes.length > 0) {
					description = descriptionNodes[0].getValue();
				}
				IConfigurationElement[] inputDescrNodes = ce.getChildren("input_descriptor");
				// Both descriptor arrays are sized to their child count, so they are empty rather
				// than null once a tool_descriptor is read; any bad descriptor aborts the
				// constructor.
				inputDescriptors = new InputDescriptor[inputDescrNodes.length];
				for(int k=0; k < inputDescrNodes.length; k++) {
					inputDescriptors[k] = new InputDescriptor(inputDescrNodes[k]);
				}
				IConfigurationElement[] outputDescrNodes = ce.getChildren("output_descriptor");
				outputDescriptors = new OutputDescriptor[outputDescrNodes.length];
				for(int k=0; k < outputDescrNodes.length; k++) {
					outputDescriptors[k] = new OutputDescriptor(outputDescrNodes[k]);
				}
			}
			else if(name.equals("swentity_assn")){
				mapSWEntityAssn(ce, true);
			}
		}
	}
	
	public Class getImplClass(){
		return implClass;
	}
	
	public int getSourceFileCardinality(){
		return sourceFileCardinality;
	}
	
	public String getSourceFileHeuristic(){
		return sourceFileHeuristic;
	}
	
	public InputDescriptor[] getInputDescriptors(){
		return inputDescriptors;
	}
	
	public OutputDescriptor[] getOutputDescriptors() {
		return outputDescriptors;
	}
	
	public Hashtable getOutputDescriptorsAsMap(){
		// Keys each output descriptor by its name; when two share a name the later one replaces
		// the earlier.
		Hashtable htOutputDescriptors = new Hashtable(outputDescriptors.length);
		for(int i=0; i < outputDescriptors.length; i++) {
			htOutputDescriptors.put(outputDescriptors[i].getName(), outputDescriptors[i]);
		}

		return htOutputDescriptors;
	}
}
