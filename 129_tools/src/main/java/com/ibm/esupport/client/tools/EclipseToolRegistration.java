/*
 * Builds a tool registration from one Eclipse plugin extension. The constructor takes the tool id
 * from the contributing bundle and fills name, context path, description and flags from the
 * tool_descriptor element. Each swentity_assn element becomes a SWEntityAssn appended to the
 * inherited list. An additional_extension child makes mapSWEntityAssn pull swentity_assn elements
 * from every contribution to another extension point, one level deep only.
 */
package com.ibm.esupport.client.tools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EclipseToolRegistration extends ToolRegistration {
	
	private static final long serialVersionUID = -7102230688678357868L;

	/**
	 * Leaves every field at the ToolRegistration defaults; nothing is read from configuration.
	 */
	public EclipseToolRegistration(){
		
	}
	
	public EclipseToolRegistration(IExtension toolConfig) throws ConfigurationException{

		String plugin = toolConfig.getNamespaceIdentifier();
		Bundle bundle = Platform.getBundle(plugin);
		// The id is the symbolic name of the bundle whose namespace contributed the extension, so
		// getPluginId returns this same value.
		toolId = bundle.getSymbolicName();

		IConfigurationElement[] elements = toolConfig.getConfigurationElements();

		for (int j=0; j<elements.length; j++) {

			IConfigurationElement ce = elements[j];
			String name = ce.getName();

			// If several tool_descriptor elements appear, each overwrites the fields set by the
			// previous one; other element names are ignored.
			if (name.equals("tool_descriptor")) {
				toolName = ce.getAttribute("toolName");
				if(toolName == null){
					throw new ConfigurationException("Missing 'toolName' attribute from plugin: "+toolId);
				}
				contextPath = ce.getAttribute("contextPath");
				if(contextPath == null){
					throw new ConfigurationException("Missing 'contextPath' attribute from plugin: "+toolId);
				}
				IConfigurationElement[] descriptionNodes = ce.getChildren("description");
				// Only the first description child is used; with none the description becomes an
				// empty string rather than null.
				description = (descriptionNodes==null || descriptionNodes.length==0) ? "" : descriptionNodes[0].getValue();
				String resWarning = ce.getAttribute("resourceWarning");
				// True only when the attribute is present and reads "true" ignoring case; a
				// missing attribute gives false.
				resourceWarning = (resWarning!=null) && Boolean.valueOf(resWarning).booleanValue();
				toolLaunchCheatsheet = ce.getAttribute("toolLaunchCheatsheet");
			}
			else if(name.equals("swentity_assn")){
				mapSWEntityAssn(ce, true);
			}
		}
	}
	
	public String getPluginId(){
		return toolId;
	}

	/**
	 * Collects release and platform children in document order, then appends one SWEntityAssn even
	 * if both lists are empty.
	 */
	protected void mapSWEntityAssn(IConfigurationElement assnConfig, boolean processAdditionalExtensions){
		
		List releases = new ArrayList();
		List osPlatformAssn = new ArrayList();
		IConfigurationElement[] assnConfigChildren = assnConfig.getChildren();

		for(int k=0; k<assnConfigChildren.length; k++){
			IConfigurationElement subElement = assnConfigChildren[k];
			String subName = subElement.getName();

			if(subName.equals("swentity_release")){
				SWEntityRelease release = new SWEntityRelease(subElement.getAttribute("versionId"), subElement.getAttribute("releaseId"));
				releases.add(release);
			}
			else if(subName.equals("osplatform_assn")){
				osPlatformAssn.add(subElement.getAttribute("platformId"));
			}
			
			else if(subName.equals("additional_extension") && processAdditionalExtensions){
				handleAdditionalExtension(subElement);
			}
		}

		SWEntityAssn assn = new SWEntityAssn(assnConfig.getAttribute("entityId"), (SWEntityRelease[])releases.toArray(new SWEntityRelease[releases.size()]), (String[])osPlatformAssn.toArray(new String[osPlatformAssn.size()]));
		swEntityAssns.add(assn);
	}
	
	private void handleAdditionalExtension(IConfigurationElement swEntityAssnExtension) {
		
		//Pick up the extension ID the caller has used
		String extensionId = swEntityAssnExtension.getValue();
		
		//retrieve the extension
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(extensionId);
		
		// An unknown extension point id adds nothing and raises no error.
		if(extensionPoint == null) {
			return;
		}
		
		IExtension[] extensions = extensionPoint.getExtensions();

		//loop through all contributions to the extension
		for (int i=0; i<extensions.length; i++) {

			//get the contribution
			IExtension ex = extensions[i];
	
			//get the configuration elements of each contribution
			IConfigurationElement[] elements = ex.getConfigurationElements();
	
			//iterate thru the configuration elements for swentity_assn node
			for (int j=0; j<elements.length; j++) {
	
				IConfigurationElement ce = elements[j];
				String name = ce.getName();
				if(name.equals("swentity_assn")){
					mapSWEntityAssn(ce, false);
				}
			}
		}
		
	}
}
