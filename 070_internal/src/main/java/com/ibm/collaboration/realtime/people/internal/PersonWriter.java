/*
 * Serializes a Person as XML to a caller's stream. writePerson opens a person element whose
 * attributes come from the person's ids, names and last chat time. The directory info's string
 * attributes follow as name/value child elements, and then the element is closed. The constants
 * are the element and attribute names used in the output.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class PersonWriter
{
	public static final String PERSON = "person";

    public static final String COMMUNITY_ID = "communityId";
    public static final String COMMUNITY_PROVIDER_ID = "communityProviderId";
	public static final String CONTACT_ID = "contactId";
	public static final String GW_COMMUNITY = "gwComm";
	public static final String IS_EXTERNAL = "isExternal";

	public static final String DISPLAY_NAME = "displayName";

	public static final String LAST_CHAT_TIME = "lastChatTime";

	public static final String ATTRIBUTE = "attribute";
	public static final String NAME = "name";
	public static final String VALUE = "value";

	private static PersonWriter writer = new PersonWriter();

	private PersonWriter()
	{
		// no instantiation.
	}

	static PersonWriter getInstance()
	{
		return writer;
	}

	/**
	 * Child attribute elements are written between addElement and endElement, so this order is
	 * what nests them inside person; level is passed on to XmlGenerator and the generator is
	 * closed once the element is done.
	 */
	void writePerson(
		Person p,
		int level,
		OutputStream out)
		throws UnsupportedEncodingException
	{
		XmlGenerator gen = new XmlGenerator(out, level);

		gen.addElement(PERSON, getPersonAttribs(p), false);
		generateDirectoryInfo(gen, p.getDirectoryInfo());

		gen.endElement(PERSON);

		gen.close();
	}

	private XmlAttribs getPersonAttribs(Person p)
	{
		XmlAttribs atts = new XmlAttribs();

		atts.put(CONTACT_ID, p.getContactId());
		atts.put(IS_EXTERNAL, p.isExternal());
		atts.put(COMMUNITY_ID, p.getCommunityId());
        // The cast requires every Person passed in to also be a PersonInternal, or a
        // ClassCastException is thrown.
        atts.put(COMMUNITY_PROVIDER_ID, ((PersonInternal) p).getCommunityProviderId());
        atts.put(DISPLAY_NAME, SwtUtils.getBIDIName(p.getDisplayName()));
		atts.put(LAST_CHAT_TIME, getLastChatTime(p));

		String gwCommunity = p.getGatewayCommunity();
		// The gwComm attribute is added only for a non-empty gateway community, so a person with
		// null or "" has no such attribute.
		if (gwCommunity != null && gwCommunity.length() > 0)
		{
			atts.put(GW_COMMUNITY, gwCommunity);
		}
		return atts;
	}
	 /**
	  * A chat time of 0 means none, and null is returned; any other value is written as its
	  * decimal string, for example 1500 gives "1500".
	  */
	 private String getLastChatTime(Person p)
	 {
		 String lastChatTime = null;
		 if(p.getLastChatTime()!= 0)
		 {
			 lastChatTime = String.valueOf(p.getLastChatTime());
		 }
		 return 	lastChatTime;
	}
	/**
	 * A null DirectoryInfo or a null attribute map writes nothing. Only String values produce
	 * output, so {"Name":"Ann", "Count":3} yields a single attribute element with name="Name" and
	 * value="Ann".
	 */
	private void generateDirectoryInfo(XmlGenerator gen, DirectoryInfo di)
	{

		if (di == null) return;

		Map attributes = di.getAttributes();
		if(attributes == null){
			return;
		}
		for (String key: (Set<String>) attributes.keySet())
		{
			Object value = attributes.get(key);
			if (value instanceof String)
			{
				XmlAttribs atts = new XmlAttribs();
				atts.put(NAME, key);
				atts.put(VALUE, (String) value);

				gen.addElement(ATTRIBUTE, atts, true);
			}
		}
	}
}
