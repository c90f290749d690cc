/*
 * Reads a person saved as XML back into a PersonImpl. A single shared SAX handler keeps the parse
 * state in its fields. A person element builds the person from its attributes and starts a fresh
 * directory info. Each attribute element adds a name and value to that info, and the closing
 * person element attaches the info only if at least one attribute was seen. Parsing and reading
 * the result happen under the handler's lock, so concurrent callers cannot mix their state.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PersonParser extends DefaultHandler {

	private final static Logger logger = Logger.getLogger(PersonParser.class.getName());

	private static PersonParser personParser = new PersonParser();
	private PersonParser() {
		// NOOP
	}
	
	private PersonImpl person;
	private DirectoryInfo dirInfo;
	private boolean gotDirectoryAttributes;
	
	/**
	 * @return A static instance of PersonParser
	 */
	static PersonParser getInstance() {
		return personParser;
	}
	
	/**
	 * Parses the given source with this handler.
	 */
	synchronized void parse(InputSource source) throws SAXException, IOException, ParserConfigurationException {
		// Turning off external general and parameter entities stops the parser from loading files
		// or URLs that the document names.
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.newSAXParser().parse(source, this);
	}

	/**
	 * Returns null if opening or parsing throws. The failure is logged as a warning, and the
	 * stream is still closed in finally.
	 */
	PersonImpl parsePersonFile(final File personFile) {
		PersonImpl parsedPerson = null;
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest(new StringBuilder(String.valueOf(LogMessages.PersonParser_0)).append(personFile.getAbsolutePath()).toString());
		}
		
		BufferedInputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(personFile));
			// Holding the lock across the parse and the read of person stops another thread's
			// parse from replacing the field in between.
			synchronized (this) {
				parse(FileUtils.getInputSource(fis, true));
				parsedPerson = person;
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.warn_failureParsingPersonFile, personFile.getAbsolutePath()), e);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.cannotCloseParsePersonFile, personFile.getAbsolutePath()), e);
					}
				}
			}
		}
		
		return parsedPerson;
	}

	/**
	 * Elements are matched by qualified name. The fields reset on every person element, so a file
	 * with several of them leaves the last one in person.
	 */
	public void startElement(String nmsp, String localName, String name, Attributes attrs) throws SAXException {
		if (name.equals("person")) {
			person = getPerson(attrs);
			dirInfo = new DirectoryInfoImpl();
			gotDirectoryAttributes = false;
		} else if (name.equals("attribute")) {
			gotDirectoryAttributes = true;
			String attrName = attrs.getValue("name");
			String attrValue = attrs.getValue("value");
			// Replaces the literal text "&#xA;" left in a value with a newline.
			if (attrValue.indexOf("&#xA;") > -1) {
				attrValue = attrValue.replaceAll("&#xA;", "\n");
			}
			dirInfo.put(attrName, attrValue);
		}
	}

	public void characters(char[] chars, int start, int length) throws SAXException {
		// NOOP
	}
	
	/**
	 * A missing isExternal means false, and only "true" in any case makes it true. An empty gwComm
	 * is passed on as null. The object itself comes from PeopleCacheMgr.
	 */
	private PersonImpl getPerson(Attributes attrs) {
		boolean isExternal = false;
		String gwComm = null;
		
		String contactId = attrs.getValue("contactId");
		String communityId = attrs.getValue("communityId");
		
		String externalAttr = attrs.getValue("isExternal");
		if(externalAttr != null) {
			isExternal = Boolean.valueOf(externalAttr).booleanValue();
		}
		
		String gwCommAttr = attrs.getValue("gwComm");
		if (gwCommAttr != null && gwCommAttr.length() > 0) {
			gwComm = gwCommAttr;
		}
		
		final PersonImpl person = PeopleCacheMgr.getInstance().createPersonImpl(contactId, isExternal, gwComm, communityId);
		person.setCommunityProviderId(attrs.getValue("communityProviderId"));
		person.setDisplayName(attrs.getValue("displayName"));
		person.setLastChatTime(getPartnerLastChat(attrs.getValue("lastChatTime")));
		
		return person;
	}
	
	public void endElement(String nmsp, String localName, String name) throws SAXException {
		// For a person with no attribute elements, setDirectoryInfo is never called, so the empty
		// info created at its start is not attached.
		if ((name.equals("person")) && (gotDirectoryAttributes)) {
			person.setDirectoryInfo(dirInfo);
		}
	}
	
	/**
	 * Null, blank or non-numeric text gives 0. For example, "1234" gives 1234, while "12ab" gives
	 * 0 and logs at FINE.
	 */
	private long getPartnerLastChat(String lastChatTime) {
		long lastChat = 0;
		if (lastChatTime != null && !"".equals(lastChatTime.trim())) {
			try {
				lastChat = Long.parseLong(lastChatTime);
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(new StringBuilder(String.valueOf(LogMessages.PersonParser_8)).append(e.getMessage()).toString());
				}
			}
		}
		return lastChat;
	}
}
