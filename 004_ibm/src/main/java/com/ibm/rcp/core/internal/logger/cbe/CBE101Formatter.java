package com.ibm.rcp.core.internal.logger.cbe;

import com.ibm.rcp.core.internal.logger.boot.RCPLogHandler;
import com.ibm.rcp.core.internal.logger.boot.RCPTraceHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.FieldPosition;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * 
 * CBE 1.0.1 formatter
 */
public class CBE101Formatter extends Formatter {
	/**
	 * The head is PREFACE + stylesheet file + END. This gives an xml-stylesheet href followed by
	 * the opening <CommonBaseEvents>, which getTail closes.
	 */
	private static final String XML_CBE_PREFACE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n<?xml-stylesheet type=\"text/xsl\" href=\""; //$NON-NLS-1$

	private static final String XML_CBE_END = "\"?> \n<CommonBaseEvents>"; //$NON-NLS-1$

	private static final String XML_CBE_TAIL = "\n</CommonBaseEvents>"; //$NON-NLS-1$

	private static final String LOG_VIEWER_XSL_FILE = "Log_Viewer.xml"; //$NON-NLS-1$

	private static final String TRACE_VIEWER_XSL_FILE = "Trace_Viewer.xml"; //$NON-NLS-1$

	/**
	 * Messages and stack traces are passed to XMLUtil.escapeXMLChunks with this size, and each
	 * chunk becomes its own values element.
	 */
	private static final int CBE_1024_CHUNK_SIZE = 1024;

	/*
	 * This string is re-used to avoid creation of host id string for each format
	 * call
	 */
	private static String location = null;

	/**
	 * Install Id for this instance of the application.
	 * 
	 * The application can set this property using System properties. This value
	 * will be used as the install id in the CBE record. It is read when the
	 * formatter is created.
	 */ 
	private String rcpInstallId; 
 
	static final long serialVersionUID = 4124205104283541665L;
	
	/*
	 * ISO8601DateFormat helper
	 */
	private final ISO8601DateFormat iso8601DateFormat = new ISO8601DateFormat();

	/**
	 * Constructor
	 */
	public CBE101Formatter() {
		super();

		// The install id is read once per formatter, so later changes to the system property are
		// not seen.
		initInstallId();
	}

	public CBE101Formatter(String traceFormatter) {	
		super();
		initInstallId();
	}
	
	/**
	 * Return the header string for a set of formatted records. 
	 * Used for Log File.
	 * @param        h         The target handler.
	 */
	public String getHead(Handler h) {
		
		final StringBuffer logHead = new StringBuffer();
		String viewerSetup = null;
		//add log file viewer setup
		logHead.append(XML_CBE_PREFACE);
		// For any other handler viewerSetup stays null and the href is left empty.
		if (h instanceof RCPLogHandler)
			viewerSetup = LOG_VIEWER_XSL_FILE;
		if (h instanceof RCPTraceHandler)
			viewerSetup = TRACE_VIEWER_XSL_FILE;
	
		if (viewerSetup == null) logHead.append("");//$NON-NLS-1$
		else logHead.append(viewerSetup);
		logHead.append(XML_CBE_END);
		return logHead.toString();
	}	
		
