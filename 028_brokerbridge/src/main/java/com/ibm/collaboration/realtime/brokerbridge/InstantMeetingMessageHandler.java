/*
 * Turns a broker document naming meeting partners into a posted message. The first partnerID
 * element is read: when its valueType attribute is "stringArray" the ids come from the document's
 * first stringArray element, otherwise the element's own text is the single id. The ids go to the
 * subclass's createMessage together with the default community's id, and the returned message is
 * posted.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles instant meeting messages received from the broker and creates the correct event to
 * translate to the MessageEvent model.
 */
public abstract class InstantMeetingMessageHandler implements
		BridgeMessageHandler
{

	public static final Logger logger	= Logger.getLogger(InstantMeetingMessageHandler.class.getPackage().getName());

	@Override
	public void processMessage(Document doc)
	{
		sendInstantMeetingEvent(doc);
	}

	protected abstract Message createMessage(String[] partnerIds, String communityId);

	private void sendInstantMeetingEvent(Document doc)
	{
		// Only the first partnerID element is used, and the document is expected to hold one.
		Element e = (Element) doc.getElementsByTagName("partnerID").item(0);
		String type = e.getAttribute("valueType");
		String res[] = null;
		// Any other valueType, including none, takes the single-id branch, giving a one-element
		// array.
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

		if (res != null)
		{
			// The default community is looked up for each message rather than cached.
			String commId = ((CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity()).getId();
			createMessage(res, commId).post();
		}
	}

	/**
	 * Creates an array of Person objects from the given array of strings.
	 */
	private Person[] stringsToPersons(String[] ids)
	{
		Person[] persons = null;

		if (ids != null && ids.length > 0)
		{
			String commId = ((CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity()).getId();

			int length = ids.length;
			persons = new Person[length];
			for (int i = 0; i < length; i++)
				persons[i] = PeopleUtil.getPerson(ids[i], commId, false, false);
		}

		return persons;
	}



}
