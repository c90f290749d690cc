/*
 * Looks up an array of string values for a given server name.
 */
package com.ibm.esupport.tools;

import java.io.Serializable;

public interface IRuntimeDefaultMultipleValues extends Serializable {
    public final static long serialVersionUID =1L;

    String[] getValues(String serverName);

}
