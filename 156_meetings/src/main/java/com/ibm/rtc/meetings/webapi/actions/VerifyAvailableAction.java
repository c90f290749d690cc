/*
 * Reports whether the meetings preference asks for URLs to be launched in the rich client. The
 * single forward method reads that boolean from the plugin's preference store and writes it back
 * as a plain key=value body with status 200. If the plugin or its store is unavailable, the body
 * is empty.
 */
package com.ibm.rtc.meetings.webapi.actions;

import com.ibm.collaboration.realtime.webapi.RequestForwarder;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This is a class that runs the verify available function to determine if the
 * preference indicates to run the rich client.
 * 
 */
public class VerifyAvailableAction implements RequestForwarder {
    private static final Logger logger = Logger.getLogger(VerifyAvailableAction.class.getName());
    
    public void forward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {
        if (logger.isLoggable(Level.FINE))
            logger.entering(VerifyAvailableAction.class.getName(), "forward");

        StringBuffer buffer = new StringBuffer();
        // With no plugin instance or no store, the buffer stays empty, so the response carries a
        // zero-length body rather than false.
        if (MeetingsPlugin.getDefault() != null) {
            IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();
            if (store != null) {
                // An IPreferenceStore returns false for a key with no stored value, which yields
                // stmsrcpavailable=false.
                boolean useRCP = store.getBoolean("meetings.launchURLRichClient"); //$NON-NLS-1$
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Use Rich Client Preference:"+useRCP);
                }
                
                if (useRCP)
                    buffer.append("stmsrcpavailable=true");
                else
                    buffer.append("stmsrcpavailable=false");
            }
        }
    	
		// write response info back, return status code 200
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentLength(buffer.length());
        response.getWriter().print(buffer.toString());
        response.getWriter().flush();
        response.getWriter().close();    	
    	if (logger.isLoggable(Level.FINE))
        	logger.exiting(VerifyAvailableAction.class.getName(), "forward");    		
	}
}
