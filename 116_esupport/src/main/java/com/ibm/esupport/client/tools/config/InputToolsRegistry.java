/*
 * Keeps one shared tools registry, built lazily by loading the input tool configurations into the
 * base ToolsRegistry instance.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.ToolsRegistry;
import com.ibm.esupport.client.tools.config.logging.ConfigLogger;
import com.ibm.esupport.client.tools.config.nls.Messages;

import java.util.logging.Level;

public class InputToolsRegistry extends ToolsRegistry {
    
    private static ToolsRegistry INSTANCE;


    public static ToolsRegistry getInstance() {
    	initializeRegistry();
        return INSTANCE;
    }


    /**
     * If loading fails, the error is logged and INSTANCE stays null, so getInstance returns null
     * and the next call tries again.
     */
    private static void initializeRegistry() {
        if (INSTANCE == null) {
            try {
            	ToolsRegistry registry = ToolsRegistry.getInstance();
                INSTANCE = new InputToolsRegistryLoadingStrategy(registry).loadRegistry();
            } catch (ConfigurationException e) {
            	ConfigLogger.logger.log(Level.SEVERE, Messages.Failed_To_Load, e);
            }
        }
    }
}
