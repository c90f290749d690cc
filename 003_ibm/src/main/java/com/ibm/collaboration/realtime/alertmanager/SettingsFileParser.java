/*
 * Reads alert-settings XML with SAX and fills the caller's hashtable with one ICTAlertSettingsData
 * per settings element, keyed by its key attribute. The handler keeps the settings element and
 * property it is building in fields of the enclosing parser, so that state carries across
 * callbacks until the matching end tag clears it.
 */
package com.ibm.collaboration.realtime.alertmanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsFileParser
{
	/**
	 * Owned by the caller; entries added before a failure stay in it even though parse returns
	 * false.
	 */
	Hashtable pluginSpecificSettings;
	
	public SettingsFileParser(Hashtable pluginSpecificSettings)
	{
		this.pluginSpecificSettings=pluginSpecificSettings;
	}
	
	private boolean _inProperty = false;
	private String _currentPropertyName=null;
	private String _currentPropertyValue=null;
	private String _currentKey=null;
	private Properties _currentProps=null;
	
	public boolean parse(InputStream pluginConfigStream)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        // If the factory rejects any of these features, it throws before reading anything, and the
        // last catch makes parse return false.
        try
		{
			// keep external entities and DTDs from being resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			sp = spf.newSAXParser();
			sp.parse(new InputSource(pluginConfigStream), new _ContentHandler());
		}
		catch (IOException e)
		{
			return false;
		} 
		catch (SAXException e)
		{
			return false;
		} 
		catch (Exception e)
		{
			// Runtime errors from the handler end up here too, such as a settings element without
			// a key reaching Hashtable.put.
			return false;
		}
		return true;
	}
	
	private class _ContentHandler extends DefaultHandler
	{
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			String val = new String(ch, start, length);
			if (_inProperty && val != null)
			{
				// Whitespace-only chunks are dropped and others are appended, because SAX may
				// split one text run into several calls, e.g. "a.wav" as "a." and "wav".
				if (val.trim().length()==0) return;
				if (_currentPropertyValue==null)
				{
					_currentPropertyValue="";
				}
				_currentPropertyValue+=val;
			}
		}
		
		public void endDocument() throws SAXException
		{
		}
		
		/**
		 * In SAX's argument order the third parameter holds the qualified name, so tags are
		 * matched as written, ignoring case.
		 */
		public void endElement(String namespaceURI, String qName, String localName) throws SAXException
		{
			if (localName.equalsIgnoreCase("property"))
			{	
				// A property with no text, or one outside any settings element, is discarded.
				if (_currentPropertyName!=null && _currentPropertyValue!=null && _currentProps!=null)
				{
					_currentProps.put(_currentPropertyName, _currentPropertyValue);
				}
				_inProperty=false;
				_currentPropertyName=null;
				_currentPropertyValue=null;
			}
			if (localName.equalsIgnoreCase("settings"))
			{
				ICTAlertSettingsData data = new ICTAlertSettingsData(_currentKey);
				data.loadProperties(_currentProps);
				// A later settings element with the same key replaces the earlier entry.
				pluginSpecificSettings.put(_currentKey, data);
				_currentKey=null;
				_currentProps=null;				
			}
		}
		
		public void endPrefixMapping(String prefix) throws SAXException
		{
		}
		
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
		{
		}
		
		public void processingInstruction(String target, String data) throws SAXException
		{
		}
		
		public void setDocumentLocator(Locator locator)
		{
		}
		
		public void skippedEntity(String name) throws SAXException
		{
		}
		
		public void startDocument() throws SAXException
		{
		}
		
		public void startElement(String namespaceURI, String qName, String localName, Attributes atts) throws SAXException
		{
			if (localName.equalsIgnoreCase("settings"))
			{
				_currentProps = new Properties();
				_currentKey = atts.getValue("key");
			}
			if (localName.equalsIgnoreCase("property"))
			{
				_inProperty=true;
				_currentPropertyName = atts.getValue("name");
			}
		}
		
		public void startPrefixMapping(String prefix, String uri) throws SAXException
		{
		}
	}
}
