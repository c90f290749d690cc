package com.ibm.esupport.client.update.core;

import java.util.logging.Logger;

/**
 * This class gets the global logger to be used for the ISA Update Manager.
 */
public class ISAUpdateManagerLogger implements ISAUpdateConstants {
    /**
     * Logger.getLogger throws MissingResourceException if the LOGGER_FILE bundle cannot be found,
     * which fails class initialization.
     */
    public static final Logger logger = Logger.getLogger(LOGGER_NAME, LOGGER_FILE);

    public ISAUpdateManagerLogger(String aBundlePath) {
    }

    public Logger getLogger() {
        return logger;
    }
}
