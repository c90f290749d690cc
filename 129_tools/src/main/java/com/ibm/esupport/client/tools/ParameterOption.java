/*
 * Serializable label/value pair for one selectable input choice, built by InputDescriptor from a
 * parameter_option element's attributes.
 */
package com.ibm.esupport.client.tools;

import java.io.Serializable;

public class ParameterOption implements Serializable {
	
	private static final long serialVersionUID = -2618448342982411045L;
	public String label;
    public String value;

    public ParameterOption(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

}
