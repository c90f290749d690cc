/*
 * Holds one shared java.util.logging Logger, named after the eSupport bundle constant, that the
 * service classes log through.
 */
package com.ibm.esupport.autopd.core.internal;

import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;

import java.util.logging.Logger;

public class AutoPDEsupportLogger {
	
    private static final String DEFAULT_MODULE_NAME = AutoPDEsupportConstants.ESUPPORTBUNDLE;
        		
	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
	
}
