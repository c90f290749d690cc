/*
 * Adds an input's optional length, default value and selectable options to the common parameter
 * data, all read once from the configuration element.
 */
package com.ibm.esupport.client.tools;

import org.eclipse.core.runtime.IConfigurationElement;

public class InputDescriptor extends ParameterDescriptor {

	private String defaultValue;
	/**
	 * Stays -1 without a length attribute; a non-numeric value makes parseInt throw
	 * NumberFormatException, not ConfigurationException.
	 */
	private int length = -1;
	private ParameterOption[] selectionOptions;
	
	
	public InputDescriptor(IConfigurationElement element) throws ConfigurationException {
		super(element);
		String lengthStr = element.getAttribute("length");
		if(lengthStr!=null){
			length = Integer.parseInt(lengthStr);
		}
		IConfigurationElement[] defValue = element.getChildren("default_value");
		if(defValue.length > 0){
			// Only the first default_value child counts; without one the default stays null.
			defaultValue = defValue[0].getValue();
		}
		IConfigurationElement[] selectionOptions = element.getChildren("parameter_option");
		// Always an array, zero-length when there are no parameter_option children.
		this.selectionOptions = new ParameterOption[selectionOptions.length];
		for(int i=0; i < selectionOptions.length; i++) {
			this.selectionOptions[i] = new ParameterOption(selectionOptions[i].getAttribute("label"), selectionOptions[i].getAttribute("value"));
		}
	}
	
	public String getDefaultValue(){
		return defaultValue;
	}
	
	public int getLength() {
		return length;
	}

	public ParameterOption[] getSelectionOptions() {
		return selectionOptions;
	}
	
}
