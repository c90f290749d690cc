package com.ibm.rtc.meetings.webapi.actions;

import com.ibm.collaboration.realtime.webapi.RequestForwarder;
import com.ibm.rtc.meetings.shelf.ShelfUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request forwarder that launches a meeting room from the join URL passed in the query string.
 */
public class JoinMeetingAction implements RequestForwarder {
    private static final Logger logger = Logger.getLogger(JoinMeetingAction.class.getName());

    /**
     * Reads the joinUrl parameter from the query string, launches the room for it and
     * returns an indicator whether the join was successful.
     * 
     * @param request The HttpServletRequest carrying the query string
     * @param response The HttpServletResponse which carries back the indication of whether the join was successful
     * @exception ServletException Errors in interacting with the underlying handlers raise this exception
     * @exception IOException Errors in interacting with the input or output stream raise this exception
     *
     */
    public void forward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
        if (logger.isLoggable(Level.FINE))
            logger.entering(JoinMeetingAction.class.getName(), "forward");

        // Obtain the query string and parse it first
        String queryString = request.getQueryString();
        if (logger.isLoggable(Level.FINE))
            logger.fine("QueryString:"+queryString);

		// given the input query string, we need to parse and percent-encode any non-ASCII characters
		byte[] b = (queryString == null ? "" : queryString).getBytes("UTF-8");
		String parsedQuery = parseUtf16(b);
    	
        if (logger.isLoggable(Level.FINE))
            logger.fine("Un-Encoded Query String: "+queryString);
        
		// search for the version query parameter which is present
		// for the 8.5.2 server release and above
		int versionIndex = parsedQuery.indexOf("version=");
		boolean supportsFailure = false;
		if (versionIndex > -1) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("8.5.2+ server found, setting supportsFailure to true");
			supportsFailure = true;
		}
		
        // we first search for the joinUrl attribute
		boolean joinSuccessful = false;
        String joinUrlString = "joinUrl=";
        int joinUrlIndex = parsedQuery.indexOf(joinUrlString);

        // the join URL value ends at the next & or at the end of the string
        if (joinUrlIndex != -1) {
        	joinUrlIndex += joinUrlString.length();
        	int actualEnd = parsedQuery.indexOf("&", joinUrlIndex);
        	if (actualEnd == -1)
        		actualEnd = parsedQuery.length();
        	String meetingURL = parsedQuery.substring(joinUrlIndex, actualEnd);
            if (logger.isLoggable(Level.FINE)) logger.fine("Join URL: "+parsedQuery);
            joinSuccessful = ShelfUtils.launchRoomFromURL(meetingURL, supportsFailure);
        }
    	
		// write response info back, return status code 200
		response.setStatus(HttpServletResponse.SC_OK);
        StringBuffer buffer = new StringBuffer();
        if (joinSuccessful)
            buffer.append("joinSucceeded=true");
        else
            buffer.append("joinSucceeded=false");
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentLength(buffer.length());
        response.getWriter().print(buffer.toString());
        response.getWriter().flush();
        response.getWriter().close();
    	if (logger.isLoggable(Level.FINE))
        	logger.exiting(JoinMeetingAction.class.getName(), "forward");    		
	}
	
	private String parseUtf16(byte[] joinURLB) {
		int mask = 0xF0;
		int mask2 = 0x0F;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < joinURLB.length; i++) {
			if (joinURLB[i]!=0) {
				if (joinURLB[i]>0) {
					b.append((char)joinURLB[i]);
				} else {
				    int high = (joinURLB[i] & mask) >> 4;
				    int low = (joinURLB[i] & mask2);
				    b.append("%");
				    b.append(lookupChar(high));
				    b.append(lookupChar(low));	
				}
			}
		}
		return b.toString();
	}
	
	private String lookupChar(int value) {
		return Integer.toHexString(value).toUpperCase();
	}
}
