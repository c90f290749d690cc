package com.ibm.collaboration.realtime.rtcadapter.offline;

/**
 * OfflineMessageParser
 * 
 * Interface to parse an offline message received from a server. 
 */
public interface OfflineMessageParser {
    
    /**
     * Parse a received offline message and return the body of the message
     * 
     * @param message
     *            a String version of the message received from the server
     * @return the body of the offline message
     */
	String parseOfflineMessage(String message);
}
