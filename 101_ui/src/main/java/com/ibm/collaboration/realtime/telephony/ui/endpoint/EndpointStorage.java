package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.internal.telephony.exported.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Class to save/restore endpoint preference data. */
public class EndpointStorage
{
	/** Logger */
	private static final Logger _logger =
	    Logger.getLogger(EndpointStorage.class.getPackage().getName());
	
	/** File prefix. */
	private static final String FILE_PREFIX = "endpoints_";
	
	/** File extension. */
	private static final String FILE_EXT = ".xml";
	
	/** Number of spaces to indent each successive level. */
	private static final int INDENTATION = 3;

	/* XML attributes and elements. */
	private static final String ATTRIB_ALTERNATE_KEY = "alternateKey";
	private static final String ATTRIB_KEY = "key";
	static final String ELEMENT_CONDITION = "callRoutingCondition";
	private static final String ELEMENT_CONDITIONS = "callRoutingConditions";
	private static final String ELEMENT_ENDPOINT = "endpoint";
	private static final String ELEMENT_ENDPOINTS = "endpoints";
	private static final String ELEMENT_PREFERRED_ENDPOINT = "preferredEndpoint";
	private static final String ELEMENT_ROOT = "endpointPreferences";

	/**
	 * Load settings from a local file.
	 * @return true if the settings file exists
	 */
	static boolean loadSettings()
	{
		String filename = getFilename();
		boolean fileExists = false;
		try 
		{
			File file = new File(filename);
			// Falls back to the name built from the contact id without encoding, so a file stored
			// under that name still loads. Saving always uses the encoded name.
			if ( !file.exists() )
			{
				// Fall back to the file name with the contact id not encoded
				file = new File(getFilename(false));
			}
			if ( file.exists() )
			{
				// This stays true even if parsing then fails; the failure is only logged.
				fileExists = true;
				parse(file);
			}
		}
		catch (Throwable th) 
		{
			// Any failure, including a malformed file, is logged and swallowed. Endpoints and
			// conditions added before the failure remain added.
			if (_logger.isLoggable(Level.WARNING))
			{
				_logger.log(Level.WARNING,
							NLS.bind(LogMessages.cannot_load_endpoints, 
									 filename), th);
			}
		}
		return fileExists;
	}
	
	/** Save settings to a local file. */
	static void saveSettings()
	{
		// createFile has already logged the IOException when it returns null, and nothing is
		// written in that case.
		OutputStream stream = createFile();
		if (stream == null)
		{
			return; // no stream means no point in going on
		}
		try 
		{
			XmlGenerator xmlGen = new XmlGenerator(stream, INDENTATION);
			// add the root element 
			xmlGen.addElement(ELEMENT_ROOT, false);
			// Endpoints and the preferred-endpoint element are written before the conditions.
			// parse accepts the root's children in any order.
			saveEndpoints(xmlGen);
			saveConditions(xmlGen);
			// close the root element
			xmlGen.endElement(ELEMENT_ROOT);
			// write out to file
			xmlGen.close();
		}
		catch (Throwable th) 
		{
			if (_logger.isLoggable(Level.WARNING))
			{
				_logger.log(Level.WARNING,
							NLS.bind(LogMessages.cannot_save_endpoints, 
									 getFilename()), th);
			}
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (IOException ioe)
			{
				// nothing more can be done with the stream
			}
		}
	}
	
	/**
     * Create the file.
	 * @return the handle of the open file
	 */
	private static FileOutputStream createFile()
	{
		FileOutputStream stream = null;
		String filename = getFilename();
		try 
		{
			File file = new File(filename);
			// delete any existing file and create it again;
			file.delete();
			file.createNewFile();
			stream = new FileOutputStream(file);
		}
		catch (IOException ioe) 
		{
			if (_logger.isLoggable(Level.WARNING))
			{
				_logger.log(Level.WARNING,
							NLS.bind(LogMessages.cannot_save_endpoints,
									filename), ioe);
			}
		}
		return stream;
	}
	
