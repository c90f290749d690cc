package com.ibm.rcp.core.internal.logger.boot;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * 
 * RCP Formatter used to format the log.
 *
 */
public class RCPFormatter extends Formatter{
	
	private final static String delim = " "; //$NON-NLS-1$
	
	public RCPFormatter() {
		super();
	}
	
	/**
	 * Return the header string for a set of formatted records. Used for Log File.
	 * @param        h         The target handler.
	 */
	public java.lang.String getHead(Handler h) {
		// Console output gets the base Formatter head. File handlers get an HTML heading and an
		// opening <pre>, which getTail closes.
		if(h instanceof ConsoleHandler) return super.getHead(h);
		else if( h instanceof RCPLogHandler)  return "<center><h1> Error Log </h1></center><pre>"; //$NON-NLS-1$
		else if( h instanceof RCPTraceHandler) return "<center><h1> Trace Log </h1></center><pre>"; //$NON-NLS-1$
		else return "<pre>"; //$NON-NLS-1$
	}

	/**
	 * Return the tail string for a set of formatted records. Used for Log File.
	 * @param        h         The target handler.
	 */
	public java.lang.String getTail(Handler h) {
		// Closes the <pre> that getHead opens for every non-console handler.
		if(h instanceof ConsoleHandler) return super.getTail(h);
		else return "</pre>"; //$NON-NLS-1$
	}

	/**
	 * Format the given log record and return the formatted string.
	 * Message line format: 
	 * [timestamp] [level] [formattedMessage] [sourceType.sourceMethod] [threadName] [loggername]
	 * [thrown]<BR>
	 * 
	 * Example:<BR>
	 * [2005/07/14 16:46:10.748] [SEVERE] [message]
	 * [com.ibm.myclass.someMethod()] [Thread-3] [someLogger] [exceptionName: exception text]<BR>
	 * The stack trace if (thrown stack trace != null)
	 * @param        record         The log record to be formatted.
	 */
	public synchronized String format(LogRecord record) {
		// A null record yields null rather than an empty line.
		if (record == null) return null;
		
		StringBuffer sb = new StringBuffer(1000);

		// Time stamp first
		Date timeStamp = new Date(record.getMillis());
		synchronized (df) {
			sb.append(df.format(timeStamp));
		}
		
		// Level second
		sb.append(delim + record.getLevel().getLocalizedName());

		// message third
		String file = record.getSourceClassName();
		String method = record.getSourceMethodName();
		String msg = formatMessage(record);
		// Actual line layout, e.g. "2005/07/14 16:46:10.748 SEVERE msg
		// ::class.method=com.x.C.run() ::thread=main ::loggername=root".
		sb.append(delim + msg);
		sb.append(delim + "::class.method=");
		// Both class and method must be non-empty, otherwise "unknown" is written.
		if(file!=null && file.length()>0 && method!=null && method.length()>0)
		{
			sb.append(file + "." + method + "()");
		}
		else
		{
			sb.append("unknown");
		}
		
		// thread forth
		String thread = Thread.currentThread().getName(); // self-call thread
		sb.append(delim + "::thread=" + thread);
		
		// add logger name
		if(record.getLoggerName()!=null)
		{
			sb.append(delim + "::loggername=" + record.getLoggerName());
		}
		else
		{
			sb.append(delim + "::loggername=anonymous");
		}
		
		// end of line
		sb.append(EOL);
		
		// format the thrown exception
        if (record.getThrown() != null) {
    		StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
    		try {
                record.getThrown().printStackTrace(pw);
            } 
    		finally {
                pw.close();
            }
            // The trace starts on a new, tab-indented line after EOL.
            sb.append("\n\t" + sw.toString());
        }
		
        return sb.toString();
	}
	
	private final static String EOL = System.getProperty("line.separator"); //$NON-NLS-1$
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
}
