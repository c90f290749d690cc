package com.ibm.esupport.tools.launcher.ui.logging;

import java.util.logging.Logger;

/**
 * LauncherLogger
 * 
 * Centralized logging support for Launcher UI
 * 
 * 
 */
public class LauncherLogger {

    /**
     * The default module name to use for each log entry
     */
    private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.tools.launcher.ui";

    /**
     * The logger for this package
     */
    public static final Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

}
