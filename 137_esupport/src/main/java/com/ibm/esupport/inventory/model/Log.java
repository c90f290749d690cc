package com.ibm.esupport.inventory.model;

import com.ibm.esupport.inventory.core.LogOnceFilter;

import java.util.logging.Logger;

/** Consistent logging policy across the model classes. Logging to the
 * package (or parent package) maintains flexibility to tune the diagnostic
 * output.
 */
public class Log
{
    static final String PKG = Log.class.getPackage().getName();

    /**
     * Created once, when the class loads, so the filter is attached a single time to the shared
     * package logger.
     */
    static final Logger logger = getLogger();

    private static final Logger getLogger()
    {
        Logger logger = Logger.getLogger(PKG);
        LogOnceFilter.attach(logger);
        return logger;
    }
}
