/*
 * Converts message sets between byte arrays in ENCODE (UTF-16LE by default) and arrays of
 * name-value maps, one map per message. XMLByteArrayToNVPairs decodes and parses incoming bytes,
 * reading message, param and commonParam elements. NVpairsToXMLByteArray goes the other way: it
 * builds one element per map under a messageSet root and passes the document to docToByteArray.
 * docToByteArray serializes the document with indentation, logs it and encodes it with ENCODE.
 * Event codes are translated in both directions through BridgeMessageRegistry, and parser failures
 * surface as a null return.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {

	
	/////////////////
    // Class members

	public static String ENCODE = "UTF-16LE"; 
	
	/**
	 * Used for parse failures; docToByteArray logs to BridgeActivator.logger instead.
	 */
	private static final Logger logger = Logger.getLogger(XMLUtils.class.getPackage().getName());	
	
	/////////////////
    // Class methods

	// Translates an XML message set into one map of name-value pairs per message:
	// the event code, the typeVersion, the message params, the common params
	// and the entries of mapToAdd
	public static Map [] XMLByteArrayToNVPairs(byte [] bytes, Map mapToAdd) 
		{
		Map [] retval = null;
		String xmlMessage = null;
		try{
			// Falls back to the platform default charset if ENCODE is unsupported.
			xmlMessage = new String(bytes, ENCODE);
		} catch (java.io.UnsupportedEncodingException ex){
			xmlMessage = new String(bytes);
		}
		// add an XML prolog if missing
		boolean prolog = false;
		// Only the first five characters are compared, ignoring case, so "<?XML" also counts as a
		// prolog.
		String first5 = xmlMessage.substring(0,5);
		if (first5.equalsIgnoreCase("<?xml")) {
			prolog = true;
		} 
		if (prolog == false) {
			// The text is read through a StringReader, so it is already decoded; the UTF-8
			// declared here does not change how the parser reads it.
			xmlMessage = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xmlMessage;
		}
		try
		{
			DocumentBuilderFactory docf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			try {
				// Both features share one try block, so a rejected first feature also skips the
				// second, and parsing continues with the parser's defaults.
				docf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException unsupported) {
			}
			DocumentBuilder docb = docf.newDocumentBuilder();
			StringReader reader = new StringReader( xmlMessage );
			InputSource input = new InputSource(reader);
			Document doc = docb.parse(input);
			// commonParam elements are collected once from the whole document, and every message
			// map receives all of them, not only those inside its own message.
			NodeList commParamNodes = doc.getElementsByTagName("commonParam");
			NodeList messageNodes = doc.getElementsByTagName("message");
			int msgCount = messageNodes.getLength();
			retval = new Map[msgCount];
			for (int msgIter = 0; msgIter < msgCount; msgIter++) {
				Map nvpairs = new java.util.Properties();
				Node message_node = messageNodes.item(msgIter);
				// The messageType attribute is translated through
				// BridgeMessageRegistry.getCarpetString before being stored as ST_event_code.
				// Every message needs both the messageType and typeVersion attributes.
				nvpairs.put("ST_event_code", BridgeMessageRegistry.getCarpetString(message_node.getAttributes().getNamedItem("messageType").getNodeValue()));
				nvpairs.put("typeVersion", message_node.getAttributes().getNamedItem("typeVersion").getNodeValue());
				NodeList childNodes = message_node.getChildNodes();
				int childNodesLength = childNodes.getLength();
				// Only direct param children of the message are read; each one becomes a
				// name-to-value pair, except the keySet param.
				for (int i = 0; i < childNodesLength; i++) {		
					if (childNodes.item(i).getNodeName().equals("param")) {
						Node param = childNodes.item(i);
						String paramKey = param.getAttributes().getNamedItem("name").getNodeValue();
						// The keySet param's value attribute is not read. For example, data texts
						// "a" and "b" give the pairs a="" and b="".
						if (paramKey.equals("keySet")) {
							NodeList tmpnl = param.getChildNodes();
							// The keys listed in the keySet param's stringArray are added
							// to the map with empty values
							for (int ii = 0; ii < tmpnl.getLength(); ii++) {
								if (tmpnl.item(ii).getNodeName().equals("stringArray")) {
									NodeList tmpnl2 = tmpnl.item(ii).getChildNodes();
									for (int r = 0; r < tmpnl2.getLength(); r++) {
										Node tmpnode = tmpnl2.item(r);
										if (tmpnode.getNodeName().equals("data")) {
											NodeList tmpnl3 = tmpnode.getChildNodes();
											for (int v = 0; v < tmpnl3.getLength(); v++) {
												if (tmpnl3.item(v).getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
													String newKeysetKey = tmpnl3.item(v).getNodeValue();
													nvpairs.put(newKeysetKey, "");
												}
											}
										}
									}
								}
							}
						}
						else 
							nvpairs.put(paramKey, childNodes.item(i).getAttributes().getNamedItem("value").getNodeValue());
					}
				}	
				// Common params
				int length = commParamNodes.getLength();
				// Common params are put after the message's own params, so a common param with the
				// same name overwrites the message's value.
				for (int i = 0; i < length; i++) {		
					nvpairs.put(commParamNodes.item(i).getAttributes().getNamedItem("name").getNodeValue(), commParamNodes.item(i).getAttributes().getNamedItem("value").getNodeValue());
				}
				// Some messages use partnerId instead of partnerID
				if (nvpairs.containsKey("partnerId"))
					nvpairs.put("partnerID", (String)nvpairs.get("partnerId"));
				// mapToAdd is applied last, so its entries override everything read from the XML.
				nvpairs.putAll(mapToAdd);
				retval[msgIter] = nvpairs;
			} // end loop through messages
		} // end try
		catch(IOException ioe){
			// Only the IOException is logged with its cause; the other two log just the message.
			// In all three cases retval is still null, because every one of these exceptions is
			// thrown before the array is created.
			if( logger.isLoggable(Level.INFO) ) {
				logger.log(Level.INFO, LogMessages.info_xmlParserIOException, ioe);
			}
		}
		catch(SAXException e) {
			if( logger.isLoggable(Level.INFO) ) {
				logger.log(Level.INFO, LogMessages.info_xmlParserSAXException);
			}
		}
		catch (ParserConfigurationException e) {
			if( logger.isLoggable(Level.INFO) ) {
				logger.log(Level.INFO, LogMessages.info_xmlParserConfigException);
			}
		}
		
		return retval;
	}
	
	// Converts maps of name-value pairs to an XML message set: the event code names
	// the message element, typeVersion becomes its attribute and every other pair
	// becomes a child element. The event code and typeVersion are removed from the maps.
	public static byte[] NVpairsToXMLByteArray( Map [] nvpairs )
		{
		byte [] retval = null;
		Document doc;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			DOMImplementation impl = db.getDOMImplementation();
		    
			doc = impl.createDocument(null, "messageSet", null);
			int mapLen = nvpairs.length;
			Element root = null;
			Map map = null;
			for (int j = 0; j < mapLen; j++) {
				map = nvpairs[j];
			    root = null;
			    // The output layout differs from what XMLByteArrayToNVPairs reads: getEventCode
			    // names the element directly, and pairs become child elements rather than param
			    // elements. Because of the removes, the caller's map no longer holds these two
			    // keys afterwards.
			    root = doc.createElement(BridgeMessageRegistry.getEventCode((String)map.get("ST_event_code")));
			    doc.getDocumentElement().appendChild(root); 
			    map.remove("ST_event_code");

			    // get typeVersion 
			    root.setAttribute("typeVersion", (String)map.get("typeVersion"));
			    map.remove("typeVersion");

			    String key = null;
			    Element el = null;
			    Set keys = map.keySet();
				for(Iterator it = keys.iterator(); it.hasNext();){
					key = (String)it.next();
					// Values are written with toString, so they need not be Strings. Keys must be
					// Strings that are legal element names; a key such as "a b" makes
					// createElement throw a DOMException.
					String val = map.get(key).toString();
					el = doc.createElement(key);
					el.appendChild(doc.createTextNode(val));
					root.appendChild(el);
				}	
			}
			// All messages go into one document before a single serialization; an empty array
			// yields only an empty messageSet root.
			retval = docToByteArray(doc);
		}
		catch(ParserConfigurationException pce){}
		return retval;
		}
	


	/**
	 * Returns null when the transformer cannot be created or the transform fails, because
	 * xmlMessage then stays null.
	 */
	public static byte[] docToByteArray( Document doc ){
		String xmlMessage = null;
	    try{
	    	DOMSource ds = new DOMSource(doc);
		    javax.xml.transform.Transformer tr =
		        TransformerFactory.newInstance().newTransformer();
		    tr.setOutputProperty( javax.xml.transform.OutputKeys.INDENT,
		        "yes");
		    java.io.Writer out = new java.io.StringWriter();
		    StreamResult sr = new StreamResult( out );
		    tr.transform(ds,sr);
		    xmlMessage = sr.getWriter().toString();
		    // Messages containing heartbeat or connectionUser are logged only at FINER; all other
		    // messages are logged at FINE.
		    if (BridgeActivator.logger.isLoggable(Level.FINE)) {
		    	if ( xmlMessage != null && 
		    		 (xmlMessage.indexOf("heartbeat") == -1 ) && 
					 (xmlMessage.indexOf("connectionUser") == -1 ) ) {
		    		BridgeActivator.logger.fine("\n" + xmlMessage);
		    	} else if (BridgeActivator.logger.isLoggable(Level.FINER)) {
		    		BridgeActivator.logger.finer("\n" + xmlMessage); 
		    	}
		    }
		    
	    } catch (javax.xml.transform.TransformerConfigurationException tce){
	    } catch (TransformerException te){}
	    
	    if( xmlMessage == null ){
	    	return null;
	    }
		byte [] bytes = null;
		try
		{
			// UTF-16LE writes no byte-order mark, so the receiver must assume the same ENCODE, as
			// XMLByteArrayToNVPairs does.
			bytes = xmlMessage.getBytes(ENCODE);
		} catch (java.io.UnsupportedEncodingException ex){
			bytes = xmlMessage.getBytes();
		}
	    
	    return bytes;
	}
	
}
