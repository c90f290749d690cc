/*
 * SAX error handler that logs warnings, errors and fatal errors at SEVERE, with the document's IDs
 * and position. It never throws, so whether parsing continues is left to the parser.
 */
package com.ibm.esupport.remoteinstall.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandler implements org.xml.sax.ErrorHandler{
	Logger logger = Logger.getLogger(ErrorHandler.class.getName());
	public void error(SAXParseException e) throws SAXException {
		 if(logger.isLoggable(Level.SEVERE)){
			 logger.log(Level.SEVERE,"error"+e.getMessage()+getDetails(e),e);
			 }
	}

	public void fatalError(SAXParseException e) throws SAXException {
		 if(logger.isLoggable(Level.SEVERE)){
			logger.log(Level.SEVERE,"fatal error"+e.getMessage()+getDetails(e),e);
		 }
	}

	public void warning(SAXParseException e) throws SAXException {
		 // Warnings are checked and logged at SEVERE, just like errors.
		 if(logger.isLoggable(Level.SEVERE)){
			 logger.log(Level.SEVERE,"warning "+e.getMessage()+getDetails(e),e);
			 }
	}
	/**
	 * Builds a one-line location, for example "System ID :- a.xml Public ID :- null Line Number 4
	 * Column Number 7"; a missing ID is appended as "null".
	 */
	private StringBuffer getDetails(SAXParseException e){
		StringBuffer buffer = new StringBuffer();
		buffer.append("System ID :- ");
		buffer.append(e.getSystemId());
		buffer.append(" Public ID :- ");
		buffer.append(e.getPublicId());
		buffer.append(" Line Number ");
		buffer.append(e.getLineNumber());
		buffer.append(" Column Number ");
		buffer.append(e.getColumnNumber());
		return buffer;
		
	}
}
