/*
 * Formats java.util.logging records as single text lines for HTML log files, with the message and
 * any stack trace XML-escaped. Output is wrapped in a pre block whose heading depends on the
 * handler type, while a ConsoleHandler gets the base Formatter's head and tail.
 */
package com.ibm.rcp.core.internal.logger.boot;

import com.ibm.rcp.core.internal.logger.cbe.XMLUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class HTMLFormatter extends Formatter {

	public HTMLFormatter() { }

	public String getHead(Handler h) {
		if (h instanceof ConsoleHandler) {
			return super.getHead(h);
		}
		if (h instanceof RCPLogHandler) {
			return "<center><h1> Error Log </h1></center><pre>";
		}
		if (h instanceof RCPTraceHandler) {
			return "<center><h1> Trace Log </h1></center><pre>";
		}
		return "<pre>";
	}

	public String getTail(Handler h) {
		if (h instanceof ConsoleHandler) {
			return super.getTail(h);
		}
		return "</pre>";
	}

	/**
	 * Crude implementation converts <code>LogRecord</code> to
	 * human-readable form.
	 *
	 * @param logRec
	 *          <code>LogRecord</code> to be formatted.
	 * @return A String containing the formatted log record.
	 */
	public synchronized String format(LogRecord logRec) {
		// A null record yields null, not an empty string.
		if (logRec == null)
			return null;
		
	    StringBuffer sb = new StringBuffer(1000);		
		Date date = new Date(logRec.getMillis());
		
		// The SimpleDateFormat is static and shared by every instance, and it is not thread-safe.
		// The method lock only guards this instance, so the date formatter needs its own lock.
		synchronized (df) {
			sb.append(df.format(date));
		}
		sb.append(delim + logRec.getLevel().getLocalizedName());
		// Escaping keeps markup in a message from breaking the surrounding HTML page.
		sb.append(delim + XMLUtil.escapeXMLString(formatMessage(logRec)));

    String sourceClass = logRec.getSourceClassName();
    String sourceMethod= logRec.getSourceMethodName();
    sb.append(" ::class.method=");
    // Both names must be non-empty; class "Foo" with method "" prints "unknown".
    if (sourceClass != null && sourceClass.length() > 0 && 
        sourceMethod != null && sourceMethod.length() > 0) {
      sb.append(sourceClass);
      sb.append("." + sourceMethod + "()");
    } else
      sb.append("unknown");
    
		// This is the thread running format, which may differ from the thread that logged the
		// record.
		sb.append(" ::thread="+Thread.currentThread().getName());
		
		if(logRec.getLoggerName() != null)
			sb.append(" ::loggername=" + logRec.getLoggerName());
		else 
			sb.append(" ::loggername=" + "anonymous");
		
		sb.append(EOL);

    if (logRec.getThrown() != null) {     
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        logRec.getThrown().printStackTrace(pw);
        pw.close();                  
        // The stack trace is placed on its own indented line after the main entry.
        sb.append("\n\t" + XMLUtil.escapeXMLString(sw.toString()));
    }		
		return sb.toString();
	}

	private static final String EOL=System.getProperty("line.separator");
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	private final static String delim = " ";

}