	/**
	 * Returns the value of an XML attribute.
	 * @param node - The XML node that contains the attribute.
	 * @param attribName - The name of the attribute.
	 * @return The attribute value or null, if the attribute is not defined.
	 */
	private static String getAttributeValue(Node node, String attribName)
	{
		String value = null;
		NamedNodeMap attribs = node.getAttributes();
		if (attribs != null)
		{
			Node attribNode = attribs.getNamedItem(attribName);
			if (attribNode != null)
			{
				value = attribNode.getNodeValue();
				// An empty attribute counts as absent, so an endpoint with key="" is skipped when
				// loading.
				if (value != null && value.length() == 0) 
				{
					value = null;
				}
			}	
		}
		return value;
	}
	
	/**
	 * Returns the filename to be used.
	 * @return The filename.
	 */
	private static String getFilename()
	{
		return getFilename(true);
	}

	/**
	 * Returns the filename to be used.
	 * @param replace if true, encode the contact id
	 * @return The filename.
	 */
	private static String getFilename(boolean replace)
	{
		String contactId = null;
		
		// The contact id comes from the telephony community's local person when that community is
		// set, and otherwise from the default local person.
		if ( null != CommunityAdapter.getTelephonyCommunity() )
		{
			contactId = PeopleUtil.getLocalPerson(
							CommunityAdapter.getTelephonyCommunity()).getContactId();
		}
		else
		{
			contactId = PeopleUtil.getLocalPerson().getContactId();
		}
		if ( replace )
			contactId = EncoderDecoder.encodeUnd(contactId);
		
		IPath slPath = 
				Platform.getStateLocation(TelephonyUIPlugin.getDefault().getBundle());
		// With replace false and contact id jdoe, the result is <state dir>/endpoints_jdoe.xml.
		return slPath.toFile() + File.separator + FILE_PREFIX + contactId + FILE_EXT; 
	}
	
	/**
	 * Read the saved file.
	 * @param inputFile The File to parse.
	 * @throws Exception 
	 */
	private static void parse(File inputFile) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities and DTDs out of the parsed document
		try
		{
			// All three calls share one try, so the first unsupported feature skips the calls
			// after it.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException pce)
		{
			// The parser does not support these features; go on with its defaults
		}
		DocumentBuilder parser = factory.newDocumentBuilder();
		Document doc = parser.parse(inputFile);
		Element root = doc.getDocumentElement();

		// A root element with any other name loads nothing, yet loadSettings still reports that
		// the file exists.
		if ( ELEMENT_ROOT.equals(root.getTagName()) )
		{
			NodeList children = root.getChildNodes();
			for (int ii = 0; ii < children.getLength(); ii++)
			{
				Node node = children.item(ii);
				if (Node.ELEMENT_NODE == node.getNodeType())
				{
					if (ELEMENT_ENDPOINTS.equals(node.getNodeName()))
					{
						parseEndpoints(node);
					}
					else if (ELEMENT_PREFERRED_ENDPOINT.equals(node.getNodeName()))
					{
						parsePreferredEndpoint(node);
					}
					else if (ELEMENT_CONDITIONS.equals(node.getNodeName()))
					{
						parseConditions(node);
					}
				}
			}
		}
	}
	
	/**
	 * Parse call routing conditions and add them to the endpoint manager.
	 * @param conditionsNode - The XML node that contains the conditions to
	 *     be parsed.
	 */
	private static void parseConditions(Node conditionsNode)
	{
		NodeList children = conditionsNode.getChildNodes();
		for (int ii = 0; ii < children.getLength(); ii++)
		{
			Node node = children.item(ii);
			if (Node.ELEMENT_NODE == node.getNodeType())
			{
				if (ELEMENT_CONDITION.equals(node.getNodeName()))
				{
					EndpointCondition condition = 
						EndpointManager.createCondtionFromXml(node);
					EndpointManager.addCondition(condition);
				}				
			}
		}
	}
	
