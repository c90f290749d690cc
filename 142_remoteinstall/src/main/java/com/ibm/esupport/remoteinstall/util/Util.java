/*
 * Turns a throwable into text, either stack traces or messages, by walking the getCause chain
 * until it reaches a null cause, so each link adds its part in order.
 */
package com.ibm.esupport.remoteinstall.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util {

    public Util() {
    }
    
    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The PrintWriter writes into the StringWriter, so the trace is captured in memory rather
        // than printed to a stream.
        t.printStackTrace(pw);

        return sw.toString() ;
    }

    public static String getStackTraceRecursive(Throwable t)
    {
        StringBuffer sb = new StringBuffer(Util.getStackTrace(t));
        t = t.getCause();
        while(t != null){
            sb.append(Util.getStackTrace(t));
            t = t.getCause();
        }
        return sb.toString();
    }
    
    /**
     * Returns the message for the specified exception and any causes
     */
    public static String getExceptionMessageRecursive(Throwable t) {
        // Prefers the localized message. A null message adds an empty string, so messages "a",
        // null, "b" down the chain give "a::b".
        String msg = t.getLocalizedMessage() !=null ?t.getLocalizedMessage() :t.getMessage();
        StringBuffer sb = new StringBuffer(msg!=null ?msg :""); //$NON-NLS-1$
        t = t.getCause();
        while(t != null){
            sb.append(":"); //$NON-NLS-1$
            msg = t.getLocalizedMessage() !=null ?t.getLocalizedMessage() :t.getMessage();
            sb.append(msg!=null ?msg :""); //$NON-NLS-1$
            t = t.getCause();
        }        
        return sb.toString();
    }
    
}
