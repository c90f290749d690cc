/*
 * Runs deferred provisioning actions when the workbench starts and writes the result to the shared
 * UI logger. earlyStartup delegates to provisioningEarlyStartup, which wraps the work in entering
 * and exiting log records. It logs a warning holding the status message when the returned status
 * is not OK, and an info message when it is. If processing throws ISAUpdateManagerException, it
 * logs a warning with the exception message instead.
 */
package com.ibm.esupport.client.update.ui.startup;

import com.ibm.esupport.client.update.core.ISAFeatureStatus;
import com.ibm.esupport.client.update.core.ISAProvisioning;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.ui.ISAUpdateManagerUILogger;
import com.ibm.esupport.update.ui.nls.Messages;

import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IStartup;

/**
 * Processes pending deferred actions and logs the outcome.
 */
public class ProvisioningStartup implements IStartup {

	private static final Logger logger =  ISAUpdateManagerUILogger.logger;

	
	
    /**
     * Processes the pending deferred actions at start-up.
     */
    public void earlyStartup() {
    	provisioningEarlyStartup();
    }
    
    public void provisioningEarlyStartup() {
    	logger.entering(ProvisioningStartup.class.getName(), "earlyStartup");

    	// This initial status is replaced by the call below, or left unused if that call throws.
    	ISAFeatureStatus stat = new ISAFeatureStatus();
        try {
			stat = ISAProvisioning.processDeferredActions();
	    	
	    	if( !stat.isOK() ) {
	    		String pattern = Messages.ISA_PROBLEM_STARTING;
	    		String problem = stat.getMessage();
	    		String message = NLS.bind(pattern, new Object[]{problem} );
	    		logger.warning(message);
	    	} else {
	    		String message = Messages.ISA_STARTING_SUCCESS;
	    		logger.info(message);
	    	}
        } catch( ISAUpdateManagerException e ) {
        	logger.warning(e.getMessage());     
        }
    	// Written after both the normal path and the caught exception; any other exception skips
    	// it.
    	logger.exiting(ProvisioningStartup.class.getName(), "earlyStartup");
	}
}
