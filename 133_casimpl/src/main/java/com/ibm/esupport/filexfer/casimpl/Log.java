/*
 * Provides the single package-named java.util.logging logger that other classes use for tracing.
 */
package com.ibm.esupport.filexfer.casimpl;

import java.util.logging.Logger;

public class Log {
    private final static String DEFAULT_MODULE_NAME = "com.ibm.esupport.filexfer.casimpl"; //$NON-NLS-1$
    public final static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
