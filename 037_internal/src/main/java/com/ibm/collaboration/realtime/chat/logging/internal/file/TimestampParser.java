/*
 * Scans an HTML chat transcript with SAX for table cells whose class attribute is exactly
 * "showTimestamp tsDisplay", and turns the text of the last such cell into a Date. Call parse
 * first: its callbacks fill the lastTimestamp field, which getLastActivityTime then converts. Any
 * failure during parsing is logged at FINE and swallowed, so a timestamp found before the failure
 * is kept.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TimestampParser extends DefaultHandler {

    private static final Logger logger = Logger.getLogger(ChatLoggingPlugin.class.getPackage().getName());

    private String lastTimestamp;
    /**
     * Set when a matching td opens and cleared by that cell's first text chunk or by its end tag.
     */
    private boolean inTimestamp = false;

    private static final String TIME_FORMAT_12 = "hh:mm:ss aa";

    /**
     * Utility method to parse the supplied input source.
     * @param source input source containing HTML
     */
    public void parse(InputSource source) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            // This handler receives every callback, and parse returns only after the whole
            // document or an error.
            spf.newSAXParser().parse(source, this);
        }
        catch (Throwable t) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE,LogMessages.FileChatTranscript_23 + t.getMessage(),t);
            }
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attribs)
            throws SAXException {
        if (qName.equals("td")) { //$NON-NLS-1$
            int i = attribs.getIndex("class"); //$NON-NLS-1$
            if (i >= 0) {
                String value = attribs.getValue(i);
                // The whole attribute must match, so a cell with an extra or reordered class name
                // is not treated as a timestamp.
                if (value.equals("showTimestamp tsDisplay")) {  //$NON-NLS-1$
                    inTimestamp = true;
                }
            }
        }
    }

    public void endElement(String uri, String name, String qName) throws SAXException {
        if (inTimestamp && name.equals("td")) { //$NON-NLS-1$
            inTimestamp = false;
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // keep only the first text chunk of a timestamp cell
        if (inTimestamp) {
        	// Each matching cell overwrites the last, so the final one wins; text split across
        	// chunks keeps only the first.
        	lastTimestamp = new String(ch, start, length);
            inTimestamp = false;
        }
    }

    public Date getLastActivityTime() {
    	// Null when no timestamp cell was seen or its text does not fit the pattern.
    	Date result = null;
    	if (lastTimestamp != null) {
    		result = convertTimestamp(lastTimestamp);
    	}
    	return result;
    }

    
    /**
     * The pattern has no date fields, so "02:15:30 PM" yields 14:15:30 on the formatter's default
     * day.
     */
    private static DateFormat s_timeFormat12 = new SimpleDateFormat(TIME_FORMAT_12);
    
	private Date convertTimestamp(String timestamp) {
		Date result = null;
		try {
			result = s_timeFormat12.parse(timestamp);
		} catch (ParseException e) {
			// ignore
		}
		return result;
	}

 }
