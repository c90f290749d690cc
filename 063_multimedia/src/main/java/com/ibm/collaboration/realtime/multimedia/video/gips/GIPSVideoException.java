package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;

/**
 * Exception that is thrown by the calls of the {@link GIPSVideo} interface.
 */
public class GIPSVideoException extends PhoneGridException {
    
    /**
     * Holds the GIPS error code. GIPSVideoGeneral fills it from GIPSVideo_GetLastError when it
     * throws.
     */
    private final int reason;
    
    /**
     * Constructor for GIPSVideoException.
     * 
     * @param cause
     *        the reason for this exception (defined by GIPS)
     */
    public GIPSVideoException(int cause) {
        reason = cause;
    }
    
    /**
     * Returns the reason for this exception, as provided by GIPS.
     * 
     * @return the reason code
     */
    public int getReason() {
        return reason;
    }
}
