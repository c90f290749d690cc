package com.ibm.esupport.remoteinstall;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>
 * ErrorHandler is used to override the default error handling action of the XML parser. <br>
 * The ErrorHandler acts as a converter of XML Parse errors, if any, into log entry.
 * </p>
 */
public class ErrorHandler implements org.xml.sax.ErrorHandler
{

	// Logger
	private static final Logger logger = Logger.getLogger("com.ibm.esupport.remoteinstall.ErrorHandler"); //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		// All three callbacks log at SEVERE, warnings included. None rethrows, so the parser is
		// never stopped by this handler.
		if (logger.isLoggable(Level.SEVERE))
		{
			// The prefix is joined to the message with no space, then followed by the details from
			// getDetails.
			logger.log(Level.SEVERE, new StringBuilder("error") //$NON-NLS-1$
					.append(exception.getMessage()).append(this.getDetails(exception)).toString(), exception);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception) throws SAXException
	{
		if (logger.isLoggable(Level.SEVERE))
		{
			logger.log(Level.SEVERE, new StringBuilder("fatal error") //$NON-NLS-1$
					.append(exception.getMessage()).append(this.getDetails(exception)).toString(), exception);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException
	{
		if (logger.isLoggable(Level.SEVERE))
		{
			logger.log(Level.SEVERE, new StringBuilder("warning ") //$NON-NLS-1$
					.append(exception.getMessage()).append(this.getDetails(exception)).toString(), exception);
		}
	}

	/**
	 * Method to get the Details of the SAX Parser Exception
	 * 
	 * @param exception
	 * @return StringBuffer
	 */
	private StringBuffer getDetails(SAXParseException exception)
	{
		// The result has the form "System ID :- id Public ID :- id Line Number n Column Number n".
		// Null ids print as "null", and -1 stands for an unknown line or column.
		StringBuffer details = new StringBuffer();
		details.append("System ID :- "); //$NON-NLS-1$
		details.append(exception.getSystemId());
		details.append(" Public ID :- "); //$NON-NLS-1$
		details.append(exception.getPublicId());
		details.append(" Line Number "); //$NON-NLS-1$
		details.append(exception.getLineNumber());
		details.append(" Column Number "); //$NON-NLS-1$
		details.append(exception.getColumnNumber());

		return details;
	}
}