	/**
	 * Parse endpoints and add them to the endpoint manager.
	 * @param endpointsNode - The XML node that contains the endpoints to
	 *     be parsed.
	 */
	private static void parseEndpoints(Node endpointsNode)
	{
		NodeList children = endpointsNode.getChildNodes();
		for (int ii = 0; ii < children.getLength(); ii++)
		{
			Node node = children.item(ii);
			if (Node.ELEMENT_NODE == node.getNodeType())
			{
				if (ELEMENT_ENDPOINT.equals(node.getNodeName()))
				{
					String key = getAttributeValue(node, ATTRIB_KEY);
					if ( key != null )
					{
						EndpointDescriptorInternal endpoint = 
							(EndpointDescriptorInternal) CallFactory.getInstance().createEndpointDescriptor(key);
						endpoint.updateFromXml(node);
						// Voicemail devices are never loaded, matching saveEndpoints, which never
						// writes them. If an endpoint is already defined, the existing one is
						// kept.
						if (!endpoint.isVoicemailDevice() && 
							!EndpointManager.isEndpointDefined(endpoint))
						{
							EndpointManager.addEndpoint(endpoint);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parse preferred endpoint and assigns it to the endpoint manager.
	 * @param node - The XML node that contains the preferred endpoint to
	 *     be parsed.
	 */
	private static void parsePreferredEndpoint(Node node)
	{
		String preferredKey = getAttributeValue(node, ATTRIB_KEY);
		if (preferredKey != null)
		{
			// The alternate is null when its attribute is absent or empty.
			EndpointManager.setSavedPreferredEndpoint(preferredKey, 
			                             getAttributeValue(node, ATTRIB_ALTERNATE_KEY));
		}
	}
	
    /**
     * Save the defined conditions.
     * @param xmlGen The XmlGenerator object where the data may be saved.
     */
	private static void saveConditions(XmlGenerator xmlGen)
	{
		// Write the condition elements
		xmlGen.addElement(ELEMENT_CONDITIONS, false);
		// Every element must be an EndpointCondition, or the cast below throws ClassCastException.
		Iterator iter = EndpointManager.getConditions().iterator();
		while (iter.hasNext())
		{
			EndpointCondition condition = (EndpointCondition) iter.next();
			condition.toXml(xmlGen);
		}
		xmlGen.endElement(ELEMENT_CONDITIONS);
	}

	/**
	 * Save the defined endpoints.
	 * @param xmlGen The XmlGenerator object where the data may be saved.
	 */
	private static void saveEndpoints(XmlGenerator xmlGen)
	{
		// Write the endpoints
		xmlGen.addElement(ELEMENT_ENDPOINTS, false);
		Iterator iter = EndpointManager.getEndpoints().iterator();
		while (iter.hasNext())
		{
			EndpointDescriptorInternal endpoint = 
				(EndpointDescriptorInternal) iter.next();
			if (!endpoint.isVoicemailDevice())
			{
				endpoint.toXml(xmlGen);
			}			
		}
		xmlGen.endElement(ELEMENT_ENDPOINTS);
		// Write the preferred endpoint
		savePreferredEndpoint(xmlGen);		
	}
	
    /**
     * Save the preferred endpoint.
     * @param xmlGen The XmlGenerator object where the data may be saved.
     */
	private static void savePreferredEndpoint(XmlGenerator xmlGen)
	{
		String preferredKey = EndpointManager.getPreferredEndpointKey();
		// Without a preferred key, no element is written and the alternate key is not saved
		// either.
		if (preferredKey != null)
		{
			XmlAttribs attribs = new XmlAttribs();
			attribs.put(ATTRIB_KEY, preferredKey);
			String alternateKey = EndpointManager.getAlternateEndpointKey();
			if (alternateKey != null)
			{
				attribs.put(ATTRIB_ALTERNATE_KEY, alternateKey);
			}
			xmlGen.addElement(ELEMENT_PREFERRED_ENDPOINT, attribs, true);
		}
		
	}
}
