/*
 * Supplies one package-level java.util.logging Logger, created when the class loads with
 * LogOnceFilter.attach applied, and shared by the UI classes.
 */
package com.ibm.esupport.inventory.ui;

import java.util.logging.Logger;

public class Log {

	static final String PKG = Log.class.getPackage().getName();
    static final Logger logger = getLogger();

    private static final Logger getLogger () {

        Logger logger_ = Logger.getLogger( PKG );
        LogOnceFilter.attach( logger_ );

        return logger_;
    }

}