	/**
	 * Return the tail string for a set of formatted records.
	 * Used for Log File.
	 * @param        h         The target handler.
	 */
	public String getTail(Handler h) { return XML_CBE_TAIL; }

	
	/**
	 * Format the log record and convert it into CBE 1.0.1
	 * 
	 * @param record
	 *            Logging context
	 * @return xml string representation of the log record
	 */
	public String format(LogRecord record) {
		StringBuffer xmlString = new StringBuffer();
		// A null record gives an empty string, not null.
		if (record == null)
			return xmlString.toString();
		boolean isLocalized = isLocalized(record);		
		// RAS fields of interest per CBE v1.0.1 spec
		String sourceClassName = XMLUtil.escapeXMLString(record.getSourceClassName());
		String sourceMethodName = XMLUtil.escapeXMLString(record.getSourceMethodName());
		
		xmlString.append("\n<CommonBaseEvent"); //$NON-NLS-1$
		// creationTime, globalInstanceId, msg and severity are attributes. They must be appended
		// before the start tag is closed by the version attribute; everything after that is a
		// child element.
		appendCBECreationTime(record, xmlString);

		/*
		 * globalInstanceId: The attribute globalInstanceId is required by
		 * CBE.
		 */
		xmlString.append(" globalInstanceId=\"");//$NON-NLS-1$
		// Takes the next number from a counter shared by all formatters, so successive events get
		// different ids.
		CBEGlobalInstanceID.appendCBE101GUID(xmlString);
		xmlString.append("\"");//$NON-NLS-1$
		
		// The first chunk fills the msg attribute. Any further chunks go to a
		// multipleMessageValues element.
		String[] chunks = XMLUtil.escapeXMLChunks(formatMessage(record), CBE_1024_CHUNK_SIZE);

		if (chunks.length > 0) {
			xmlString.append(" msg=\"");//$NON-NLS-1$
			// An empty message still produces msg=" ", never an empty attribute.
			if (chunks[0].length() > 0) {
				xmlString.append(chunks[0]);
			} else {
				xmlString.append(" ");//$NON-NLS-1$
			}
			xmlString.append("\"");//$NON-NLS-1$
		}
		appendCBESeverity(record, xmlString);
		xmlString.append(" version=\"1.0.1\">");//$NON-NLS-1$
		if (chunks.length > 1) {
			String[] xdeChunks = new String[chunks.length - 1];
			System.arraycopy(chunks, 1, xdeChunks, 0, chunks.length - 1);
			appendCBEExtendedDataElements("CommonBaseEventLogRecord:multipleMessageValues", xdeChunks, xmlString);//$NON-NLS-1$
		}
		Level level = record.getLevel();
		// A record with no level gets no level element, and its severity falls to the default of
		// 10.
		if (level != null) {
			appendCBEExtendedDataElementLogLevel(level.getLocalizedName(), level.intValue(), xmlString);
		}
		
		if (stringHasValue(sourceClassName)) {
			appendCBEExtendedDataElements("CommonBaseEventLogRecord:sourceClassName", sourceClassName, xmlString);//$NON-NLS-1$
		}
		if (stringHasValue(sourceMethodName)) {
			appendCBEExtendedDataElements("CommonBaseEventLogRecord:sourceMethodName", sourceMethodName, xmlString);//$NON-NLS-1$
		}
		Throwable t = record.getThrown();
		if (t != null) {
			appendStackTrace(t, xmlString);
		}		
		// Child order is extended data, exception, sourceComponentId, then situation.
		appendSourceComponentId(record, isLocalized, xmlString);
		appendSituation(isLocalized, xmlString);
		xmlString.append("\n</CommonBaseEvent>");//$NON-NLS-1$

		return xmlString.toString();
	}

	private void initInstallId() {
		// doPrivileged lets the property be read under a security manager even when the calling
		// code lacks permission. An unset property yields "".
		rcpInstallId = (String) AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
				return System.getProperty("com.ibm.rcp.install.id", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
	 }
	
	/**
	 * Appends the stack trace to the xmlString.<br>
	 * 
	 * If the exception contains a stack trace, then the stack trace from that
	 * is printed.
	 * 
	 * @param t
	 *            thrown exception
	 * @param xmlString
	 *            CBE 1.0.1 xml string
	 */
	private void appendStackTrace(Throwable t, StringBuffer xmlString) {
		String s = null;
		StackTraceElement[] stackTrace = t.getStackTrace();
		// With no stack trace elements, the reflective walk in getStackTrace is used instead. That
		// walk also prints throwables returned by public no-arg getters.
		if ((stackTrace == null) || (stackTrace.length <= 0)) {
			s = getStackTrace(null, t);
		} else {
			s = getSTETrace(t);
		}
		if (stringHasValue(s)) {
			String[] chunks = XMLUtil.escapeXMLChunks(s, CBE_1024_CHUNK_SIZE);
			appendCBEExtendedDataElements("CommonBaseEventLogRecord:Exception", chunks, xmlString); //$NON-NLS-1$
		}
	}

	/**
	 * Return as a string the stack trace from the t. Stack trace fetched from
	 * Throwable.
	 * 
	 * @param t
	 * @return stack trace string for CBE
	 */
	private String getSTETrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.getBuffer().toString();
	}

	/**
	 * Get the stack trace from the t, including nested throwables returned
	 * by its public getters.
	 * 
	 * @param sw
	 * @param t
	 * @return stack trace string
	 */
	private String getStackTrace(StringWriter sw, Throwable t) {
		// sw is passed down the recursion, so nested traces build up in one buffer, each preceded
		// by "<p>Nested Exception:".
		if (t == null) {
			return ""; //$NON-NLS-1$
		}

		if (sw == null) {
			sw = new StringWriter();
		}
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);

