/*
 * Parses a policies XML document with SAX, building one Policy per policy element from its name,
 * type and value attributes. The parser registers itself as the content handler, so parse must run
 * before getDefaultPolicies, which returns the list built during that run. A policies element
 * starts a new list, and each later policy element is appended to it; end tags and character
 * content are ignored.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DefaultPolicyParser extends DefaultHandler {
	public static final String POLICIES = "policies";
	public static final String POLICY = "policy";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String VALUE = "value";

	private static final Logger _logger = Logger.getLogger(
			DefaultPolicyParser.class.getPackage().getName());

	private List<Policy> _policies;
	private Policy _policy;

	/**
	 * Any exception from parser setup or from the callbacks, such as a failed number conversion,
	 * stops the parse and is logged at INFO rather than thrown, so the list holds only the
	 * policies added before the failure.
	 */
	void parse(InputSource source){
		try{
			if(_logger.isLoggable(Level.INFO)){
				_logger.log(Level.INFO, LogMessages.info_DefaultPolicyParser_5);
			}
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			//external entities are never resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxPar = spf.newSAXParser();
			saxPar.parse(source, this);		
		}catch(Exception ex){
			if(_logger.isLoggable(Level.INFO)){
				_logger.log(Level.INFO, LogMessages.info_DefaultPolicyParser_6, ex);
			}
		}
	}	

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if(qName.equals(POLICIES)){
			_policies = new ArrayList<Policy>();
		}else if(qName.equals(POLICY)){
			_policy = getDefaultPolicy(attributes);
			_policies.add(_policy);
		}
	}

	/**
	 * Maps the type attribute to a typed value: for example type="Integer" value="30" gives
	 * Integer 30 with ATTR_TYPE_INT, while type="Boolean" uses Boolean.valueOf, so any value other
	 * than "true" (in any case) becomes false. An unrecognised type logs at FINE and returns null.
	 */
	private Policy getDefaultPolicy(Attributes attributes){
		Policy pol = null;
		String name = attributes.getValue(NAME);
		String value = attributes.getValue(VALUE);
		String type = attributes.getValue(TYPE);
		if(type.equals("String")){
			pol = new Policy(name, value, Policy.ATTR_TYPE_STRING);
		}else if(type.equals("Boolean")){
			pol = new Policy(name, Boolean.valueOf(value), Policy.ATTR_TYPE_BOOLEAN);
		}else if(type.equals("Integer")){
			pol = new Policy(name, Integer.valueOf(value), Policy.ATTR_TYPE_INT);
		}else if(type.equals("Long")){
			pol = new Policy(name, Long.valueOf(value), Policy.ATTR_TYPE_LONG);
		}else{
			if(_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE, LogMessages.DefaultPolicyParser_11);
			}
		}
		return pol;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

	}
	
	/**
	 * Null until a policies element has been parsed.
	 */
	public List<Policy> getDefaultPolicies(){
		return this._policies;
	}
}
