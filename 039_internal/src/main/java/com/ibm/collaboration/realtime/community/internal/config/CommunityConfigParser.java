/*
 * Turns a community configuration XML stream into a list of CommunityConfig objects, acting as its
 * own SAX handler. Each community start tag creates a new config, appends it to the list and fills
 * it from the tag's attributes. Status-text elements inside that community are buffered through
 * characters and handed to the config when they close. Service-mapping tags add entries to the
 * config as they open. These child handlers write into currentCommConfig, so they expect a
 * community element to have been seen first. Every callback passes through to the
 * ConnectionContextParser superclass first, and the context it builds is attached to the config
 * when the community tag closes.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * Parses community configuration XML.  This class provides callback methods used to record
 * community configuration data.
 */
public class CommunityConfigParser extends ConnectionContextParser 
{
	private final static Logger logger = Logger.getLogger (CommunityConfigParser.class.getPackage().getName());
	
	/**
	 * Collects the configs in document order. The list is created once, so calling parse again on
	 * the same instance appends to it rather than replacing it.
	 */
	private final ArrayList<CommunityConfig> communityConfigs;
	/**
	 * The config built from the most recent community start tag; the status-text and
	 * service-mapping handlers write into it.
	 */
	private CommunityConfig currentCommConfig;
	/**
	 * True only between the start and end of one of the six status-text elements, so characters()
	 * keeps text from other elements out of the buffer.
	 */
	private boolean isStatusMsg;
	/**
	 * Holds the text of the status element being read; a fresh buffer replaces it at each status
	 * start tag.
	 */
	private StringBuffer statusMsgBuffer;

	public CommunityConfigParser()
	{
		communityConfigs = new ArrayList<CommunityConfig>();
	}
	
