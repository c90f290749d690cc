package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Singleton to receive GIPS error callbacks
 */
public class GIPSErrorObserver {
    
	/**
	 * The logger
	 */
    public static Logger logger = Logger.getLogger(GIPSErrorObserver.class.getPackage().getName());

    /**
     * The observer instance
     */
    private static GIPSErrorObserver observer = new GIPSErrorObserver();

    /**
     * Retry state for error 10020. At most ERROR_CODE_LIMIT (15) automatic restarts are allowed,
     * and the count is cleared once more than 30 seconds have passed since the last restart.
     */
    private boolean errorSentOnce = false;
    private int errorCodeCounter = 0;
    private long lastErrorTime = 0;
    private static final int ERROR_CODE_LIMIT = 15;

    /**
     * internal method to signal an error
     * @param errCode the error code 
     */
    public void errorDirect(int errCode) {
    	if (logger.isLoggable(Level.SEVERE)) {
    		logger.severe(NLS.bind(LogMessages.err_gips_error, Integer.toString(errCode), getMsg(errCode)));
    	}
    	// Bypasses the restart logic and the filtering in errorHandler. Every code, including
    	// 10019 and 10020, reaches the UI.
    	Client.getInstance().notifyObserversError(errCode, getMsg(errCode), getLevel(errCode));
    }

    /**
     * internal method to signal an error
     * @param errCode the error code 
     * @param channel the id of the involved channel
     */
    public void errorHandler(int errCode, int channel) {
    	if ( errCode == 10020 ) {
    		logger.fine( "Error channel number is - this is not being used => " + channel );
    		// Example: 15 errors in quick succession cause 15 restarts, and the 16th falls through
    		// to the logging below. lastErrorTime is not updated once the limit is reached. Thirty
    		// seconds after the 15th restart, the counter resets and restarts begin again.
    		if ( lastErrorTime == 0 ) {
    			logger.fine( "Error is happening for the first time." );
    			lastErrorTime = System.currentTimeMillis();
    		}        		
    		
    		// check how long it has been since we had an error. If more than 30 seconds, reset.
    		if((System.currentTimeMillis() - lastErrorTime) > 30000L) {
    			logger.fine("Resetting the errorCodeCounter to 0");
    			errorCodeCounter = 0;
    		}
    		
    		// if fewer than limit errors since 30 seconds, stop and restart all channels
    		if(errorCodeCounter < ERROR_CODE_LIMIT) {
        		try {
        			logger.fine( "Trying to stop and resume channels activity" );
        			// The counter and timestamp are updated before the restart, so a failed
        			// restart still counts toward the limit.
        			errorCodeCounter++;
        			lastErrorTime = System.currentTimeMillis();
        			logger.fine( "Trying to stop channels activity" );
        			GIPSChannel.stopChannelsActivity();
        			logger.fine( "Trying to resume channels activity" );
        			GIPSChannel.resumeChannelsActivity();
        			// on restart, don't send the error to the UI
        			return;
        		} catch ( PhoneGridException e ) {
        			// On failure, execution falls through to the severe log below.
        			e.printStackTrace();
        		}
    		} else {
    			// max retries reached, continue and send error to UI
    			logger.fine("Error code counter is greater than " + ERROR_CODE_LIMIT);
    		}
		}
    	// normal behavior. Not error 10020, restart failed or max retries has been reached.
    	if (logger.isLoggable(Level.SEVERE)) {
            logger.severe(NLS.bind(LogMessages.err_gips_error, ""+channel+":"+Integer.toString(errCode), getMsg(errCode)));
        }
        // these 2 errors are not sent to the UI
        if (errCode == 10019 || errCode == 10020) {
            logger.warning("GIPS Error code " + errCode + " not being sent to the UI"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
        	Client.getInstance().notifyObserversError(errCode, getMsg(errCode), getLevel(errCode));
        }
    	
    }

    /**
     * translates the error code into its severity level
     * @param errCode gips error code
     * @return pg error level
     */
    private static int getLevel(int errCode) {
        // Severity by range: 10000 and above gives 0, 9000–9999 gives 1, and anything lower gives
        // 2. Only level 0 makes throwPGException throw.
        if (errCode >= 10000) {
            if (errCode == 10020) {
                return 0;
            } else {
                return 0;
            }
        } else if (errCode >= 9000) {
            return 1;
        } else if (errCode >= 8000) {
            return 2;
        }
        return 2;
    }

    /**
     * throws an phonegrid exception based on the gips error code
     * @param errCode gips error code
     * @throws PhoneGridException
     */
    public static void throwPGException(int errCode) throws PhoneGridException {
        if (logger.isLoggable(Level.SEVERE)) {
            logger.log(Level.SEVERE, NLS.bind(LogMessages.err_gips_error, Integer.toString(errCode), getMsg(errCode)));
        }

        // Example: 10003 throws with PhoneGridException code 14, while 9013 is only logged and the
        // call returns normally.
        if (getLevel(errCode) == 0) {
            throw new PhoneGridException(getMsg(errCode), PhoneGridException.GIPS_ERROR);
        }
    }

    /**
     * translates an error code into its text explanation
     * @param errCode error code
     * @return the string explanation of the error
     */
    static String getMsg(int errCode) {
        switch (errCode) {
        
        case 10001:
            return Errors.gips_10001;
        case 10002:
            return Errors.gips_10002;
        case 10003:
            return Errors.gips_10003;
        case 10004:
            return Errors.gips_10004;
        case 10005:
            return Errors.gips_10005;
        case 10006:
            return Errors.gips_10006;
        case 10007:
            return Errors.gips_10007;
        case 10008:
            return Errors.gips_10008;
        case 10009:
            return Errors.gips_10009;
        case 10010:
            return Errors.gips_10010;
        case 10011:
            return Errors.gips_10011;
        case 10012:
            return Errors.gips_10012;
        case 10013:
            return Errors.gips_10013;
        case 10014:
            return Errors.gips_10014;
        case 10015:
            return Errors.gips_10015;
        case 10016:
            return Errors.gips_10016;
        case 9013:
            return Errors.gips_9013;
        case 10019:
            return Errors.gips_10019;
        case 10020:
            return Errors.gips_10020;

        default:
            // Unlisted codes get the generic message with the number bound into it.
            return NLS.bind(Errors.gips_XXXXX, Integer.toString(errCode));
        }
    }

    /**
     * create a singleton of the observer
     */
    private GIPSErrorObserver() {
    }

    /**
     * returns the observer singleton
     * @return the observer instance
     */
    public static GIPSErrorObserver getObserver() {
        return observer;
    }

}
