/*
 * Turns an XML document of location profiles into LocProfileConfig objects through SAX callbacks.
 * Each locprofile start tag creates a config, appends it to a shared list and makes it the current
 * target. The start and end tags of the known child elements raise and lower one boolean flag
 * each, and characters() appends the element text to whichever field the first raised flag
 * selects. Network addresses are buffered as an IP/MAC pair and stored on the current profile when
 * macaddr closes. Call parse() first and then getLocProfileConfigs() to read the result.
 */
package com.ibm.collaboration.realtime.locationawareness;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser to get the location profile configurations from an XML document.
 */
class LocProfileConfigParser extends DefaultHandler {

  /**
   * Every profile parsed by this instance, in document order. It is never cleared, so a second
   * parse() appends to the profiles of the first.
   */
  private final List loc_prof_configs = new ArrayList();
  
  /**
   * Profile that receives all text until the next locprofile start tag. It is already in
   * loc_prof_configs, so later field updates show up in the list.
   */
  private LocProfileConfig currentLocProfConfig;
  
  /**
   * One flag per child element, true between its start and end tag. characters() tests them in a
   * fixed chain, so if nesting raised two at once, the one tested earlier takes the text.
   */
  private boolean isMac_addr;
  private boolean isPrim_tel;
  private boolean isSec_tel;
  private boolean isTimezone;
  private boolean isActualTimezone;
  private boolean isIbmloc;
  private boolean isShare_loc;
  private boolean isLoc_ip;
  private boolean isCity;
  private boolean isState;
  private boolean isPostal_code;
  private boolean isCountry;
  private boolean isPersonal_loc;
  /**
   * Two slots: [0] collects locip text and [1] collects macaddr text. A new array is created at
   * each locprofile start tag and after each pair is stored.
   */
  private String[] netaddr;
  /**
   * Concatenated shareloc text seen so far. It is reset to empty when shareloc closes, so the next
   * shareloc element is read from scratch.
   */
  private String lastIsShareString = "";
  
  public LocProfileConfigParser() {
  }
  
  /**
   * Parse the input source.
   */
  public synchronized void parse(InputSource source) throws LocProfileConfigException{
      // Synchronized because the flags, the netaddr buffer and the current profile are instance
      // state shared by the callbacks, so two parses running at once on one instance would mix
      // their data.
      try {
	      SAXParserFactory factory = SAXParserFactory.newInstance();
	      factory.setNamespaceAware(true);
	      // do not resolve external entities
	      factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
	      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	      SAXParser parser = factory.newSAXParser();
	      
		  // The handler is this object, so SAX drives the callbacks below. Any exception from
		  // configuring or parsing, including a SAXException thrown inside a callback, is rethrown
		  // wrapped in LocProfileConfigException.
		  parser.parse(source, this);
	  }
	  catch (Exception e) {
	      // wrap all parser exceptions
	      throw new LocProfileConfigException(e);
		}
  }
  
  /**
   * Tags are matched on qName, the name as written in the document, including any prefix. Tags not
   * listed here are ignored by this method.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes)
  throws SAXException
  {
	  if (qName.equals("locprofile")) { //$NON-NLS-1$
		  currentLocProfConfig = new LocProfileConfig();
		  // A missing profilename attribute leaves the profile name null, as Attributes.getValue
		  // returns null for an absent attribute.
		  String prof_name = attributes.getValue("profilename"); //$NON-NLS-1$
		  currentLocProfConfig.setProfile_name(prof_name);
		  loc_prof_configs.add(currentLocProfConfig);
		  // A fresh IP/MAC buffer per profile, so a half-filled pair from the previous profile is
		  // not carried over.
		  netaddr = new String[2];
	  } else if (qName.equals("locip")) { //$NON-NLS-1$
		  isLoc_ip = true;
	  } else if (qName.equals("macaddr")) { //$NON-NLS-1$
		  isMac_addr = true;
      } else if (qName.equals("personalloc")) { //$NON-NLS-1$
          isPersonal_loc = true;
      } else if (qName.equals("city")) { //$NON-NLS-1$
          isCity = true;
  	} else if (qName.equals("state")) { //$NON-NLS-1$
  	    isState = true;
  	} else if (qName.equals("country")) { //$NON-NLS-1$
  	    isCountry = true;
	} else if (qName.equals("ibmloc")) { //$NON-NLS-1$
	    isIbmloc = true;
  	} else if (qName.equals("postalcode")) { //$NON-NLS-1$
  	    isPostal_code = true;
  	} else if (qName.equals("primphone")) { //$NON-NLS-1$
  	    isPrim_tel = true;
	} else if (qName.equals("secphone")) { //$NON-NLS-1$
	    isSec_tel = true;
	} else if (qName.equals("timezone")) { //$NON-NLS-1$
	    isTimezone = true;
	} else if (qName.equals("actualTimezone")) { //$NON-NLS-1$
	    isActualTimezone = true;
	} else if (qName.equals("shareloc")) { //$NON-NLS-1$
	    isShare_loc = true;
	}
	  
	  
  }
  
  /**
   * Lowers the flag for the closing tag; only macaddr and shareloc do more than that.
   */
  public void endElement(String uri, String localName, String qName)
  throws SAXException
  {
	  if (qName.equals("locip")) { //$NON-NLS-1$
		  isLoc_ip = false;
	  } else if (qName.equals("macaddr")) { //$NON-NLS-1$
	      currentLocProfConfig.addLocation_ips(netaddr);
	      // A new array rather than clearing the old one, because the stored array now belongs to
	      // the profile.
	      netaddr = new String[2];
		  isMac_addr = false;
      } else if (qName.equals("personalloc")) { //$NON-NLS-1$
          isPersonal_loc = false;
      } else if (qName.equals("city")) { //$NON-NLS-1$
	      isCity = false;
  	} else if (qName.equals("state")) { //$NON-NLS-1$
  	    isState = false;
  	} else if (qName.equals("country")) { //$NON-NLS-1$
  	    isCountry = false;
  	} else if (qName.equals("ibmloc")) { //$NON-NLS-1$
  	    isIbmloc = false;
  	} else if (qName.equals("postalcode")) { //$NON-NLS-1$
  	    isPostal_code = false;
  	} else if (qName.equals("primphone")) { //$NON-NLS-1$
  	    isPrim_tel = false;
	} else if (qName.equals("secphone")) { //$NON-NLS-1$
	    isSec_tel = false;
	} else if (qName.equals("timezone")) { //$NON-NLS-1$
	    isTimezone = false;
	} else if (qName.equals("actualTimezone")) { //$NON-NLS-1$
	    isActualTimezone = false;
	} else if (qName.equals("shareloc")) { //$NON-NLS-1$
	    isShare_loc = false;
	    lastIsShareString = ""; //$NON-NLS-1$
	}
	  
  }

