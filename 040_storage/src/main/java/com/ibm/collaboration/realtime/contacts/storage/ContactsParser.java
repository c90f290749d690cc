package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.people.PeopleUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML string containing contacts.
 */

class ContactsParser extends DefaultHandler 
{
  private static final Logger logger = Logger.getLogger(ContactsParser.class.getName());

    private ContactsList contactsList;

    /**
     * Only selects which log message parse writes.
     */
    private final boolean isLocal;

    // Element flags.
    private boolean isContactName;
    /**
     * Text is collected only while one of these flags is set; characters() checks them in order.
     */
    private boolean isCanonicalName;
    private boolean isCommunityAlias;
    private boolean isCompany;
    private boolean isExternalElmt;
    private boolean isNumberLabel;
    private boolean isNumberValue;
    private boolean isNumberPasscode;

    private Contact currentContact;

    private PhoneNumber currentNumber;

    /**
     * A new buffer is created at the start of each text element, so text never carries over from
     * one element to the next.
     */
    private StringBuffer sb;

    /**
     * Constructor.
     * 
     * @param isLocal
     *          <code>true</code> if loading local cache, <code>false</code> if loading from remote
     *          storage.
     */
    ContactsParser(boolean isLocal)
    {
      this.isLocal = isLocal;
    }

    ContactsList getContactList()
    {
      return contactsList;
    }

    /**
     * Parses the given input source.
     * 
     * @param in
     *          The input source.
     */
    void parse(InputSource in)
    {
      try
      {
        if (logger.isLoggable(Level.INFO))
        {
          if (isLocal)
            logger.fine("Parsing local contacts");
          else
            logger.fine("Parsing remote contacts");
        }
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        // do not resolve external entities
        try
        {
          // Stops the parser from fetching files or URLs named by entities in the document. If the
          // parser rejects a feature, this is logged and parsing goes on.
          parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
          logger.log(Level.FINE, "Unable to disable external entities", e);
        }
        SAXParser parser = parserFactory
            .newSAXParser();
        // Any parse failure is logged and swallowed. getContactList then returns what was built so
        // far, or null if no participants element was reached.
        parser.parse(in, this);
      }
      catch (Exception e)
      {
        logger.log(Level.WARNING, "Exception parsing contacts", e);
      }
    }

