/*
 * Checked exception for NLS failures whose message comes from a string, a StringBuffer or another
 * exception's toString(). Flagged constructors funnel into the (String, boolean) one, which logs
 * the message as a warning only when the flag is true.
 */
package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;

import java.util.logging.Logger;

public class NLSException extends Exception {
    static final long serialVersionUID = 1L;

	private static final Logger log;

	static {
		// make sure the plugin is initialized before taking its logger
		LocationPlugin.getDefault();
		log = LocationPlugin.logger;
	}
    
    public NLSException(StringBuffer strbuf, boolean carpOnException)
    {
        this(strbuf.toString(), carpOnException);
    }
    
    public NLSException(Exception ex, boolean carpOnException)
    {
        this(ex.toString(), carpOnException);
    }
    
    public NLSException(String string, Exception ex, boolean carpOnException)
    {
        // The text is joined with no separator, e.g. "lookup: " and an SQLException give "lookup:
        // java.sql.SQLException: ...".
        this(string + ex.toString(), carpOnException);
    }

    public NLSException(StringBuffer strbuf)
    {
        this(strbuf, false);
    }
    
    public NLSException(String string)
    {
        this(string, false);
    }

    public NLSException(Exception ex)
    {
        this(ex, false);
    }

    public NLSException(String string, Exception ex)
    {
        // Calls super directly, so this form never logs.
        super(string + ex.toString());
    }

    public NLSException(String string, boolean carpOnException)
    {
        super(string);
        if (carpOnException) log.warning(string);
    }
}
