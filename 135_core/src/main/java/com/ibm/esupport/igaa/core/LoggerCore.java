/*
 * Holds the single java.util.logging Logger, named after this package, that the helpers write to.
 */
package com.ibm.esupport.igaa.core;

import java.util.logging.Logger;

public class LoggerCore {
    
    private final static String DEFAULT_MODULE_NAME = "com.ibm.esupport.igaa.core";
    
    public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

}
