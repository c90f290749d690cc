/*
 * Looks up a single string value for a given server name.
 */
package com.ibm.esupport.tools;

import java.io.Serializable;

public interface IRuntimeDefaultValue extends Serializable {
    public final static long serialVersionUID =1L;
    String getValue(String severName);
}