  /**
   * Parse the XML text.
   */
  public void characters(char ch[], int start, int length) throws SAXException {
	  // SAX may deliver one element's text in several calls, so every branch appends to what has
	  // been collected rather than replacing it.
	  String str = new String(ch, start, length);
	  if (isLoc_ip) {
	      LocationPlugin.logger.fine("LocationAwarenessPlugin: isLoc_ip: " + str); //$NON-NLS-1$
	      // the text may arrive in several chunks, so append them
	      if (netaddr[0] == null) {
	          netaddr[0] = str;
	      } else {
	          netaddr[0] = netaddr[0] + str;
	      }
	  }
	  else if (isMac_addr) {
	      LocationPlugin.logger.fine("LocationAwarenessPlugin: isMac_addr: " + str); //$NON-NLS-1$
	      if (netaddr[1] == null) {
	          netaddr[1] = str;
	      } else {
	          netaddr[1] = netaddr[1] + str;
	      }
	  }
	  else if (isPersonal_loc) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isPersonal_loc"); //$NON-NLS-1$
	      // Appends to the field's current value. The same append pattern is used for each profile
	      // field below.
	      currentLocProfConfig.setPersonal_loc(currentLocProfConfig.getPersonal_loc() + str);
	  }
	  else if (isCity) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isCity"); //$NON-NLS-1$
	      currentLocProfConfig.setCity(currentLocProfConfig.getCity() + str);
	  }
	  else if (isState) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isState"); //$NON-NLS-1$
	      currentLocProfConfig.setState(currentLocProfConfig.getState() + str);
	  }
	  else if (isCountry) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isCountry"); //$NON-NLS-1$
	      currentLocProfConfig.setCountry(currentLocProfConfig.getCountry() + str);
	  }
	  else if (isIbmloc) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isIbmloc"); //$NON-NLS-1$
	      currentLocProfConfig.setIbm_loc(currentLocProfConfig.getIbm_loc() + str);
      }
	  else if (isPostal_code) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isPostal_code"); //$NON-NLS-1$
	      currentLocProfConfig.setPostal_code(currentLocProfConfig.getPostal_code() + str);
	  }
	  else if (isPrim_tel) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isPrim_tel"); //$NON-NLS-1$
	      currentLocProfConfig.setPrim_tel(currentLocProfConfig.getPrim_tel() + str);
	  }
	  else if (isSec_tel) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isSec_tel"); //$NON-NLS-1$
	      currentLocProfConfig.setSec_tel(currentLocProfConfig.getSec_tel() + str);
	  }
	  else if (isTimezone) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isTimezone"); //$NON-NLS-1$
	      currentLocProfConfig.setTimezone(currentLocProfConfig.getTimezone() + str);
	  }
	  else if (isActualTimezone) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isActualTimezone"); //$NON-NLS-1$
	      currentLocProfConfig.setActualTimezone(currentLocProfConfig.getActualTimezone() + str);
	  }
	  else if (isShare_loc) {
	      LocationPlugin.logger.finest("LocationAwarenessPlugin: isShare_loc: " + str); //$NON-NLS-1$
	      
	      // characters() isn't necessarily called just once!
	      // Just in case, let's process the string in chunks.
	      lastIsShareString = lastIsShareString + str;
	      
	      // new Boolean(String) is true only for "true" ignoring case, so the value is recomputed
	      // from the whole accumulated text on each chunk. For example, chunks "tr" and then "ue"
	      // first set false and then true.
	      boolean bool = (new Boolean(lastIsShareString)).booleanValue();
		  currentLocProfConfig.setShare_loc(bool);
	  }
	  
	    
  }
  
  
  /**
   * Get the list of parsed location profile configurations.
   * 
   * @return The list. Each element in the list is a LocProfileConfig object.
   */
  public List getLocProfileConfigs() {
  	// Returns the live list, not a copy.
  	return loc_prof_configs;
  }
    
}
