/*
 * Pairs a label with a value in public mutable fields, storing both exactly as given, null
 * included.
 */
package com.ibm.esupport.tools;

import java.io.Serializable;

public class ParameterOption implements Serializable {
    private static final long serialVersionUID = -2618448342982411045L;
    public String label;
    public String value;
    public ParameterOption(String label, String value) {
        super();
        this.label = label;
        this.value = value;
    }

    
}
