/*
 * Holds one shared java.util.logging Logger for this package, bound to a message resource bundle;
 * getLogger returns that same static logger whatever name the constructor received.
 */
package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.update.providers.UpdateUIConstants;

import java.util.logging.Logger;

public class ISAUpdateManagerUILogger implements UpdateUIConstants {
    /**
     * The second argument names the resource bundle the logger uses to localize messages.
     */
    public static final Logger logger = Logger.getLogger("com.ibm.esupport.client.update.ui",
            "com.ibm.esupport.update.ui.nls.messages");
    
    public ISAUpdateManagerUILogger(String name) {
        super();
    }
    /**
     * @return Returns the logger.
     */
    public Logger getLogger() {
        return logger;
    }
}
