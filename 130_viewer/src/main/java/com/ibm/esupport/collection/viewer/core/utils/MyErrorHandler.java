/*
 * SAX error handler: recoverable and fatal errors are both rethrown, so a parser using it stops at
 * the first error of either kind, while warnings only go to the log.
 */
package com.ibm.esupport.collection.viewer.core.utils;

import com.ibm.esupport.collection.viewer.core.internal.CollectionViewerCoreLogger;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler for the XML parses: warnings are logged, errors end the parse.
 */
public class MyErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException exception) throws SAXException {
		// FINE is below the default INFO level of java.util.logging, so these entries show only
		// when the logger is turned up; the parse continues.
		CollectionViewerCoreLogger.logger.log(Level.FINE, "XML warning at line " + exception.getLineNumber(), exception);
	}

	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing makes a recoverable error, such as a validity error, end the parse just as a
		// fatal one does.
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
