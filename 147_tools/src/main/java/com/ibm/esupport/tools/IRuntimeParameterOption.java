/*
 * Supplies an array of label and value ParameterOption entries without any input.
 */
package com.ibm.esupport.tools;

import java.io.Serializable;

public interface IRuntimeParameterOption extends Serializable {
    public final static long serialVersionUID =1L;
    ParameterOption[] getValues();

}
