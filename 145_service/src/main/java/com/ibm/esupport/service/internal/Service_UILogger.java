/*
 * Creates the java.util.logging logger that the view classes share for entry, exit and warning
 * records.
 */
package com.ibm.esupport.service.internal;

import java.util.logging.Logger;

public class Service_UILogger {
    private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.service.ui"; //$NON-NLS-1$
    
    public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
              
}
