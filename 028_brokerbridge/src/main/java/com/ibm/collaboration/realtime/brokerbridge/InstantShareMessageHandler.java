package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.messages.StartInstantShareMessage;
import com.ibm.collaboration.realtime.people.Person;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles instant share messages received from the broker and creates the correct event to translate to the MessageEvent model.
 *
 */
public class InstantShareMessageHandler implements BridgeMessageHandler
{
	@Override
	public void processMessage(Document doc){
		sendInstantShareEvent(doc);
	}

	/**
	 * A StartInstantShareMessage is posted even when neither a title nor partners are present. In
	 * that case the title stays empty.
	 */
	private void sendInstantShareEvent(Document doc)
	{
		// The window title may be blank, so don't start with null.
		String title = "";
		Person[] partners = null;

		NodeList infoList = doc.getElementsByTagName("windowTitle");
		if (infoList != null)
		{
			Element e = (Element) infoList.item(0);
			if (e != null && e.getFirstChild() != null)
				title = e.getFirstChild().getNodeValue();
		}

		// Check for partners for this Instant Share session. If present, they are added
		// to the message; there may still be a title in the message either way.
		infoList = doc.getElementsByTagName("partnerID");
		// Partner ids use the same layout as instant meetings: either one stringArray or a single
		// id held as text.
		if (infoList != null && infoList.getLength() > 0)
		{
			Element e = (Element) infoList.item(0);
			String type = e.getAttribute("valueType");
			String res[] = null;
			if ("stringArray".equals(type))
			{
				Element subEl = (Element) doc.getElementsByTagName("stringArray").item(0);
				res = XMLUtilities.parseStringArray(subEl);
			}
			else
			{
				res = new String[1];
				res[0] = e.getFirstChild().getNodeValue();
			}
			partners = BridgeMessageProcessor.stringsToPersons(res);
		}

		StartInstantShareMessage msg = new StartInstantShareMessage(title);
		// The partners property is left unset, rather than set to null, when no partner ids
		// produced persons.
		if (partners != null)
			msg.setProperty("partners",partners);
		msg.post();
	}

}