	/**
	 * Any failure, whether in parser setup, I/O or malformed XML, is wrapped in a
	 * CommunityConfigException. Configs added before the failure stay in the list.
	 */
	public void parse (InputSource is) throws CommunityConfigException
	{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is on, yet the handlers match on qName, so a prefixed tag such
			// as c:community would not match any branch.
			factory.setNamespaceAware(true);
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// This object is the handler, so the callbacks below fill communityConfigs during this
			// call.
			saxParser.parse(is, this);
		} catch (Exception e) {
			throw new CommunityConfigException(e);
		}
	}
	
	public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts)
	    throws SAXException 
	{
	    // The superclass sees every element first so it can build its connection context from the
	    // same stream.
	    super.startElement(namespaceURI, localName, qName, atts);
	    if (qName.equals("community"))
		{
    		// A new config starts at each community tag, and its attributes are read at once
    		// because the child elements arrive later and write into it.
    		currentCommConfig = new CommunityConfig();
            communityConfigs.add(currentCommConfig);
    		getCommunityElements(atts);
		}
		else if (qName.equals("activeText"))
		{
			isStatusMsg = true;
			// Each status element gets its own buffer, so text from the previous message never
			// carries into the next one; the same setup serves all six element names.
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("awayText"))
		{
			isStatusMsg = true;
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("inMtgText"))
		{
			isStatusMsg = true;
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("dndText"))
		{
			isStatusMsg = true;
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("idleText"))
		{
			isStatusMsg = true;
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("lockText"))
		{
			isStatusMsg = true;
			statusMsgBuffer = new StringBuffer(24);
		}
		else if(qName.equals("service-mapping")) {
			// Type and impl are passed as read, so a missing attribute arrives as null.
			String type = atts.getValue("type");
			String impl = atts.getValue("impl");
			currentCommConfig.setService(type, impl);
		}

	}
	
	public void endElement(String namespaceURI, String localName, String qName)
		    throws SAXException
	{
	    super.endElement(namespaceURI, localName, qName);
		if (qName.equals("activeText"))
		{
			// Status text is handed over when the element closes because SAX may split one text
			// node over several characters calls. Each closed element passes one message to the
			// config.
			isStatusMsg = false;
			currentCommConfig.loadActiveMessage(statusMsgBuffer.toString());
		}
		else if (qName.equals("awayText"))
		{
			isStatusMsg = false;
			currentCommConfig.loadAwayMessage(statusMsgBuffer.toString());
		}
		else if (qName.equals("dndText"))
		{
			isStatusMsg = false;
			currentCommConfig.loadDndMessage(statusMsgBuffer.toString());
		}
		else if(qName.equals("inMtgText"))
		{
			isStatusMsg = false;
			currentCommConfig.loadInAMtgMessage(statusMsgBuffer.toString());
		}
		else if(qName.equals("idleText"))
		{
			isStatusMsg = false;
			currentCommConfig.loadIdleMessage(statusMsgBuffer.toString());
		}		
		else if(qName.equals("lockText"))
		{
			isStatusMsg = false;
			currentCommConfig.loadLockMessage(statusMsgBuffer.toString());
		}
		else if (qName.equals("community")) {
			// The connection context comes from the superclass, which has seen this community's
			// child elements; when it has none, the setter is skipped.
			if (getConnectionContext()!=null) {
				currentCommConfig.setConnectionContext(getConnectionContext());
			}
			// Runs after all attributes, status texts and service mappings have been applied, so
			// the setter calls made while reading do not leave the config marked as changed.
			currentCommConfig.setIsDirty(false);
		}
	}
	
	public void characters(char ch[], int start, int length)
	    throws SAXException 
	{
	    super.characters(ch, start, length);
	    String s = new String(ch, start, length);
		// Only text inside a status element is kept; whitespace between other tags is dropped
		// here.
		if (isStatusMsg) 
		{
			statusMsgBuffer.append(s);
		}
	}
	
	/**
	 * Returns the live list held by this parser, not a copy, so later parse calls change what the
	 * caller sees.
	 */
	public java.util.List<CommunityConfig> getCommunityConfigs() {
		return communityConfigs;	
	}

	/**
	 * Copies the community tag's attributes onto currentCommConfig. Most booleans go through
	 * Boolean.valueOf, so a missing attribute or any text other than true (in any case) yields
	 * false. The cases marked below instead default to true or leave the setter uncalled.
	 */
	private void getCommunityElements(Attributes atts) throws SAXException {
		String s = null;
		int i = -1;
	    currentCommConfig.setId(atts.getValue("id"));
	    currentCommConfig.setName(atts.getValue("name"));
	    currentCommConfig.setPartnerIdType(atts.getValue("partnerIdType"));
	    currentCommConfig.setProviderId(atts.getValue("providerId"));
	    currentCommConfig.setHost(atts.getValue("host"));
	    currentCommConfig.setAuthServerUrl(atts.getValue("authServerUrl"));
	    currentCommConfig.setAuthType (atts.getValue("authType"));
	    currentCommConfig.setUsername(atts.getValue("username"));
	    currentCommConfig.setUserId(atts.getValue("userid"));
	    currentCommConfig.setIconPath(atts.getValue("iconPath"));
	    
	    //saml properties
    	currentCommConfig.setSamlLoginType(atts.getValue("samllogintype"));
    	currentCommConfig.setSamlUserNameTag(atts.getValue("samlusernametag"));
    	currentCommConfig.setSamlPasswordTag(atts.getValue("samlpasswordtag"));
    	currentCommConfig.setSamlSubmitTag(atts.getValue("samlsubmittag"));

        // Only a value of true, in any case, calls the setter; false or a missing attribute leaves
        // removable at the config's own default.
        String val = atts.getValue("removable");
        if (val != null && val.toLowerCase().equals("true")) //$NON-NLS-1$
            currentCommConfig.setRemovable(true);
        
        String saml_autologin = atts.getValue("samlautologin");
        if (saml_autologin != null && saml_autologin.toLowerCase().equals("true")) //$NON-NLS-1$
        	currentCommConfig.setSamlAutoLogin(true);

        // An empty clientId is treated like a missing one and leaves the config untouched.
        String clientId = atts.getValue("clientId");
        if (clientId != null && clientId.length() > 0) {
        	currentCommConfig.setClientId(clientId);
        }
    
        String host = atts.getValue("host");
        boolean samlSaved = false;
        
        //SAML community override
        if (CommunityUtil.isSAMLCommunityHost (host)) {
        	// A host that CommunityUtil reports as a SAML community is forced to SAML auth even
        	// when no saved config exists for it.
        	currentCommConfig.setAuthType("SAML");
        	CommunityConfig savedConfig = CommunityUtil.getSAMLCommunityConfig (host);
        	// A saved config's SAML values replace the ones just read from the attributes, which
        	// is why this block runs after those copies. samlSaved later keeps loginAtStartup and
        	// managed false, because those two are set again below from their own attributes.
        	if (savedConfig != null) {
        		currentCommConfig.setRemovable(savedConfig.getRemovable());
        		currentCommConfig.setSamlLoginType(savedConfig.getSamlLoginType());
        		currentCommConfig.setSamlUserNameTag(savedConfig.getSamlUserNameTag());
        		currentCommConfig.setSamlPasswordTag(savedConfig.getSamlPasswordTag());
        		// The submit tag from the XML is kept unless the saved one is non-empty.
        		if(savedConfig.getSamlSubmitTag() != null && savedConfig.getSamlSubmitTag().length() > 0)
        			currentCommConfig.setSamlSubmitTag(savedConfig.getSamlSubmitTag());
        		currentCommConfig.setAuthServerUrl(savedConfig.getAuthServerUrl());
        		currentCommConfig.setLoginAtStartup(false);
        		currentCommConfig.setSamlAutoLogin(savedConfig.getSamlAutoLogin());
        		currentCommConfig.setManaged(false);
        		samlSaved = true;
        	}
        }
        
	    s =  atts.getValue("useCustomTextForAutoAway");
	    boolean value =  Boolean.valueOf(s).booleanValue();
	    currentCommConfig.setUseCustomTextForAutoAway(value);
	        
	    s =  atts.getValue("isAutoActiveEnabled");
	    value =  Boolean.valueOf(s).booleanValue();
	    currentCommConfig.setAutoActiveEnabled(value);
	    
	    s =  atts.getValue("isAutoAwayEnabled");
	    value =  Boolean.valueOf(s).booleanValue();
	    // The isAutoAwayEnabled attribute feeds setAwayWhenLocked. The writer stores
	    // awayWhenLocked under the same attribute name, so the pair round-trips.
	    currentCommConfig.setAwayWhenLocked(value);
	    
	    s =  atts.getValue("availWhenUnlocked");
	    value =  Boolean.valueOf(s).booleanValue();
	    currentCommConfig.setAvailableWhenUnlocked(value);
	    
	    s = atts.getValue("alwaysEditAwayText");
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setAlwaysEditAwayText(value);
    	
    	s = atts.getValue("savePassword");
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setSavePassword(value);
    	
    	s = atts.getValue("alwaysEditDndText");
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setAlwaysEditDndText(value);
    	
    	s = atts.getValue("isAutoAwayTimeoutEnabled");
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setAutoAwayTimeoutEnabled(value);
    	
    	s = atts.getValue("alwaysEditActiveText");
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setAlwaysEditActiveText(value);
    	
    	s = atts.getValue("loginAtStartup");
    	value = Boolean.valueOf(s).booleanValue();
    	// Combined with samlSaved because this setter runs after the SAML block and would
    	// otherwise undo the false set there.
    	currentCommConfig.setLoginAtStartup(value && !samlSaved);
    	
        s =  atts.getValue("loginByToken");
        value =  Boolean.valueOf(s).booleanValue();
        currentCommConfig.setLoginByToken(value);    	
    	
    	s =  atts.getValue("useOsPass");
    	value =  Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setUseOsPassword(value);
    	
    	s =  atts.getValue("sendKeepAlive");
    	// Keep-alive defaults to on: a missing or empty attribute becomes true, while any other
    	// text not equal to true turns it off.
    	if (s == null || "".equals(s))
    		s = "true";
    	value = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setSendKeepAliveSignal(value);
        
        boolean blValue;
        // Three cases: a missing attribute gives false, a non-empty value is parsed, and an empty
        // string skips the setter so the config's default stays.
        s =  atts.getValue("resolveLivenames");
        if(s == null)
        	currentCommConfig.setResolveLivenames(false);
        else if (s != null && s.length() > 0)
        {
        	blValue = Boolean.valueOf(s).booleanValue();
        	currentCommConfig.setResolveLivenames(blValue);
        }
        s =  atts.getValue("readNotesCanonicalSetting");
        if(s == null)
        	currentCommConfig.setReadNotesCanonicalSetting(false);
        else if (s != null && s.length() > 0)
        {
        	blValue = Boolean.valueOf(s).booleanValue();
        	currentCommConfig.setReadNotesCanonicalSetting(blValue);
        }
        // Same pattern as above, except that a missing attribute means true.
        s =  atts.getValue("useServerForLookup");
        if(s == null)
        	currentCommConfig.setUseServerForLookup(true);
        else if (s != null && s.length() > 0)
        {
        	blValue = Boolean.valueOf(s).booleanValue();
        	currentCommConfig.setUseServerForLookup(blValue);
        }        	
    	
    	s =  atts.getValue("useGlobalConnSettings");
    	// A missing or empty attribute means the global connection settings are used.
    	if (s == null || "".equals(s))
    		s = "true";
    	blValue = Boolean.valueOf(s).booleanValue();
    	currentCommConfig.setUseGlobalConnContext(blValue);
    	
		// Each numeric attribute is parsed in its own try block. A bad value is logged at FINE and
		// only that setter is skipped, so one malformed number does not stop the rest.
		try {
			s =  atts.getValue("keepAliveInterval");
			if (s != null) {
				i = Integer.parseInt(s);
				currentCommConfig.setKeepAliveInterval(i);
			}
		} catch (NumberFormatException nfe) {
            if(logger.isLoggable(Level.FINE)) {	
    			logger.fine(new StringBuilder("keepAliveInterval").append (LogMessages.CommunityConfigParser_4).toString()); //$NON-NLS-1$
            }
		}
		
		try {
			s =  atts.getValue("autoAwayTimeout");
			if (s != null) {
				i = Integer.parseInt(s);
				currentCommConfig.setAutoAwayTimeout(i);
			}
		} catch (NumberFormatException nfe) {
            if(logger.isLoggable(Level.FINE)) {
    			logger.fine(new StringBuilder("autoAwayTimeout").append (LogMessages.CommunityConfigParser_5).toString()); //$NON-NLS-1$
            }
		}
		
		try {
			// The writer stores an unset port (-1) as an empty string. Reading it back, parseInt
			// fails on the empty value, the failure is logged and setPort is not called.
			if (atts.getValue("port") != null) {
				i = Integer.parseInt(atts.getValue("port"));
				currentCommConfig.setPort(i);
			}
		} catch (NumberFormatException nfe) {
            if(logger.isLoggable(Level.FINE)) {
    			logger.fine(new StringBuilder("port").append (LogMessages.CommunityConfigParser_6).toString()); //$NON-NLS-1$
            }
		}
		
        try {
            s =  atts.getValue("watchLimit");
            if (s != null) {
                i = Integer.parseInt(s);
                currentCommConfig.setWatchLimit(i);
            }
        } catch (NumberFormatException nfe) {
            if(logger.isLoggable(Level.FINE)) {
                logger.fine(new StringBuilder("watchLimit").append (LogMessages.CommunityConfigParser_5).toString()); //$NON-NLS-1$
            }
        }
		
		//if not specified, it's not primary
		boolean b = false;
		// The attribute name primry is matched exactly as the writer spells it.
		s = atts.getValue("primry");
		if (s != null && !"".equals(s))
			b = Boolean.valueOf(s).booleanValue();
		currentCommConfig.setPrimary(b);
		
		//if not specified, it's not managed
		b = false;
		s = atts.getValue("managed");
		if (s != null && !"".equals(s))
			b = Boolean.valueOf(s).booleanValue();
		// A SAML community with a saved config is never managed, whatever the attribute says.
		currentCommConfig.setManaged(b && !samlSaved);
		
		//if not specified, it's not a cloud-like community
		b = false;
		s = atts.getValue("cloud");
		if (s != null && !"".equals(s))
			b = Boolean.valueOf(s).booleanValue();
		currentCommConfig.setCloud(b);

		//configures the list of editable properties, if
		//not specified, it contains nothing
		ArrayList<String> l = new ArrayList<String>();
		s = atts.getValue("editable");
		if (s != null && !"".equals(s)) {
			// StringTokenizer drops empty tokens and does not trim. So a,,b gives a and b, and a,
			// b gives a and a second entry with a leading space.
			StringTokenizer st = new StringTokenizer(s, ",");
			while (st.hasMoreTokens()) {
				l.add(st.nextToken());
			}
		}
		currentCommConfig.setEditableProperties(l);
		
		//internet filter
		s = atts.getValue("internetFilter");
		// Passed through as read, null included.
		currentCommConfig.setInternetFilters(s);
		//whether the icon was selected by the user
		b = false;
		s = atts.getValue("iconIsUserSpecified");
		if (s != null && !"".equals(s))
			b = Boolean.valueOf(s).booleanValue();
		currentCommConfig.setIconIsUserSpecified(b);
	}

}