    /**
     * This method allows an application to begin processing an element.
     * <p>
     * 
     * @param uri
     *          The element's Namespace URI, or the empty string.
     * @param localName
     *          The element's local name, or the empty string.
     * @param qName
     *          The element's qualified name, or the empty string.
     * @param atts
     *          The element's attributes.
     * @exception SAXException
     *              Any SAX exception, possibly wrapping another exception.
     * @see #endElement
     * @see org.xml.sax.Attributes
     */
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
      // Each participants element starts a new list. A missing lastUpdated attribute gives null.
      if (qName.equals("participants"))
      {
        contactsList = new ContactsList();
        String lastUpdated = atts.getValue("lastUpdated");
        contactsList.setLastUpdated(lastUpdated);
      }
      else if (qName.equals("participant"))
      {
        // Relies on participants coming first; otherwise contactsList is null and this throws
        // NullPointerException.
        currentContact = new Contact();
        contactsList.addContact(currentContact);
      }
      else if (qName.equals("name"))
      {
        sb = new StringBuffer(64);
        isContactName = true;
      }
      else if (qName.equals("canonicalname"))
      {
        sb = new StringBuffer(64);
        isCanonicalName = true;
      }
      else if (qName.equals("communityAlias"))
      {
        sb = new StringBuffer(64);
        isCommunityAlias = true;
      }
      else if (qName.equals("company"))
      {
        sb = new StringBuffer(64);
        isCompany = true;
      }
      else if (qName.equals("isExternal"))
      {
        sb = new StringBuffer(64);
        isExternalElmt = true;
      }
      else if (qName.equals("phonenumber"))
      {
        currentNumber = new PhoneNumber();
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing attribute means
        // false. The number is attached to the contact before its label, value and passcode are
        // read.
        String selected = atts.getValue("selected");
        currentNumber.setSelected(Boolean.valueOf(selected));
        currentContact.addPhoneNumber(currentNumber);
      }
      else if (qName.equals("label"))
      {
        sb = new StringBuffer(64);
        isNumberLabel = true;
      }
      else if (qName.equals("value"))
      {
        sb = new StringBuffer(64);
        isNumberValue = true;
      }
      else if (qName.equals("passcode"))
      {
        sb = new StringBuffer(64);
        isNumberPasscode = true;
      }
    }

    /**
     * This method allows an application to finish processing an element.
     * <p>
     * 
     * @param uri
     *          The element's Namespace URI, or the empty string if no URI is available.
     * @param localName
     *          The element' local name, or the empty string if no name is available.
     * @param qName
     *          The element's qualified name, or the empty string if no name is available.
     * @exception SAXException
     *              Any SAX exception, possibly wrapping another exception.
     * @see #startElement
     */
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      // A contact repaired by validateContact marks the whole list as modified; nothing here
      // clears the flag again.
      if (qName.equals("participant"))
      {
        if (validateContact(currentContact))
          contactsList.setIsModifiedWhenLoaded(true);
      }
      else if (qName.equals("name"))
      {
        isContactName = false;
        currentContact.setName(sb.toString());
      }
      else if (qName.equals("canonicalname"))
      {
        isCanonicalName = false;
        currentContact.setContactId(sb.toString());
      }
      else if (qName.equals("communityAlias"))
      {
        isCommunityAlias = false;
        currentContact.setCommunityAlias(sb.toString());
      }
      else if (qName.equals("company"))
      {
        isCompany = false;
        currentContact.setCompany(sb.toString());
      }
      else if (qName.equals("isExternal"))
      {
        isExternalElmt = false;
        // Surrounding whitespace or any text other than "true", ignoring case, parses as false.
        boolean isExternal = Boolean.valueOf(sb.toString()).booleanValue();
        currentContact.setIsExternal(isExternal);
      }
      else if (qName.equals("label"))
      {
        isNumberLabel = false;
        currentNumber.setLabel(sb.toString());
      }
      else if (qName.equals("value"))
      {
        isNumberValue = false;
        currentNumber.setValue(sb.toString());
      }
      else if (qName.equals("passcode"))
      {
        isNumberPasscode = false;
        currentNumber.setPasscode(sb.toString());
      }
    }

    /**
     * This method allows an application to process character data.
     * <p>
     * 
     * @param ch
     *          The array of characters.
     * @param start
     *          The starting offset of the characters.
     * @param length
     *          The number of characters.
     * @exception SAXException
     *              Any SAX exception, possibly wrapping another exception.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
      // SAX may split one element's text across several calls, so chunks are appended rather than
      // assigned. Text outside the flagged elements is dropped.
      String s = new String(ch, start, length);
      if (isContactName)
        sb.append(s);
      else if (isCanonicalName)
        sb.append(s);
      else if (isCommunityAlias)
        sb.append(s);
      else if (isCompany)
        sb.append(s);
      else if (isExternalElmt)
        sb.append(s);
      else if (isNumberLabel)
        sb.append(s);
      else if (isNumberValue)
        sb.append(s);
      else if (isNumberPasscode)
        sb.append(s);
    }

    /**
     * Invoked at the end of <participant> tag
     * 
     * @param contact
     * @return true if the contact was fixed, else false
     */
    private boolean validateContact(Contact contact)
    {
      // A missing or empty canonical name gets a generated ID and is marked external. Contacts
      // that already have an ID are left unchanged.
      boolean isFixed = false;
      if ((contact.getContactId() == null) || (contact.getContactId().length() == 0))
      {
        if (logger.isLoggable(Level.FINE))
        {
          logger.fine("validateContact: " + contact.getName() + " has no contact ID, generating one");
        }
        String contactID = PeopleUtil.createContactId("telephoneNumber");
        contact.setContactId(contactID);
        contact.setIsExternal(true);
        isFixed = true;
      }
      return isFixed;
    }
}