		// check for methods that return Throwables
		Class thrObj = t.getClass();
		Method th[] = thrObj.getMethods();
		int len = th.length;
		Class thrCls = Throwable.class;
		for (int i = 0; i < len; i++) {
			Method m = th[i];
			// Matches no-argument getters whose return type is Throwable or a subclass, such as
			// getCause.
			if (Modifier.isPublic(m.getModifiers()) && m.getName().startsWith("get") //$NON-NLS-1$
					&& thrCls.isAssignableFrom(m.getReturnType())
					&& m.getParameterTypes().length == 0) {

				Throwable nestedT = null;
				// A getter that fails to invoke is ignored and treated as returning null.
				try {
					nestedT = (Throwable) m.invoke(t, null);
				} catch (IllegalAccessException iae) {
					// nop
				} catch (InvocationTargetException ite) {
					// nop
				}
				// Skips a getter that returns t itself, which would recurse on the same object.
				if (nestedT != null && nestedT != t) {
					sw.write("<p>Nested Exception:"); //$NON-NLS-1$
					getStackTrace(sw, nestedT);
				}
			}
		}

		return sw.getBuffer().toString();
	}

	/**
	 * A message is localized if its resourcebundlename is not null.
	 * 
	 * @param record
	 * @return boolean indicating if the message is localized
	 */
	private boolean isLocalized(LogRecord record) {
		if (record == null)
			return false;
		if (record.getResourceBundleName() != null)
			return true;
		return false;
	}

	/**
	 * Appends CBE time stamp in ISO8601 format
	 * 
	 * @param record
	 * @param xmlString
	 */
	private void appendCBECreationTime(LogRecord record, StringBuffer xmlString) {
		if (record == null || xmlString == null) {
			return; // caller has a problem, CBE won't be complete
		}

		long recordTS = record.getMillis();
		Date date = new Date(recordTS);

		xmlString.append(" creationTime=\""); //$NON-NLS-1$

		/*
		 * One must use a new FieldPosition object each time format is called.
		 * Here, we don't care about the 
		 * position, as we are not making use of it right now. It is set to
		 * 0 here.
     	 */
		iso8601DateFormat.format(date, xmlString, new FieldPosition(0));

		xmlString.append("\""); //$NON-NLS-1$
	}

	/**
	 * Appends CBE severity.
	 * 
	 * @param record
	 * @param xmlString
	 */
	private void appendCBESeverity(LogRecord record, StringBuffer xmlString) {
		if (xmlString == null) { //strange CBE almost won't have any meaning
			return;
		}

		// map logging level to CBE severity
		String severity = null;
		// Levels other than INFO, WARNING and SEVERE, including null, map to 10. Levels are
		// compared by identity, not by intValue.
		Level level = record.getLevel();
		if (level == Level.INFO) {
			severity = "10"; // INFO, info message //$NON-NLS-1$

		} else if (level == Level.WARNING) {
			severity = "30"; // MAJOR, the functionality to perform this        //$NON-NLS-1$
			                 // operation has stopped  

		} else if (level == Level.SEVERE) {
			severity = "50"; // FATAL System error that necessitates an immediate shutdown //$NON-NLS-1$
		} else {
			// map INFO to default
			severity = "10"; //$NON-NLS-1$
		}

		xmlString.append(" severity=\""); //$NON-NLS-1$
		xmlString.append(severity);
		xmlString.append("\""); //$NON-NLS-1$
	}
	
	/**
	 * Appends CBE extended data elements.
	 * 
	 * @param xdeName
	 * @param xdeValue
	 * @param xmlString
	 */
	private void appendCBEExtendedDataElements(String xdeName, String xdeValue,
			StringBuffer xmlString) {
		if (xmlString == null)
			return;
		// Nothing is written for a null or empty value, not even an empty element.
		if (stringHasValue(xdeValue)) {
			xmlString.append("\n\t<extendedDataElements name=\""); //$NON-NLS-1$
			xmlString.append(xdeName);
			xmlString.append("\" type=\"string\">");               //$NON-NLS-1$
			xmlString.append("\n\t\t<values>");                            //$NON-NLS-1$
			xmlString.append(xdeValue);
			xmlString.append("</values>\n\t</extendedDataElements>");      //$NON-NLS-1$
		}
	}

	private void appendCBEExtendedDataElementLogLevel(String xdeName, int xdeValue,
			StringBuffer xmlString) {
		if (xmlString == null)
			return;
		// Only the localized name is written, and nothing at all if it is empty.
		if (stringHasValue(xdeName)) {
			xmlString.append("\n\t<extendedDataElements name=\""); //$NON-NLS-1$
			xmlString.append("CommonBaseEventLogRecord:level");
			xmlString.append("\" type=\"noValue\">");  //$NON-NLS-1$
			xmlString.append("\n\t\t<children name=\"CommonBaseEventLogRecord:name\"");     //$NON-NLS-1$
			xmlString.append(" type=\"string\"> \n\t\t\t<values>"); 
			xmlString.append(xdeName);
			xmlString.append("</values>\n\t\t</children>");
			xmlString.append("\n\t</extendedDataElements>");      //$NON-NLS-1$
		}
	}

	/**
	 * Appends multiple values (extendedDataElements) under a
	 * CBE extendedDataElement.
	 * 
	 * @param xdeName
	 * @param xdeChunks
	 * @param xmlString
	 */
	private void appendCBEExtendedDataElements(String xdeName,
			String[] xdeChunks, StringBuffer xmlString) {
		if ((xmlString == null || xdeChunks == null) )
			return;

		// Unlike the single-value form, an empty array still writes an element with no values.
		xmlString.append("\n\t<extendedDataElements name=\""); //$NON-NLS-1$
		xmlString.append(xdeName);
		xmlString.append("\" type=\"string\">");               //$NON-NLS-1$
		for (int i = 0; i < xdeChunks.length; i++) {
			xmlString.append("\n\t\t<values>");                           //$NON-NLS-1$
			xmlString.append(xdeChunks[i]);
			xmlString.append("</values>");                          //$NON-NLS-1$
		}
		xmlString.append("\n\t</extendedDataElements>");  
	}
	
	private void appendSourceComponentId(LogRecord record, boolean isLocalized,
			StringBuffer xmlString) {
		if ((xmlString == null) || (record == null))
			return;

		String componentName = XMLUtil.escapeXMLString("Expeditor 6.2");
		String subComponent = XMLUtil.escapeXMLString(record.getLoggerName());
		String instanceId = XMLUtil.escapeXMLString(rcpInstallId);
		// The host name is looked up once and cached in a static field shared by all instances. If
		// the lookup fails, "unknown" is cached and never retried.
		if (location == null) {
			try {
				location = XMLUtil.escapeXMLString(InetAddress.getLocalHost()
						.getHostName());
			} catch (UnknownHostException uhe) {
				location = "unknown"; // too bad, can't get it, what to do
			}
		}

		xmlString.append("\n\t<sourceComponentId"); //$NON-NLS-1$

		// component name
		xmlString.append(" component=\"");           //$NON-NLS-1$
		xmlString.append(componentName);

		xmlString.append("\" componentIdType=\"ProductName\" instanceId=\""); //$NON-NLS-1$
		xmlString.append(instanceId);

		xmlString.append("\" location=\""); //$NON-NLS-1$
		xmlString.append(location);

		xmlString.append("\" locationType=\"Hostname\" subComponent=\""); //$NON-NLS-1$
		xmlString.append(subComponent);

		String threadId = XMLUtil.escapeXMLString(String.valueOf(record
				.getThreadID()));
		// record.getThreadID is the id stored in the record, not the id of the thread running
		// format.
		if (stringHasValue(threadId)) {
			xmlString.append("\" threadId=\""); //$NON-NLS-1$
			xmlString.append(threadId);
		}

		xmlString.append("\" componentType=\""); //$NON-NLS-1$
		xmlString.append("http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$

		xmlString.append("\"/>"); //$NON-NLS-1$

	}

	private void appendSituation(boolean isLocalized, StringBuffer xmlString) {
		if (xmlString == null) //strange CBE almost won't have any meaning
			return;

		xmlString.append("\n\t<situation categoryName=\"ReportSituation\">"); //$NON-NLS-1$

		xmlString.append("\n\t\t<situationType");                             //$NON-NLS-1$
		xmlString.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""); //$NON-NLS-1$
		xmlString.append(" xsi:type=\"ReportSituation\"");      //$NON-NLS-1$
		xmlString.append(" reasoningScope=\"INTERNAL\"");       //$NON-NLS-1$
		xmlString.append(" reportCategory=\"LOG\"");            //$NON-NLS-1$
        xmlString.append("/>\n\t</situation>");                 //$NON-NLS-1$
	}

	/**
	 * Utility method to check for null or zero length string.
	 * @param s
	 */
	private static boolean stringHasValue(String s) {
		if ((s != null) && (s.length() > 0))
			return true;
		return false;
	}

}
