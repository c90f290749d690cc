/*
 * Parameter descriptor for a tool's output, parsed entirely by ParameterDescriptor.
 */
package com.ibm.esupport.client.tools;

import org.eclipse.core.runtime.IConfigurationElement;

public class OutputDescriptor extends ParameterDescriptor {

	public OutputDescriptor(IConfigurationElement element) throws ConfigurationException {
		super(element);
	}
	
	
	/**
	 * True only when the declared type was "filepath", i.e. FILEPATH_PARM.
	 */
	public boolean isFilename(){
		if(getType() == ParameterType.FILEPATH_PARM){
			return true;
		}
		else{
			return false;
		}
	}
	

}
